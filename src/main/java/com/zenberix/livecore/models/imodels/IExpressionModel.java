/*
 * Expression given by its key, name, English name, url and text.
 */
package com.zenberix.livecore.models.imodels;

public interface IExpressionModel {
    String getKey();

    String getName();

    String getNameEn();

    String getUrl();

    String getText();
}
