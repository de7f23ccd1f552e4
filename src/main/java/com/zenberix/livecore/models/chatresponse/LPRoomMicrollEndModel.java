/*
 * Chat-server signal model adding nothing to LPResChatModel's class id.
 */
package com.zenberix.livecore.models.chatresponse;


public class LPRoomMicrollEndModel extends LPResChatModel {
}
