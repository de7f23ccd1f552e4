/*
 * Chat ban given by the banned user and the ban duration.
 */
package com.zenberix.livecore.models.imodels;

public interface IForbidChatModel {
    IUserModel getForbidUser();

    long getDuration();
}
