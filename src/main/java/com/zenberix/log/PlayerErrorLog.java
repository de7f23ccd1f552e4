package com.zenberix.log;

import java.util.HashMap;

/**
 * A player error record as the error logger fills it.
 */
public interface PlayerErrorLog {
    void setApp(String app);

    void setDid(String did);

    void setUid(String uid);

    void setUst(String ust);

    void setModel(String model);

    void setUrl(String url);

    void setPlayerLog(HashMap<String, String> log);

    void setNetLog(HashMap<String, String> log);

    void setDnsLog(HashMap<String, String> log);
}
