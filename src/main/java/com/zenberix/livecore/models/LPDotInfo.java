/*
 * Plain data model of partner, room, session, title and user number fields.
 */
package com.zenberix.livecore.models;

public class LPDotInfo extends LPDataModel {
    public String partnerId;
    public long roomId;
    public String sessionId;
    public String title;
    public String titleType;
    public String userNumber;
}
