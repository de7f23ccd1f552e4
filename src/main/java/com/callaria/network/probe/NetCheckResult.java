/*
 * Holds the weak-network check output as two JSON strings: error codes and messages.
 */
package com.callaria.network.probe;

public class NetCheckResult {

    public String resultCode;

    public String resultInfo;
}
