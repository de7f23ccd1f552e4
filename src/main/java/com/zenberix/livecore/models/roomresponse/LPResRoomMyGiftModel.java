/*
 * Room response type that adds no fields or methods to LPResRoomModel.
 */
package com.zenberix.livecore.models.roomresponse;

public class LPResRoomMyGiftModel extends LPResRoomModel {
}
