package com.zenberix.player.bean;

/**
 * Where the masked run of a page starts and how long it is.
 */
public class EncryptionInfo {
    public int eStart;
    public int eLen;
}
