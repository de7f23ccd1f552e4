/*
 * Gift from one user id to another, with a type and money amount.
 */
package com.zenberix.livecore.models.imodels;

public interface IGiftModel {
    String getFromUserId();

    String getToUserId();

    int getType();

    float getMoney();
}
