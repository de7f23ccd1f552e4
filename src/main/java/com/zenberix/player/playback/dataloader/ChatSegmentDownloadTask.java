/*
 * A queued task that fetches one chat segment file through the shared loader and records the
 * downloaded file on that segment's entry. It finishes with the whole room data as its result, so
 * later tasks in the queue keep working on the same object.
 */
package com.zenberix.player.playback.dataloader;

import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.player.playback.bean.PBRoomData;

import java.io.File;

/**
 * Downloads one chat segment of the room (signal.chat[index]) and keeps its local file on the
 * room data.
 */
public class ChatSegmentDownloadTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

    private final PBRoomData mRoomData;
    private final int mIndex;
    private final File mCacheDir;
    private final PBDataLoader mDataLoader;

    public ChatSegmentDownloadTask(PBRoomData roomData, int index, File cacheDir, PBDataLoader dataLoader) {
        super(null);
        mRoomData = roomData;
        mIndex = index;
        mCacheDir = cacheDir;
        mDataLoader = dataLoader;
    }

    @Override
    public void run() {
        // The index must lie inside signal.chat. The segment is looked up when the task runs, not
        // when it is built.
        final PBRoomData.SignalFile segment = mRoomData.signal.chat[mIndex];
        mDataLoader.downloadSignalFile(segment.url, mCacheDir, new PBDataLoader.PBDataLoadCallback() {
            @Override
            public void onSuccess(Object data) {
                // The file is stored before setResult, so whoever reads the result already sees it
                // on the segment.
                segment.localFile = (File) data;
                setResult(mRoomData);
            }

            @Override
            public void onFailure(LPError e) {
                setError(e);
            }
        });
    }
}
