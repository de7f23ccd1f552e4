/*
 * Response envelope holding a list of online stream items with a numeric code and a message.
 */
package com.zenberix.wzzbvideoplayer.bean;

import java.util.ArrayList;

public class OnlineStreamData {
    public ArrayList<OnlineStreamItem> data;

    public int code;

    public String msg;
}
