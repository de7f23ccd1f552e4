package com.zenberix.player.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The CDN check's answer: the DNS servers (resolver addresses) seen for this client.
 */
public class DNSInfo {
    @SerializedName("dns")
    public String[] dns;
}
