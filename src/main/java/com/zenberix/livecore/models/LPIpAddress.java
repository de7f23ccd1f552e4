/*
 * Holds a server address as host and port, read from the ip and port keys, and formats it as one
 * string.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPIpAddress extends LPDataModel{

    public String url;

    public LPIpAddress() {
    }

    public LPIpAddress(String ipAddr, int port) {
        this.port = port;
        this.ipAddr = ipAddr;
    }

    @SerializedName("port")
    public int port;

    @SerializedName("ip")
    public String ipAddr;

    /**
     * Appends the port only when it is positive: ipAddr "host" with port 443 gives "host:443", and
     * with port 0 just "host".
     */
    public String getAll(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ipAddr);
        if(port >0 ) {
            stringBuilder.append(":");
            stringBuilder.append(port);
        }
        return stringBuilder.toString();
    }
}
