/*
 * Interface declaring no methods, used only as a type.
 */
package com.zenberix.livecore.models.imodels;

public interface IPreviousSurveyModel {
}
