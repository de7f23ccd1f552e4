package com.zenberix.player.playback.dataloader;

import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.player.playback.bean.PBRoomData;
import com.zenberix.sae.SAEngine;

/**
 * Last step of entering a playback room: hands the room's replay file (signal.all, downloaded or
 * unpacked by the task before) to the signal engine and passes the room data on.
 */
public class PrepareSignalTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

    private final SAEngine mSAEngine;
    private final String mWorkDir;
    private final long mRoomId;
    private final OnEnterPBRoomMessageListener mListener;

    public PrepareSignalTask(SAEngine saEngine, String workDir, long roomId, OnEnterPBRoomMessageListener listener) {
        super(null);
        mSAEngine = saEngine;
        mWorkDir = workDir;
        mRoomId = roomId;
        mListener = listener;
    }

    @Override
    public void run() {
        message("正在准备信令");
        PBRoomData data = (PBRoomData) getPreviousTaskItem().getResult();
        if (data == null || data.signal == null || data.signal.all == null || data.signal.all.localFile == null) {
            message("信令准备失败");
            setError(new LPError(LPError.CODE_ERROR_JSON_PARSE_FAIL, "no signal file for room " + mRoomId + " in " + mWorkDir));
            return;
        }
        // the whole class replays (no group), as for a student of no group
        mSAEngine.prepare(data.signal.all.localFile, 0, "0");
        message("信令准备完成");
        setResult(data);
    }

    private void message(String msg) {
        if (mListener != null) {
            mListener.enterPBRoomMessage(msg);
        }
    }
}
