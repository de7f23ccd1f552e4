/*
 * Data model with no fields of its own beyond LPDataModel.
 */
package com.zenberix.livecore.models;

public class LPSpeakInviteModel extends LPDataModel {
}
