/*
 * Carries an error code, a message and an optional cause for SDK callbacks, with the known codes
 * listed as negative int constants. Static helpers turn a Throwable into an error, a code or a
 * message. An LPException always keeps its own code and message. getErrorCode and getErrorMsg also
 * read code and message from HttpException. Anything else falls back to CODE_ERROR_UNKNOWN.
 */
package com.zenberix.livecore.context;

import com.baijiahulian.common.networkv2.HttpException;

/**
 * 错误 对象
 */

public class LPError {
    /**
     * Success is 0 and every listed error code is negative; the constants are ints but are stored
     * in the long code field.
     */
    public final static int CODE_SUCCESS                                        = 0;
    public final static int CODE_ERROR_NETWORK_FAILURE                          = -1;   //网络连接失败
    public final static int CODE_ERROR_NETWORK_MOBILE                           = -2;   //当前网络为移动网络
    public final static int CODE_ERROR_NETWORK_WIFI                             = -3;   //当前网络为WIFI
    public final static int CODE_ERROR_UNKNOWN                                  = -4;   //未知错误
    public final static int CODE_ERROR_JSON_PARSE_FAIL                          = -5;   //解析错误
    public final static int CODE_ERROR_INVALID_PARAMS                           = -6;   //参数错误
    public final static int CODE_ERROR_ROOMSERVER_FAILED                        = -7;   //信令服务器失败
    public final static int CODE_ERROR_OPEN_AUDIO_RECORD_FAILED                 = -8;   //打开录音失败
    public final static int CODE_ERROR_OPEN_AUDIO_CAMERA_FAILED                 = -9;   //打开摄像头失败
    public final static int CODE_ERROR_MAX_STUDENT                              = -10;  //学生超过最大数
    public final static int CODE_ERROR_ROOMSERVER_LOSE_CONNECTION               = -11;  //丢失信令 连接断开
    public final static int CODE_ERROR_LOGIN_CONFLICT                           = -12;  //在其他地方登录
    public final static int CODE_ERROR_PERMISSION_DENY                          = -13;  //没有权限操作
    public final static int CODE_RECONNECT_SUCCESS                              = -14;  //重连成功
    public final static int CODE_ERROR_STATUS_ERROR                             = -15;  //状态不对
    public final static int CODE_ERROR_MEDIA_SERVER_CONNECT_FAILED              = -16;  //音视频服务器连接失败
    public final static int CODE_ERROR_MEDIA_PLAY_FAILED                        = -17;  //音视频播放失败
    public final static int CODE_ERROR_CHATSERVER_LOSE_CONNECTION               = -18;  //聊天服务器连接丢失
    public final static int CODE_ERROR_MESSAGE_SEND_FORBID                      = -19;  //禁言
    public final static int CODE_ERROR_VIDEO_PLAY_EXCEED                        = -20;  //视频播放超出限制
    public final static int CODE_ERROR_LOGIN_KICK_OUT                           = -21;  //登录被踢出
    public final static int CODE_ERROR_FORBID_RAISE_HAND                        = -22;  //Master关闭举手
    public final static int CODE_ERROR_MESSAGE_ONE_SECOND_RESEND                = -23;  //1秒重发
    public final static int CODE_ERROR_MESSAGE_AV_RE_TRY_FAILED                 = -24;  //重发3次后连接失败
    private long code;
    /**
     * Only the code-only constructor sets an empty string; the other constructors can leave this
     * null.
     */
    private String message;
    private Throwable exception;

    public void setCode(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * Message starts as an empty string and exception stays null.
     */
    public LPError(long code) {
        this.code = code;
        this.message = "";
    }

    public LPError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * exception must be non-null because its message is read at once; that message may itself be
     * null.
     */
    public LPError(long code, Throwable exception) {
        this.code = code;
        this.exception = exception;
        this.message = exception.getMessage();
    }

    public static LPError getNewError(long code) {
        return new LPError(code);
    }

    public static LPError getNewError(long code, String message) {
        return new LPError(code, message);
    }

    // 非LPException时为未知错误
    public static LPError getNewError(Throwable throwable) {
        // An LPException also becomes the cause of the new error. Every other type, HttpException
        // included, gets CODE_ERROR_UNKNOWN and keeps its own message. A null throwable reaches
        // the (long, Throwable) constructor and fails there.
        if (throwable instanceof LPException) {
            LPException networkException = (LPException) throwable;
            LPError error = new LPError(networkException.getErrorCode(), networkException.getMessage());
            error.setException(throwable);
            return error;
        }
        return new LPError(CODE_ERROR_UNKNOWN, throwable);
    }

    public static String getErrorMsg(Throwable throwable) {
        // Same fallback text as the comment on CODE_ERROR_UNKNOWN; a null or unrecognised
        // throwable returns it unchanged.
        String errorMsg = "未知错误";
        if (throwable instanceof LPException) {
            LPException networkException = (LPException) throwable;
            errorMsg = networkException.getMessage();
        } else if (throwable instanceof HttpException) {
            HttpException networkException = (HttpException) throwable;
            errorMsg = networkException.getMessage();
        }

        return errorMsg;
    }

    public static long getErrorCode(Throwable throwable) {
        // Unlike getNewError(Throwable), an HttpException supplies its own code here. So for the
        // same HttpException, getNewError gives -4 while this returns the HTTP code.
        long errorCode = CODE_ERROR_UNKNOWN;
        if (throwable instanceof LPException) {
            LPException networkException = (LPException) throwable;
            errorCode = networkException.getErrorCode();
        } else if (throwable instanceof HttpException) {
            HttpException networkException = (HttpException) throwable;
            errorCode = networkException.getCode();
        }

        return errorCode;
    }

    /**
     * int version of the (long, Throwable) constructor, with the same non-null requirement on
     * throwable.
     */
    public static LPError getNewError(int code, Throwable throwable) {
        return new LPError(code, throwable);
    }
}
