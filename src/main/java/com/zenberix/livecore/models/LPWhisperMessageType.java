/*
 * Data model with no members beyond those of LPDataModel.
 */
package com.zenberix.livecore.models;

public class LPWhisperMessageType extends LPDataModel {
}
