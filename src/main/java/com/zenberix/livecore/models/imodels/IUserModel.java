package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;

import java.io.Serializable;

/**
 * A room user. Serializable, so a screen can keep its entering user across a restart.
 */
public interface IUserModel extends Serializable {
    String getUserId();

    String getNumber();

    LPConstants.LPUserType getType();

    String getName();

    String getAvatar();

    String getActualName();

    LPConstants.LPEndType getEndType();
}
