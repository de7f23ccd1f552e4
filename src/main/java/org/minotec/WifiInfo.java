package org.minotec;

/**
 * A wifi network the engine is told about: its BSSID and SSID.
 */
public class WifiInfo {
    public String BSSID;
    public String SSID;
}
