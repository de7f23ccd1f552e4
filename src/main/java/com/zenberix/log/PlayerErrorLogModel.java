package com.zenberix.log;

import java.util.HashMap;

/**
 * The player, network and DNS parts of a player error record.
 */
public class PlayerErrorLogModel {
    public HashMap<String, String> playLog;
    public HashMap<String, String> netLog;
    public HashMap<String, String> dnsLog;
}
