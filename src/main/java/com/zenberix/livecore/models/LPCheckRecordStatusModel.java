package com.zenberix.livecore.models;

/**
 * Whether the room may be recorded in the cloud.
 */
public class LPCheckRecordStatusModel extends LPDataModel {
}
