/*
 * Collects a player's timing and diagnostic events into one JSON report. Codes 101 to 107 stamp
 * the current wall-clock time into a field. Code 43 parses a record and registers a HandleLog from
 * PlayerLogFactory in mLogs, and code 44 unregisters one. Any other code is routed to the
 * registered log whose handle prefixes the text. getLogContent writes the times plus the log
 * registered with type "play".
 */
package com.ixtavan.dov.media;

import java.util.HashMap;

public class PlayerLog extends HandleLog {
    private long mJCompleteTime;
    private long mJCreateDeviceTime;
    private long mJCreateTime;
    private long mJErrorTime;
    private long mJLoadEndTime;
    private long mJPrepareTime;
    private long mJReleaseTime;
    private long mJRenderStartTime;
    private long mJStartTime;
    private long mJStopTime;
    private long mJStreamInfoTime;
    private long mPlayHandle;
    HashMap<Long, HandleLog> mLogs = new HashMap<>(10);

    public PlayerLog() {
        super(-1L);
    }

    public void addLog(int opt) {
        addLog(opt, null);
    }

    /**
     * Parses a handle: "[42]x" and "42" give 42, while "[0x1f]x" and "0x1f" give 31. Returns 0 for
     * null or empty text, "[]", "[0x]", a '[' with no ']', text ending in ']' without a leading
     * '[', and anything Long.parseLong rejects.
     */
    private long getHandle(String url) {
        long handle = 0;
        if (url == null || url.length() == 0) {
            return 0;
        }
        int radix = 10;
        if (url.startsWith("[")) {
            int end = url.indexOf(']');
            if (url.startsWith("[0x")) {
                if (end >= 4) {
                    radix = 16;
                    url = url.substring(3, end);
                } else {
                    url = null;
                }
            } else if (end >= 2) {
                radix = 10;
                url = url.substring(1, end);
            } else {
                url = null;
            }
        } else if (!url.endsWith("]")) {
            if (url.startsWith("0x")) {
                if (url.length() >= 3) {
                    radix = 16;
                    url = url.substring(2);
                } else {
                    url = null;
                }
            } else {
                radix = 10;
            }
        } else {
            url = null;
        }
        if (url == null) {
            return 0;
        }
        try {
            handle = Long.parseLong(url, radix);
        } catch (Exception e) {
        }
        return handle;
    }

    /**
     * Strips the text up to the first ']', so "[12]open" reaches log 12 as "open". Text with no
     * ']' is passed whole, because indexOf gives -1 and substring(0) keeps everything. Events for
     * unregistered handles are dropped.
     */
    private void addLogToChild(int opt, String text) {
        if (text == null) {
            return;
        }
        Long handle = Long.valueOf(getHandle(text));
        HandleLog log = this.mLogs.get(handle);
        if (log != null) {
            log.addLog(opt, text.substring(text.indexOf(']') + 1));
        }
    }

    /**
     * Expects at least three '|' fields: handle, parent and type. A log already registered under
     * the handle is reused without a new create event. For example, "[0x20]|[0x10]|tcp" makes log
     * 32 a TcpLog and passes it to the append of log 16, which is created with the same type if it
     * is absent.
     */
    private void createLog(String text) {
        if (text == null) {
            return;
        }
        String[] items = text.split("\\|");
        long parent = 0;
        long handle = items[0] != null ? getHandle(items[0]) : 0;
        if (items[1] != null) {
            parent = getHandle(items[1]);
        }
        HandleLog log = this.mLogs.get(Long.valueOf(handle));
        if (log == null) {
            // An unknown type yields null, and the record is dropped before anything is stored.
            HandleLog newLog = PlayerLogFactory.create(items[2], handle);
            if (newLog == null) {
                return;
            }
            this.mLogs.put(Long.valueOf(handle), newLog);
            // A later "play" record replaces mPlayHandle, so getLogContent nests the newest play
            // log.
            if (items[2].equals("play")) {
                this.mPlayHandle = handle;
            }
            // The optional fourth field is handed to the new log as a create event (43).
            if (items.length > 3) {
                newLog.addLog(43, items[3]);
            }
            log = newLog;
        }
        if (parent > 0) {
            HandleLog plog = this.mLogs.get(Long.valueOf(parent));
            if (plog == null) {
                plog = PlayerLogFactory.create(items[2], parent);
                if (plog == null) {
                    return;
                }
                this.mLogs.put(Long.valueOf(parent), plog);
            }
            plog.append(log);
        }
    }

    /**
     * Takes "parent|child". The parent gets a remove event (44) carrying the child's handle in
     * decimal, so "[0x10]|[0x20]" sends "32" to log 16. The child then leaves mLogs, while the
     * parent stays registered.
     */
    private void removeLog(String text) {
        if (text == null) {
            return;
        }
        String[] items = text.split("\\|");
        long parent = getHandle(items[0]);
        long handle = getHandle(items[1]);
        BaseLog log = this.mLogs.get(Long.valueOf(parent));
        if (log != null) {
            log.addLog(44, String.valueOf(handle));
        }
        this.mLogs.remove(Long.valueOf(handle));
    }

    /**
     * Codes 108 to 110 and all native codes fall to the default branch. Each stamp is overwritten
     * on repeat, so the last event of a kind wins.
     */
    @Override
    public void addLog(int opt, String text) {
        switch (opt) {
            case 43:
                createLog(text);
                return;
            case 44:
                removeLog(text);
                return;
            case PlayerLogFactory.JP_REPORT_COMPLETE /* 105 */:
                this.mJCompleteTime = System.currentTimeMillis();
                return;
            case PlayerLogFactory.JP_REPORT_ERROR /* 106 */:
                this.mJErrorTime = System.currentTimeMillis();
                return;
            case PlayerLogFactory.JP_REPORT_RELEASE /* 107 */:
                this.mJReleaseTime = System.currentTimeMillis();
                return;
            case PlayerLogFactory.JP_REPORT_CREATE /* 101 */:
                this.mJCreateTime = System.currentTimeMillis();
                return;
            case PlayerLogFactory.JP_REPORT_PREPARE /* 102 */:
                this.mJPrepareTime = System.currentTimeMillis();
                return;
            case PlayerLogFactory.JP_REPORT_START /* 103 */:
                this.mJStartTime = System.currentTimeMillis();
                return;
            case PlayerLogFactory.JP_REPORT_STOP /* 104 */:
                this.mJStopTime = System.currentTimeMillis();
                return;
            default:
                addLogToChild(opt, text);
                return;
        }
    }

    @Override
    public String getName() {
        return "player";
    }

    @Override
    public void getLogContent(StringBuilder builder) {
        builder.append("{");
        builder.append("\"dovplayer\":{");
        builder.append("\"version\":\"").append("1.2.8").append("\"");
        builder.append(",\"vcode\":\"").append(12008).append("\"");
        builder.append(",\"create\":\"").append(this.mJCreateTime).append("\"");
        builder.append(",\"prep\":\"").append(this.mJPrepareTime).append("\"");
        builder.append(",\"start\":\"").append(this.mJStartTime).append("\"");
        builder.append(",\"finish\":\"").append(this.mJCompleteTime).append("\"");
        builder.append(",\"err\":\"").append(this.mJErrorTime).append("\"");
        builder.append(",\"stop\":\"").append(this.mJStopTime).append("\"");
        builder.append(",\"release\":\"").append(this.mJReleaseTime).append("\"");
        builder.append("}");
        builder.append(",\"nativeplayer\":");
        BaseLog log = this.mLogs.get(Long.valueOf(this.mPlayHandle));
        if (log != null) {
            log.getLogContent(builder);
        } else {
            builder.append("\"\"");
        }
        builder.append("}");
    }
}
