/*
 * Holds a token and a user key string.
 */
package com.valravia.weishi.model;

public class WXPayModel {
    public String token;
    public String userKey;
}
