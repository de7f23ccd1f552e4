/*
 * Holds resolved Internet addresses in a public list that stays null until assigned.
 */
package com.zenberix.livecore.wrapper.model;

public class LPInetAddressModel {
    public java.util.List<java.net.InetAddress> inetAddressList;
}
