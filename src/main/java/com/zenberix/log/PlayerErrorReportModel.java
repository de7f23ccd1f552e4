/*
 * Holds a player error report that callers fill through the PlayerErrorLog setters. Gson
 * serializes it, writing logModel under the key "log". Every string defaults to "", so unset
 * fields serialize as empty strings rather than being left out. The three map setters store their
 * maps inside the nested logModel instead of in fields of this class.
 */
package com.zenberix.log;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PlayerErrorReportModel implements PlayerErrorLog {

    private String app = "";
    private String did = "";
    private String uid = "";
    private String ust = "";
    private String model = "";
    private String url = "";
    @SerializedName("log")
    private PlayerErrorLogModel logModel = new PlayerErrorLogModel();

    /**
     * The constructor is package-private, so instances can only be made inside com.zenberix.log.
     */
    PlayerErrorReportModel() {
    }

    @Override
    public void setApp(String app) {
        this.app = app;
    }

    @Override
    public void setDid(String did) {
        this.did = did;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void setUst(String ust) {
        this.ust = ust;
    }

    @Override
    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setPlayerLog(HashMap<String, String> log) {
        // Keeps the caller's map reference, so later changes to that map show up in the report.
        this.logModel.playLog = log;
    }

    @Override
    public void setNetLog(HashMap<String, String> log) {
        this.logModel.netLog = log;
    }

    @Override
    public void setDnsLog(HashMap<String, String> log) {
        this.logModel.dnsLog = log;
    }
}
