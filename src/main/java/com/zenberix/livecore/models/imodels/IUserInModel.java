/*
 * Read-only pairing of a user with an override flag.
 */
package com.zenberix.livecore.models.imodels;

public interface IUserInModel {
    IUserModel getUser();

    boolean isOverride();
}
