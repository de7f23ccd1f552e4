// Stand-in for GrowingIO's com.growingio.android.sdk.collection.Configuration (analytics SDK, not served): the start options.
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean dataCollectEnabled = true;
    boolean androidIdEnabled = true;
    boolean readClipBoardEnabled = true;
    boolean trackAllFragments;
    String channel;

    public Configuration disableDataCollect() {
        dataCollectEnabled = false;
        return this;
    }

    public Configuration setAndroidIdEnable(boolean enable) {
        androidIdEnabled = enable;
        return this;
    }

    public Configuration setReadClipBoardEnable(boolean enable) {
        readClipBoardEnabled = enable;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
