package com.valravia.android.zenberix_download.download;

import com.valravia.android.zenberix_download.OkDLCore;

/**
 * The download engine's settings: the playback host of each deploy type (OkDLCore.dlDeployType
 * picks one) and the kinds of task.
 */
public class DLConstants {

    public enum DLDeployType {
        Test,
        Beta,
        Product
    }

    /** Indexed by DLDeployType. */
    public static final String[] BASE_URLS = new String[]{"https://test-playback.example", "https://beta-playback.example", "https://playback.example"};

    public static String getBaseUrl() {
        return BASE_URLS[OkDLCore.dlDeployType.ordinal()];
    }

    public enum DLCacheType {
        NONE(0),
        DOWNLOAD(1),
        CACHE(2);

        private final int type;

        DLCacheType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
