/*
 * Defines a player error that carries an integer code, either a server-side code or a
 * client-defined one, together with an optional message. getNewError copies any throwable into a
 * fresh PlayerError, keeping the code when there is one.
 */
package com.zenberix.wzzbvideoplayer.player.error;

public class PlayerError extends Throwable {

    // 服务端返回的错误
    public static final int ACCESS_KEY_DENY = 5300;

    // 客户端自己利用code定义的错误
    //播放过程中异常
    private static final int CODE_ERROR_UNKNOWN = -1;
    //网络加载超时
    public static final int CODE_ERROR_NETWORK_FAILURE = 1000;
    //本地回放文件路径错误
    public static final int CODE_ERROR_PLAY_LOCAL_INVALID_PATH = 1001;
    //本地回放文件丢失
    public static final int CODE_ERROR_PLAY_LOCAL_VIDEO_NOT_EXIST = 1002;
    //缓存视频解析Tag文件出错
    public static final int CODE_ERROR_PLAY_CACHE_INVALID_TAG = 1003;
    //缓存视频请求cache.json失败
    public static final int CODE_ERROR_PLAY_CACHE_REQUEST_FAILED = 1004;
    //播放地址状态码不为200 或 206
    public static final int CODE_ERROR_PLAY_PLAYER_HTTP_403 = 1005;
    //视频信息为空
    public static final int CODE_ERROR_PLAY_PLAYER_VIDEO_INFO_NULL = 1006;
    //播放时缺少参数user_partner_id或playback_id
    public static final int CODE_ERROR_PLAY_PLAYER_VIDEO_PARAMS_NULL = 1007;
    public static final int CODE_ERROR_PLAY_PLAYER_VIDEO_PARAMS_PATH = 1008;

    private int code = CODE_ERROR_UNKNOWN;

    /**
     * Held in a separate field and returned by the overridden getMessage, because the constructors
     * never pass the message to Throwable.
     */
    private String message;

    /**
     * The message is null with this constructor, so getMessage returns null.
     */
    public PlayerError(int code) {
        this(code, null);
    }

    public PlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * A PlayerError input is copied with its code and message, and any other throwable becomes
     * CODE_ERROR_UNKNOWN with that throwable's message. The argument must be non-null, since the
     * fallback branch calls getMessage on it.
     */
    public static PlayerError getNewError(Throwable throwable) {
        PlayerError error = null;
        if (throwable instanceof PlayerError) {
            error = (PlayerError) throwable;
            return new PlayerError(error.getCode(), error.getMessage());
        }
        return new PlayerError(CODE_ERROR_UNKNOWN, throwable.getMessage());
    }

}
