package com.zenberix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenberix.downloader.DownloadClient;
import com.zenberix.downloader.download.VideoDownloadManager;
import com.zenberix.downloader.download.VideoDownloadService;
import com.zenberix.downloader.download.db.DownloadDBManager;
import com.zenberix.player.playerview.stat.ActionStatistics;

public class BJVideoPlayerSDK {

    private static Context context;
    private static BJVideoPlayerSDK INSTANCE;

    private static final String SP_NAME = "sp_bj_video_player";
    private static final String SP_KEY_CUR_USER_DB_INFO = "sp_key_cur_user_info";
    private static final String SP_KEY_HAS_UUID = "sp_key_has_uuid";
    private static final String SP_KEY_UUID = "sp_key_uuid";
    private SharedPreferences sp;

    /**
     * init call getInstance、init、setCurUserDBName in order;at the same time, use getInstance().method to call other api
     */
    public static BJVideoPlayerSDK getInstance() {
        return INSTANCE == null ? new BJVideoPlayerSDK() : INSTANCE;
    }

    /**
     * init in application
     */
    public void init(Application applicationContext) {
        // Context must be set first, since initDownload and getUUID both use it.
        context = applicationContext;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        initDownload();
        getUUID();
    }

    private void initDownload() {
        DownloadClient.init(context);
    }

    /**
     * set user info for DB.
     * set DBName is userID or phone number
     * before call this method, should call @getCurUserDBName to make sure have already set before
     *
     * @param userDBName userID or phone number,should end with ".db",if you didn`t set,default name is "bj_v_downloader.db"
     */

    public void setCurUserDBName(String userDBName) {

        // Null or empty names and names without ".db" throw before anything is stored.
        if (TextUtils.isEmpty(userDBName)) throw new IllegalStateException("db name cannot be empty");
        else if (!userDBName.endsWith(".db"))
            throw new IllegalStateException("db name should end with \".db\"");

        // sp is reloaded because only context is static; an instance that never ran init would
        // otherwise have a null sp.
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_CUR_USER_DB_INFO, userDBName);
        editor.apply();
    }

    /**
     * get current user` db info
     *
     * @return the db name
     */
    public String getCurUserDBName() {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_CUR_USER_DB_INFO, "bj_v_downloader.db");
    }

    /**
     * release downloader,set instance to null
     */
    public void releaseDownloadClient() {
        // Only drops these static references; it does not close or stop them here.
        VideoDownloadService.DOWNLOAD_MANAGER = null;
        VideoDownloadManager.mInstance = null;
        DownloadDBManager.INSTANCE = null;
    }

    /**
     * returns the stored uuid, generating and storing one on first use, and passes it to the statistics
     */
    public String getUUID() {
        if (sp == null) {
            // Before init has set a context, this returns "" and stores nothing.
            if (context == null) return "";
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // The flag is written together with the uuid in one edit, so once it is true a stored uuid
        // is read back.
        boolean isUUIDInit = sp.getBoolean(SP_KEY_HAS_UUID, false);
        String uuid;
        if (isUUIDInit) {
            ActionStatistics.setUUID(sp.getString(SP_KEY_UUID, ""));
            uuid = sp.getString(SP_KEY_UUID, "");
        } else {
            uuid = generateUUID();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_KEY_UUID, uuid);
            editor.putBoolean(SP_KEY_HAS_UUID, true);
            editor.apply();
            ActionStatistics.setUUID(uuid);
        }
        return uuid;
    }

    private String generateUUID() {
        String pattern = "%s-%s-%s-%s-%s";
        // Groups of 8, 4, 4, 4 and 12 hex digits, the usual UUID layout.
        return String.format(pattern, seed() + seed(), seed(), seed(), seed(), seed() + seed() + seed());
    }

    // four random hex digits
    private String seed() {
        double seed = Math.random() + 1.0;
        // Adding 1.0 puts the value in [0x10000, 0x20000), so the hex always has five digits
        // starting with 1; dropping that digit leaves exactly four with leading zeros kept, e.g.
        // 0.0 gives "10000" and then "0000".
        return Integer.toHexString((int) (seed * 0x10000)).substring(1);
    }


}
