package com.zenberix.livecore.models;

import com.zenberix.livecore.models.imodels.IMediaModel;

import java.util.List;

/**
 * The users on stage together with the mic rolling (microll) they came with.
 */
public class LPMicrollActiveUserModel extends LPDataModel {
    public List<IMediaModel> mediaModels;
    public int rollingType;
    public String microllId;
}
