/*
 * Keeps a persistent queue of player error reports and sends them to the server one at a time.
 * postError serialises the player, network and DNS maps plus optional extra data into a JSON
 * object. It stores that object in SharedPreferences under the current millisecond timestamp and
 * appends it to the in-memory list, and init reloads every stored entry so reports survive
 * restarts. uploadError sends only the head of the list, guarded by isUploading. On success it
 * drops the entry from both the preferences and the list and moves to the next; on failure it only
 * clears the flag, leaving the entry queued for the next postError or init.
 */
package com.zenberix.log;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenbeRixPlayerErrorLogger {
    private String TAG = ZenbeRixPlayerErrorLogger.class.getSimpleName();

    private boolean isInit = false;
    private boolean isUploading = false;
    private ZenbeRixFileUploader uploader;
    private SharedPreferences sharedPreferences;
    /**
     * One mutable model is reused for every report; localRecord overwrites its fields each time
     * before serialising it.
     */
    private PlayerErrorLog logModel;
    private List<PlayerErrorLogItem> listPlayerErrorLogs;
    private String userNumber;
    private String entityNumber;
    /**
     * Name of the SharedPreferences store, not a filesystem path. Each key is a timestamp string
     * and each value a serialised report.
     */
    private static final String filePath = "ZENBERIX_PLAYER_ERROR_LOGS";


    public PlayerErrorLog getLogModel() {
        return logModel;
    }

    /**
     * Both numbers start as empty strings, so uploadError can proceed before setEntityNumber is
     * called; only a null value blocks it.
     */
    ZenbeRixPlayerErrorLogger() {
        uploader = ZenbeRixFileUploader.getInstance();
        logModel = new PlayerErrorReportModel();
        listPlayerErrorLogs = new ArrayList<>();
        entityNumber = "";
        userNumber = "";
    }

    public void init(Application application, String userNumber) {
        this.userNumber = userNumber;

        sharedPreferences = application.getSharedPreferences(filePath,
                Context.MODE_PRIVATE);
        initQuene();
        isInit = true;
    }

    private void initQuene() {
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            // getAll returns a Map with no ordering guarantee, so restored reports may be queued
            // in a different order from the one they were recorded in.
            for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                String result = (String) entry.getValue();
                JsonObject playerErrorLog = gson.fromJson(result, JsonObject.class);
                listPlayerErrorLogs.add(createItem(entry.getKey(), playerErrorLog));
            }
            // Starts sending restored reports at once, using whatever entityNumber has been set so
            // far, which is empty by default.
            uploadError();
        }
    }

    /**
     * 记录监听的整个日志
     * @param playerLog 播放器日志
     * @param netLog 网络日志
     * @param dnsLog dns日志
     * @param dov 附加信息（JSON 或文本）
     */
    public void postError(HashMap<String, String> playerLog, HashMap<String, String> netLog, HashMap<String, String> dnsLog, String dov) {
        // Reports arriving before init are dropped, not buffered.
        if (!isInit) return;
        // The timestamp is both the report's ust field and its storage key. Two reports in the
        // same millisecond therefore share one key, and the later one replaces the stored value.
        String ust = getCurrentSystemTime();
        listPlayerErrorLogs.add(listPlayerErrorLogs.size(), createItem(ust
                , localRecord(playerLog, netLog, dnsLog, ust, dov)));
        uploadError();
    }

    /**
     * 设置实体编号
     * @param entityNumber 实体编号
     */
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * 上传队列中的第一条错误日志，成功后继续上传下一条
     */
    private void uploadError() {
        // Returns early while an upload is in flight, so further postError calls only enqueue. The
        // running chain picks those items up after each success.
        if(listPlayerErrorLogs == null
                || listPlayerErrorLogs.size() <= 0
                || userNumber == null
                || entityNumber == null
                || isUploading) return;

        PlayerErrorLogItem item = listPlayerErrorLogs.get(0);
        final String key = item.getKey();
        JsonObject playerErrorLog = item.getValue();
        isUploading = true;
        uploader.uploadPlayerErrorLogs(buildBody(playerErrorLog),
                new OnLogUploadCallback() {
                    @Override
                    public void onSuccess() {
                        // The contains check tolerates items that were never persisted, such as
                        // those recorded while sharedPreferences was null.
                        if(sharedPreferences != null && sharedPreferences.contains(key)){
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.remove(key);
                            editor.apply();
                        }
                        if(listPlayerErrorLogs != null && listPlayerErrorLogs.size() > 0){
                            listPlayerErrorLogs.remove(0);
                        }
                        isUploading = false;
                        // Keeps recursing until the list is empty or an upload fails.
                        uploadError();
                    }

                    @Override
                    public void onFailure() {
                        // The item stays at the head of the list, so the next trigger retries the
                        // same report first.
                        isUploading = false;
                    }

                    @Override
                    public void onProgress(long progress) {
                    }
                });
    }

    private PlayerErrorLogItem createItem(String key, JsonObject playerErrorLog) {
        PlayerErrorLogItem item = new PlayerErrorLogItem();
        item.setKey(key);
        item.setValue(playerErrorLog);
        return item;
    }

    private JsonObject localRecord(HashMap<String, String> playerLog, HashMap<String, String> netLog
            , HashMap<String, String> dnsLog, String ust, String dov) {
        logModel.setUst(ust);
        logModel.setPlayerLog(playerLog);
        logModel.setNetLog(netLog);
        logModel.setDnsLog(dnsLog);
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // Round-trips through a JSON string to obtain a JsonObject to which dov can be added.
        JsonElement parse = parser.parse(gson.toJson(logModel));
        JsonObject jsonObject = parse.getAsJsonObject();
        if(dov != null){
            // When dov parses as a JSON object it is nested as one. If parsing as an object
            // throws, the raw text is stored as a string property instead.
            try{
                jsonObject.add("dov",gson.fromJson(dov, JsonObject.class));
            }catch (Exception e){
                jsonObject.addProperty("dov", dov);
            }
        }
        // Persisting here, before any upload attempt, is what lets init restore reports that never
        // reached the server.
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ust, jsonObject.toString());
            editor.apply();
        }
        return jsonObject;
    }

    private String getCurrentSystemTime(){
        return String.valueOf(System.currentTimeMillis());
    }

    private HashMap<String, String> buildBody(JsonObject playerErrorLog) {
        HashMap<String, String> values = new HashMap<>();
        values.put("entity_number",entityNumber);
        values.put("user_number",userNumber);
        // The whole report travels as one JSON string in the video_log form field.
        values.put("video_log",playerErrorLog.toString());
        return values;
    }
}
