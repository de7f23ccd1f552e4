package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;

public interface IUserModel {
    String getUserId();

    String getNumber();

    LPConstants.LPUserType getType();

    String getName();

    String getAvatar();

    String getActualName();

    LPConstants.LPEndType getEndType();
}
