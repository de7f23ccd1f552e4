package com.zenberix.pbvm.models;

import com.google.gson.JsonObject;

/**
 * A room signal handed on as its raw JSON.
 */
public class PBJsonModel extends LPResRoomModel {
    public JsonObject data;
}
