/*
 * Loads chat-message signals on demand from a series of JSON segment files and answers time-range
 * queries against them. getAllMessages maps the right end of a range to a segment with
 * findIndexOfOffset. When that segment differs from the one last loaded, it clears the shared
 * MessageSignalSelector and refills it from the preceding segment and then the target segment.
 * Count-based queries and setTaOnly act on whatever the selector currently holds, so they see only
 * segments loaded by an earlier getAllMessages call.
 */
package com.zenberix.sae.file;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.zenberix.sae.signal.MessageSignalSelector;
import com.zenberix.sae.signal.Signal;

import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class MsgSignalFile {
    private Gson gson = new Gson();
    private MsgFileSegment[] mMsgFileSegments;
    private MessageSignalSelector mSignalSelector = new MessageSignalSelector(0, "");
    /**
     * A value of -1 means no segment is loaded, so any non-negative index found by a query differs
     * from it and forces a load.
     */
    private int mCurrentSegmentIndex;

    public MsgSignalFile(MsgFileSegment[] msgFileSegments) {
        mMsgFileSegments = msgFileSegments;
        mCurrentSegmentIndex = -1;
    }

    public void close() {
        mSignalSelector.clear();
    }

    private void loadSegment(MsgFileSegment msgFileSegment) throws IOException {
        // A null array slot is skipped, so the selector then keeps only what the other loaded
        // segment supplied.
        if (msgFileSegment == null) return;
        JsonReader jsonReader = gson.newJsonReader(new FileReader(msgFileSegment.localFile));
        try {
            // The file must hold one top-level JSON array; each element is parsed and dispatched
            // in turn, and the reader is closed even when parsing throws.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                _dispatchSignals(jsonReader);
            }
            jsonReader.endArray();
        } finally {
            jsonReader.close();
        }
    }

    private void _dispatchSignals(JsonReader jsonReader) throws IOException {
        JsonElement jsonElement = TypeAdapters.JSON_ELEMENT.read(jsonReader);
        // Non-object elements and objects missing message_type or offset_timestamp are dropped
        // without error.
        if (jsonElement instanceof JsonObject == false) {
            return;
        }
        JsonObject body = (JsonObject) jsonElement;
        if (!body.has("message_type")) {
            return;
        }
        if (!body.has("offset_timestamp")) {
            return;
        }
        String messageType = body.get("message_type").getAsString();
        int offset = body.get("offset_timestamp").getAsInt();
        mSignalSelector.doSelector(messageType, offset, body);
    }

    public List<? extends Signal> getAllMessages(int left, int right) {
        if (mMsgFileSegments == null) { return Collections.emptyList(); }
        int segmentIndex = findIndexOfOffset(right);
        // An index of -1 (no matching segment) leaves the loaded data as it is. Loading the
        // previous segment too keeps messages just before a segment boundary available when the
        // range's left end falls there.
        if (segmentIndex >= 0 && segmentIndex != mCurrentSegmentIndex) {
            mSignalSelector.clear();
            mCurrentSegmentIndex = segmentIndex;
            try {
                if (segmentIndex > 0) {
                    loadSegment(mMsgFileSegments[segmentIndex - 1]);
                }
                loadSegment(mMsgFileSegments[mCurrentSegmentIndex]);
            } catch (IOException e) {
                // Resetting to -1 makes the next query retry the load instead of reusing a partly
                // filled selector.
                mCurrentSegmentIndex = -1;
                e.printStackTrace();
            }
        }
        return mSignalSelector.slice(left, right);
    }

    public List<? extends Signal> getCountMessage(int leftCount, int rightCount) {
        // Nothing is loaded here; the count is applied to the segments the last getAllMessages
        // call loaded.
        return mSignalSelector.sliceWithCount(leftCount, rightCount);
    }

    private int findIndexOfOffset(int offset) {
        int index = -1;
        // Picks the segment whose endOffset covers offset and whose previous segment's endOffset
        // does not; offsets past the last end go to the last segment. With endOffsets 100, 200 and
        // 300, an offset of 50 gives 0, 150 gives 1 and 350 gives 2. This relies on endOffsets
        // ascending, and an empty array returns -1.
        for (int i = 0; i < mMsgFileSegments.length; i++) {
            if (i == 0 && offset <= mMsgFileSegments[i].endOffset) {
                index = i; break;
            }
            if ((i == mMsgFileSegments.length - 1 && offset > mMsgFileSegments[i].endOffset) ||
                    (offset <= mMsgFileSegments[i].endOffset && offset > mMsgFileSegments[i-1].endOffset)) {
                index = i;  break;
            }
        }
        return index;
    }

    public void setTaOnly(boolean taOnly) {
        if (mSignalSelector != null) {
            mSignalSelector.setTaOnly(taOnly);
        }
    }
}
