package com.zenberix.player.playback.bean;

import com.google.gson.annotations.SerializedName;
import com.zenberix.player.bean.VideoItem;

import java.io.File;
import java.util.HashMap;

/**
 * A playback room's info: the video as the player view plays it, plus the room's signal files
 * (the whole replay, chat segments, chat file, expressions), its audio url and offline package.
 * The local fields are filled in as the launch tasks download or unpack the files.
 */
public class PBRoomData extends VideoItem {
    @SerializedName("signal")
    public Signal signal;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("package_signal")
    public PackageSignal packageSignal;

    /**
     * Offline rooms: expression key to local image file, PPT image name to local path, and the
     * local video file.
     */
    public HashMap<String, String> expressionFiles;
    public HashMap<String, String> pptFiles;
    public String offlineVideoPath;

    public static class Signal {
        @SerializedName("all")
        public SignalFile all;
        @SerializedName("chat")
        public SignalFile[] chat;
        @SerializedName("chat_file")
        public SignalFile chatFileInfo;
        @SerializedName("expression")
        public SignalFile expression;
        @SerializedName("expression_dir")
        public SignalFile expressionDir;
    }

    public static class SignalFile {
        @SerializedName("name")
        public String name;
        @SerializedName("url")
        public String url;
        public transient File localFile;
    }

    public static class PackageSignal {
        @SerializedName("package_url")
        public String packageUrl;
    }
}
