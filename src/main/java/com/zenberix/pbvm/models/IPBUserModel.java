package com.zenberix.pbvm.models;

import com.zenberix.livecore.context.LPConstants;

/**
 * The sender of a replayed chat message.
 */
public interface IPBUserModel {
    String getUserId();

    String getNumber();

    LPConstants.LPUserType getType();

    String getName();

    String getAvatar();

    LPConstants.LPEndType getEndType();
}
