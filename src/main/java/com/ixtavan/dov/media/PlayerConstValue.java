/*
 * Gathers the integer codes the player package shares: the *_OPTION keys, the native FFP_* event
 * codes, the MEDIA_INFO_* codes, the SOURCE_IS_* kinds and the render and voice values. Every
 * member is protected static final, so it is visible in this package and in subclasses, and each
 * int is a compile-time constant copied into the code that uses it. WHAT_MAP, at the end, turns an
 * FFP_* code into a MEDIA_INFO_* code by plain array indexing. For example, FFP_RESUME 11 reads
 * index 11 and gives MEDIA_INFO_PLAYED 10006, while FFP_PREPARED 5 gives 0.
 */
package com.ixtavan.dov.media;

public class PlayerConstValue {
    /**
     * AJ_VOICE and OPENSLES_VOICE 8 are the two *_VOICE values. Their numbers overlap the option
     * keys, since AJ_VOICE and AUDIO_SESSION_ID_OPTION are both 5, so a value only means something
     * together with the group it came from.
     */
    protected static final int AJ_VOICE = 5;
    /**
     * The 21 *_OPTION keys use each number from 1 to 21 exactly once, so a new key that must stay
     * distinct takes 22.
     */
    protected static final int AUDIO_FAILBACK_OPTION = 17;
    protected static final int AUDIO_PITCH_OPTION = 16;
    protected static final int AUDIO_SESSION_ID_OPTION = 5;
    protected static final int AUDIO_STREAM_TYPE_OPTION = 14;
    protected static final int BUFFERING_TIMEOUT_MS_OPTION = 3;
    protected static final int CURRENT_POSITION_OPTION = 13;
    protected static final int DEFAULT_RENDER_OPTION = 11;
    protected static final int DEFAULT_VOICER_OPTION = 12;
    protected static final int FAST_FLV_OPTION = 19;
    /**
     * The 26 FFP_* codes use each number from 0 to 25 exactly once and double as WHAT_MAP indices.
     * A new code therefore needs the next number and an entry appended to WHAT_MAP at that
     * position; otherwise indexing the table with it throws ArrayIndexOutOfBoundsException.
     */
    protected static final int FFP_BUFFERING_END = 8;
    protected static final int FFP_BUFFERING_START = 7;
    protected static final int FFP_BUFFER_UPDATE = 20;
    protected static final int FFP_CAN_PLAY = 22;
    protected static final int FFP_COMPLETED = 15;
    protected static final int FFP_CREATE_DEVICED = 24;
    protected static final int FFP_DURATION_CHANGED = 3;
    protected static final int FFP_ERROR = 14;
    protected static final int FFP_LOADEDDATA = 4;
    protected static final int FFP_LOADED_END = 19;
    protected static final int FFP_LOADED_ENOUGH = 16;
    protected static final int FFP_LOADED_STREAM_INFO = 1;
    protected static final int FFP_LOADSTART = 0;
    protected static final int FFP_PAUSED = 9;
    protected static final int FFP_PLAYED = 10;
    protected static final int FFP_PLAY_ABORT = 21;
    protected static final int FFP_PREPARED = 5;
    protected static final int FFP_RATECHANGE = 17;
    protected static final int FFP_RENDER_START = 6;
    protected static final int FFP_REPORT = 25;
    protected static final int FFP_RESUME = 11;
    protected static final int FFP_SCREENSHOT_COMPLETED = 23;
    protected static final int FFP_SEEKING = 12;
    protected static final int FFP_SEEK_COMPLETED = 13;
    protected static final int FFP_VIDEO_SIZE_CHANGED = 2;
    protected static final int FFP_VOLUME_CHANGE = 18;
    /**
     * GL_DEVICE 0, GRAPHICS_RENDER 2 and VUALKAN_RENDER 6 leave gaps, so they cannot be treated as
     * a 0-based sequence.
     */
    protected static final int GL_DEVICE = 0;
    protected static final int GRAPHICS_RENDER = 2;
    protected static final int HTTP_COOKIES_OPTION = 2;
    protected static final int HTTP_HEADERS_OPTION = 1;
    protected static final int HTTP_HOST_OPTION = 18;
    protected static final int IS_PLAYING_OPTION = 9;
    protected static final int LOOPING_OPTION = 8;
    protected static final int MEDIA_DURATION_OPTION = 4;
    /**
     * MEDIA_INFO_* codes lie in two bands: small values (1 to 3 and the 700, 800 and 900 series)
     * and the 10000 to 10015 band. WHAT_MAP draws on both; for example, FFP_BUFFERING_START 7
     * yields 701 and FFP_LOADSTART 0 yields 10000.
     */
    protected static final int MEDIA_INFO_AUDIO_NOT_PLAYING = 804;
    protected static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    protected static final int MEDIA_INFO_BUFFERING_END = 702;
    protected static final int MEDIA_INFO_BUFFERING_START = 701;
    protected static final int MEDIA_INFO_CREATE_DEVICED = 10014;
    protected static final int MEDIA_INFO_DURATION_CHANGED = 10003;
    protected static final int MEDIA_INFO_ENOUGH_PLAY = 10012;
    protected static final int MEDIA_INFO_LOADEDDATA = 10004;
    protected static final int MEDIA_INFO_LOADED_DATA = 10002;
    protected static final int MEDIA_INFO_LOADED_END = 10010;
    protected static final int MEDIA_INFO_LOADED_ENOUGH = 10007;
    protected static final int MEDIA_INFO_LOADED_STREAM_INFO = 10001;
    protected static final int MEDIA_INFO_LOAD_START = 10000;
    protected static final int MEDIA_INFO_METADATA_UPDATE = 802;
    protected static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    protected static final int MEDIA_INFO_PAUSED = 10005;
    protected static final int MEDIA_INFO_PLAYED = 10006;
    protected static final int MEDIA_INFO_PLAY_ABORT = 10011;
    protected static final int MEDIA_INFO_RATECHANGE = 10008;
    protected static final int MEDIA_INFO_REPORT = 10015;
    protected static final int MEDIA_INFO_SCREENSHOT_COMPLETED = 10013;
    protected static final int MEDIA_INFO_SEEK_START = 10006;
    protected static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    protected static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
    protected static final int MEDIA_INFO_UNKNOWN = 1;
    protected static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    protected static final int MEDIA_INFO_VIDEO_NOT_PLAYING = 805;
    protected static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    protected static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    protected static final int MEDIA_INFO_VOLUME_CHANGE = 10009;
    protected static final int OPENSLES_VOICE = 8;
    protected static final int PLAYRATE_OPTION = 15;
    protected static final int SEEK_START_TIME_OPTION = 20;
    protected static final int SELECTED_TRACK_OPTION = 10;
    /**
     * The four SOURCE_IS_* kinds take 0 to 3, one each.
     */
    protected static final int SOURCE_IS_ASSET_FILE_DESCRIPTOR = 1;
    protected static final int SOURCE_IS_DATA_MODEL = 3;
    protected static final int SOURCE_IS_FILE_DESCRIPTOR = 0;
    protected static final int SOURCE_IS_MEDIA_DATA_SOUECE = 2;
    protected static final int VIDEO_HEIGHT_OPTION = 6;
    protected static final int VIDEO_TYPE_OPTION = 21;
    protected static final int VIDEO_WIDTH_OPTION = 7;
    protected static final int VUALKAN_RENDER = 6;

    // Indexed by native FFP_* event code, gives the matching MEDIA_INFO_* code (0 when none)
    protected static final int[] WHAT_MAP = {MEDIA_INFO_LOAD_START, MEDIA_INFO_LOADED_STREAM_INFO, MEDIA_INFO_LOADED_DATA, MEDIA_INFO_DURATION_CHANGED, MEDIA_INFO_LOADEDDATA, 0, MEDIA_INFO_VIDEO_RENDERING_START, MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_END, MEDIA_INFO_PAUSED, MEDIA_INFO_PLAYED, MEDIA_INFO_PLAYED, MEDIA_INFO_PLAYED, 0, 0, 0, MEDIA_INFO_LOADED_ENOUGH, MEDIA_INFO_RATECHANGE, MEDIA_INFO_VOLUME_CHANGE, MEDIA_INFO_LOADED_END, 0, MEDIA_INFO_PLAY_ABORT, MEDIA_INFO_ENOUGH_PLAY, MEDIA_INFO_SCREENSHOT_COMPLETED, MEDIA_INFO_CREATE_DEVICED, MEDIA_INFO_REPORT};
}
