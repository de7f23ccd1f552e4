package com.zenberix.pbvm.models;

import com.zenberix.livecore.models.LPDataModel;

/**
 * Base of the models parsed from the replayed room signals; the mock room server hands each on as
 * an LPDataModel.
 */
public class BaseDataModel extends LPDataModel {
}
