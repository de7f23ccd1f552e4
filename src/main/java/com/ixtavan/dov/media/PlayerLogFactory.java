/*
 * Maps a type string to the HandleLog subclass that records it, and creates the top-level
 * PlayerLog and TrackLog objects. The constants are the event codes these logs receive. The
 * FFP_REPORT_* codes together with AV_LOG_TRACEND use each number from 0 to 59 exactly once, and
 * JP_REPORT_* use 101 to 110. Some receivers match these codes as bare numbers rather than by
 * name, so their values must stay fixed.
 */
package com.ixtavan.dov.media;

public class PlayerLogFactory {
    /**
     * AV_LOG_TRACEND fills 36, the one number in 0 to 59 that no FFP_REPORT_* code uses.
     */
    protected static final int AV_LOG_TRACEND = 36;
    protected static final int FFP_REPORT_ACODEC = 21;
    protected static final int FFP_REPORT_AUDIO_RENDER_START = 17;
    protected static final int FFP_REPORT_BUFFERING_END = 25;
    protected static final int FFP_REPORT_BUFFERING_START = 45;
    protected static final int FFP_REPORT_CLOSED = 50;
    protected static final int FFP_REPORT_COMPLETE = 27;
    /**
     * PlayerLog.addLog matches 43 and 44 as literals to create and remove child logs.
     */
    protected static final int FFP_REPORT_CREATE = 43;
    protected static final int FFP_REPORT_CURRENT_POSITION = 57;
    protected static final int FFP_REPORT_DENYREASON = 31;
    protected static final int FFP_REPORT_DNSFROM = 9;
    protected static final int FFP_REPORT_DNSPARSER = 10;
    protected static final int FFP_REPORT_DNS_END = 24;
    protected static final int FFP_REPORT_DNS_START = 23;
    protected static final int FFP_REPORT_DURATION = 56;
    protected static final int FFP_REPORT_ERRORCODE = 32;
    protected static final int FFP_REPORT_ERRORINFO = 28;
    protected static final int FFP_REPORT_FAMILY = 5;
    protected static final int FFP_REPORT_FATAL = 34;
    protected static final int FFP_REPORT_FD = 8;
    protected static final int FFP_REPORT_FILEHEAD = 52;
    protected static final int FFP_REPORT_FILESIZE = 4;
    protected static final int FFP_REPORT_FORMAT = 13;
    protected static final int FFP_REPORT_HOST = 12;
    protected static final int FFP_REPORT_HTTPCODE = 2;
    protected static final int FFP_REPORT_HTTP_CONNECT = 39;
    protected static final int FFP_REPORT_HTTP_CONNECTED = 40;
    protected static final int FFP_REPORT_IP = 11;
    protected static final int FFP_REPORT_LOAD_START = 41;
    protected static final int FFP_REPORT_LOCATION = 29;
    protected static final int FFP_REPORT_MVID = 3;
    protected static final int FFP_REPORT_OPENED_CONTEXT = 42;
    protected static final int FFP_REPORT_OPENED_TIME = 20;
    protected static final int FFP_REPORT_PAUSE = 47;
    protected static final int FFP_REPORT_PLAYBACK_RATE = 53;
    protected static final int FFP_REPORT_PLAY_END = 19;
    protected static final int FFP_REPORT_PORT = 7;
    protected static final int FFP_REPORT_POSITION = 51;
    protected static final int FFP_REPORT_PREPARE = 26;
    protected static final int FFP_REPORT_RECPACKET = 15;
    protected static final int FFP_REPORT_REFERER = 30;
    protected static final int FFP_REPORT_REMOVE = 44;
    protected static final int FFP_REPORT_REQUEST_HEADER = 1;
    protected static final int FFP_REPORT_REQUEST_RANGE = 54;
    protected static final int FFP_REPORT_RESPONSE_HEADER = 0;
    protected static final int FFP_REPORT_RESPONSE_RANGE = 55;
    protected static final int FFP_REPORT_RESUME = 48;
    /**
     * SeekLog.addLog matches 46 and 49 as literals and records a seek entry for each.
     */
    protected static final int FFP_REPORT_SEEK_COMPLETE = 46;
    protected static final int FFP_REPORT_SEEK_FAIL = 49;
    protected static final int FFP_REPORT_SENDPACKET = 14;
    protected static final int FFP_REPORT_START_PLAY = 18;
    protected static final int FFP_REPORT_START_POSITION = 59;
    protected static final int FFP_REPORT_TCP_CONNECT = 37;
    protected static final int FFP_REPORT_TCP_CONNECTED = 38;
    protected static final int FFP_REPORT_TRACE = 35;
    protected static final int FFP_REPORT_TRACEND = 33;
    protected static final int FFP_REPORT_TRACK = 58;
    protected static final int FFP_REPORT_URL = 6;
    protected static final int FFP_REPORT_VCODEC = 22;
    protected static final int FFP_REPORT_VIDEO_RENDER_START = 16;
    /**
     * PlayerLog stamps a time for 101 to 107 and forwards 108 to 110 to its child logs.
     */
    protected static final int JP_REPORT_COMPLETE = 105;
    protected static final int JP_REPORT_CREATE = 101;
    protected static final int JP_REPORT_CREATE_DEVICED = 110;
    protected static final int JP_REPORT_ERROR = 106;
    protected static final int JP_REPORT_LOADED_END = 109;
    protected static final int JP_REPORT_LOADED_STREAM_INFO = 108;
    protected static final int JP_REPORT_PREPARE = 102;
    protected static final int JP_REPORT_RELEASE = 107;
    protected static final int JP_REPORT_START = 103;
    protected static final int JP_REPORT_STOP = 104;

    /**
     * Matches type case-sensitively, with "http" and "https" sharing HttpLog. Any other string
     * gives null, which PlayerLog.createLog treats as a record to drop. type must not be null,
     * since equals is called on it.
     */
    public static HandleLog create(String type, long handle) {
        if (type.equals("http") || type.equals("https")) {
            return new HttpLog(handle);
        }
        if (type.equals("tcp")) {
            return new TcpLog(handle);
        }
        if (type.equals("play")) {
            return new PlayLog(handle);
        }
        if (type.equals("muxer")) {
            return new MuxerLog(handle);
        }
        if (type.equals("file")) {
            return new FileLog(handle);
        }
        if (type.equals("extp")) {
            return new ExtpLog(handle);
        }
        return null;
    }

    public static PlayerLog createPlayerLog() {
        return new PlayerLog();
    }

    /**
     * Starts each track log with the version name, version code and creation time, each line ended
     * by CRLF. These version values repeat those PlayerLog.getLogContent writes, so both places
     * must change together.
     */
    public static TrackLog createTrackLog(String vid) {
        TrackLog log = new TrackLog(vid);
        log.writeLog("version name: 1.2.8\r\n");
        log.writeLog("version code: 12008\r\n");
        log.writeLog("create time: " + System.currentTimeMillis() + "\r\n");
        return log;
    }
}
