package com.valravia.hubble.utils;

/**
 * The IDService message protocol: GET_ID asks for the ids, REPLY_ID answers with them in a bundle
 * under KEY_DID, KEY_OAID and KEY_IS_Support.
 */
public class Constant {
    public static final int GET_ID = 1;
    public static final int REPLY_ID = 2;
    public static final String KEY_DID = "key_did";
    public static final String KEY_OAID = "key_oaid";
    public static final String KEY_IS_Support = "key_is_support";
}
