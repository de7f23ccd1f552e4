/*
 * Builds the log of one native playback handle from typed reports. String reports such as url,
 * codecs, duration, position and rate overwrite the last value stored. Milestone reports stamp
 * wall-clock times. Buffering start and end reports are paired into BufferingInfo entries. Seek
 * and error reports go to their own bounded logs, and removals go to ContainerLog. getLogContent
 * writes one JSON object in which the bufferings, seeks, errors and children are nested.
 */
package com.ixtavan.dov.media;

import java.util.LinkedList;
import java.util.List;

/**
 * The native playback handle's log: its milestones, format and codecs, bufferings, seeks and
 * errors, with the transfers below it as children.
 */
public class PlayLog extends ContainerLog {
    /**
     * Passed to ContainerLog as its limit on child logs.
     */
    private static final int MAX_CHILD_NUM = 10;
    /**
     * At most 16 buffering entries are kept; the eviction in addLog keeps the count at this value.
     */
    private static final int MAX_BUFFERING_NUM = 16;

    private String mUrl = "";
    private String mFormat = "";
    private String mVCodec = "";
    private String mACodec = "";
    private String mDuration = "";
    private String mPosition = "";
    private String mRate = "";
    private long mPrepareTime;
    private long mOpenedTime;
    private long mStartPlayTime;
    private long mVideoRenderTime;
    private long mAudioRenderTime;
    private long mCompleteTime;
    private long mCloseTime;
    /**
     * Guarded by its own monitor, because addLog and getLogContent can run on different threads.
     */
    private final List<BufferingInfo> mBufferings = new LinkedList<>();
    private final SeekLog mSeek = new SeekLog(16);
    private final ErrorLog mError = new ErrorLog(16);

    protected PlayLog(long handle) {
        super(handle, MAX_CHILD_NUM);
    }

    /**
     * Milestone times come from System.currentTimeMillis() when the report arrives, not from
     * value; each is 0 until its report comes. Types not listed here are ignored.
     */
    @Override
    public void addLog(int type, String value) {
        switch (type) {
            case PlayerLogFactory.FFP_REPORT_URL:
                mUrl = value;
                break;
            case PlayerLogFactory.FFP_REPORT_FORMAT:
                mFormat = value;
                break;
            case PlayerLogFactory.FFP_REPORT_VCODEC:
                mVCodec = value;
                break;
            case PlayerLogFactory.FFP_REPORT_ACODEC:
                mACodec = value;
                break;
            case PlayerLogFactory.FFP_REPORT_DURATION:
                mDuration = value;
                break;
            case PlayerLogFactory.FFP_REPORT_POSITION:
            // Both position report types write the same field, so whichever arrives last wins.
            case PlayerLogFactory.FFP_REPORT_CURRENT_POSITION:
                mPosition = value;
                break;
            case PlayerLogFactory.FFP_REPORT_PLAYBACK_RATE:
                mRate = value;
                break;
            case PlayerLogFactory.FFP_REPORT_PREPARE:
                mPrepareTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_OPENED_TIME:
                mOpenedTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_START_PLAY:
                mStartPlayTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_VIDEO_RENDER_START:
                mVideoRenderTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_AUDIO_RENDER_START:
                mAudioRenderTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_COMPLETE:
                mCompleteTime = System.currentTimeMillis();
                break;
            case PlayerLogFactory.FFP_REPORT_CLOSED:
                mCloseTime = System.currentTimeMillis();
                break;
            // When the list is full, the entry at index 8 is removed before the new one is
            // appended. Example: with entries 0 to 15 held, the next start drops entry 8, entries
            // 9 to 15 shift down, and the new entry becomes index 15. The first eight bufferings
            // are therefore kept for good, while the second half rolls over.
            case PlayerLogFactory.FFP_REPORT_BUFFERING_START:
                synchronized (mBufferings) {
                    if (mBufferings.size() >= MAX_BUFFERING_NUM) {
                        mBufferings.remove(MAX_BUFFERING_NUM >> 1);
                    }
                    BufferingInfo info = new BufferingInfo(mHandle);
                    info.setStartTime(String.valueOf(System.currentTimeMillis()));
                    info.setStartInfo(value);
                    mBufferings.add(info);
                }
                break;
            // An end is always paired with the newest entry. An end with no start before it is
            // dropped, and a second end overwrites the end time and info of that same entry.
            case PlayerLogFactory.FFP_REPORT_BUFFERING_END:
                synchronized (mBufferings) {
                    if (!mBufferings.isEmpty()) {
                        BufferingInfo info = mBufferings.get(mBufferings.size() - 1);
                        info.setEndTime(String.valueOf(System.currentTimeMillis()));
                        info.setEndInfo(value);
                    }
                }
                break;
            // Seek outcomes are kept in a SeekLog of size 16; any other seek reports fall to the
            // default case and are dropped.
            case PlayerLogFactory.FFP_REPORT_SEEK_COMPLETE:
            case PlayerLogFactory.FFP_REPORT_SEEK_FAIL:
                mSeek.addLog(type, value);
                break;
            case PlayerLogFactory.FFP_REPORT_ERRORINFO:
            case PlayerLogFactory.FFP_REPORT_ERRORCODE:
            case PlayerLogFactory.FFP_REPORT_TRACEND:
            case PlayerLogFactory.FFP_REPORT_FATAL:
            case PlayerLogFactory.FFP_REPORT_TRACE:
                mError.addLog(type, value);
                break;
            case PlayerLogFactory.FFP_REPORT_REMOVE:
                remove(value);
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "play";
    }

    /**
     * Fields are appended as they are stored, each wrapped in quotes. A buffering with no end yet
     * shows whatever BufferingInfo returns for its unset end fields.
     */
    @Override
    public void getLogContent(StringBuilder sb) {
        sb.append("{");
        sb.append("\"ct\":\"").append(mCreateTime).append("\"");
        sb.append(",\"url\":\"").append(mUrl).append("\"");
        sb.append(",\"fmt\":\"").append(mFormat).append("\"");
        sb.append(",\"vc\":\"").append(mVCodec).append("\"");
        sb.append(",\"ac\":\"").append(mACodec).append("\"");
        sb.append(",\"dur\":\"").append(mDuration).append("\"");
        sb.append(",\"pos\":\"").append(mPosition).append("\"");
        sb.append(",\"rate\":\"").append(mRate).append("\"");
        sb.append(",\"prep\":\"").append(mPrepareTime).append("\"");
        sb.append(",\"open\":\"").append(mOpenedTime).append("\"");
        sb.append(",\"sp\":\"").append(mStartPlayTime).append("\"");
        sb.append(",\"vrs\":\"").append(mVideoRenderTime).append("\"");
        sb.append(",\"ars\":\"").append(mAudioRenderTime).append("\"");
        sb.append(",\"fin\":\"").append(mCompleteTime).append("\"");
        sb.append(",\"cp\":\"").append(mCloseTime).append("\"");
        sb.append(",\"buf\":[");
        // The list is read under the same lock that addLog uses, so an eviction cannot change it
        // while it is being iterated.
        synchronized (mBufferings) {
            boolean first = true;
            for (BufferingInfo info : mBufferings) {
                if (!first) {
                    sb.append(",");
                }
                first = false;
                sb.append("{\"st\":\"").append(info.getStartTime()).append("\"");
                sb.append(",\"si\":\"").append(info.getStartInfo()).append("\"");
                sb.append(",\"et\":\"").append(info.getEndTime()).append("\"");
                sb.append(",\"ei\":\"").append(info.getEndInfo()).append("\"}");
            }
        }
        sb.append("],\"seek\":[");
        mSeek.getLogContent(sb);
        sb.append("],\"err\":");
        mError.getLogContent(sb);
        sb.append(",\"childs\":[");
        super.getLogContent(sb);
        sb.append("]}");
    }
}
