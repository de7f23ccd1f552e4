package com.zenberix.pbvm.models;

import com.zenberix.livecore.context.LPConstants;

/**
 * A user named in a room signal.
 */
public interface IUserModel {
    String getUserId();

    String getNumber();

    LPConstants.LPUserType getType();

    String getName();

    String getAvatar();

    LPConstants.LPEndType getEndType();
}
