/*
 * Parses one JSON signal file into typed selectors and answers playback queries for docs, shapes,
 * notices, messages and iframe events by time offset. open reads the top-level array once and
 * hands each object to _dispatchSignals, which offers it to the selectors in mSignalSelectors in
 * order until one accepts it. Pseudo-iframe operations are routed separately when the play type is
 * PSEUDO. Most query methods require open to have completed and throw otherwise, and close clears
 * the selectors in the array so the file can be opened again.
 */
package com.zenberix.sae.file;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.zenberix.sae.signal.BroadCastIframeSignalSelector;
import com.zenberix.sae.signal.DocSignal;
import com.zenberix.sae.signal.DocSignalSelector;
import com.zenberix.sae.signal.ExtensionSignalSelector;
import com.zenberix.sae.signal.MediaInfoSignalSelector;
import com.zenberix.sae.signal.MessageSignalSelector;
import com.zenberix.sae.signal.NoticeSignalSelector;
import com.zenberix.sae.signal.PresenterChangeSelector;
import com.zenberix.sae.signal.PseudoIframeSignalSelector;
import com.zenberix.sae.signal.ShapeSignalSelector;
import com.zenberix.sae.signal.Signal;
import com.zenberix.sae.signal.SignalSelector;
import com.zenberix.wzzbvideoplayer.bean.PBPlayType;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SignalFile {
    private File mSourceFile;
    private PBPlayType pbPlayType;
    private DocSignalSelector mDocSignalSelector = new DocSignalSelector();
    private ShapeSignalSelector mShapeSignalSelector = new ShapeSignalSelector();
    private NoticeSignalSelector mNoticeSignalSelector = new NoticeSignalSelector();
    private PresenterChangeSelector mPresenterSignalSelector = new PresenterChangeSelector();
    private MediaInfoSignalSelector mMediaInfoSignalSelector = new MediaInfoSignalSelector();
    private BroadCastIframeSignalSelector mBroadCastIframeSignalSelector = new BroadCastIframeSignalSelector();
    private ExtensionSignalSelector mExtensionSignalSelector = new ExtensionSignalSelector();
    /**
     * Field initializers run before the constructor body, so groupId and appGroupId are still 0
     * and null here; the constructor later passes the real values through setGroupId.
     */
    private MessageSignalSelector mMessageSignalSelector = new MessageSignalSelector(this.groupId, this.appGroupId);
    private PseudoIframeSignalSelector mPseudoIframeSignalSelector = new PseudoIframeSignalSelector();

    /**
     * The first selector whose doSelector returns true claims the signal, so reordering changes
     * which selector receives a type that several accept. mPseudoIframeSignalSelector is not
     * listed, so it is fed only by the pseudo branch of _dispatchSignals and is not cleared by
     * close.
     */
    private SignalSelector[] mSignalSelectors = {
            mDocSignalSelector, mShapeSignalSelector, mNoticeSignalSelector, mPresenterSignalSelector, mMediaInfoSignalSelector,
            mExtensionSignalSelector, mMessageSignalSelector, mBroadCastIframeSignalSelector
    };

    private int groupId;
    private String appGroupId;

    public SignalFile( File signalFile, int groupId, String appGroupId,PBPlayType pbPlayType) {
        this.pbPlayType = pbPlayType;
        mSourceFile = signalFile;
        this.groupId = groupId;
        this.appGroupId = appGroupId;
        if (mMessageSignalSelector != null) {
            mMessageSignalSelector.setGroupId(groupId, appGroupId);
        }
    }

    public File getSourceFile() {
        return mSourceFile;
    }

    public PBPlayType getPbPlayType() {
        return pbPlayType;
    }

    /**
     * Set only after open finishes reading or finds no top-level array; an IOException while
     * reading leaves it false so open can be retried.
     */
    private boolean isOpen;
    public boolean isOpen() {
        return isOpen;
    }

    public void close() {
        isOpen = false;
        for (int i = 0; i < mSignalSelectors.length; i++) {
            mSignalSelectors[i].clear();
        }
    }

    public void open() throws IOException {
        // A second open must be preceded by close, which clears the selectors before the file is
        // read again.
        if (isOpen()) throw new IllegalStateException("已经打开了信令文件，需要再次打开请先关闭文件!");
        JsonReader jsonReader = new Gson().newJsonReader(new FileReader(mSourceFile));
        try {
            try {
                jsonReader.beginArray();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                jsonReader.close();
                isOpen = true;
                return;
            }
            while (jsonReader.hasNext()) {
                _dispatchSignals(jsonReader);
            }
            jsonReader.endArray();
        } finally {
            jsonReader.close();
        }
        isOpen = true;
    }

    private void _dispatchSignals(JsonReader jsonReader) throws IOException {
        JsonElement jsonElement = TypeAdapters.JSON_ELEMENT.read(jsonReader);
        if (jsonElement instanceof JsonObject == false) {
            return;
        }
        JsonObject body = (JsonObject) jsonElement;
        // In pseudo playback, an element such as {"second": 12, "message": {"key":
        // "...iframe_operation..."}} is unwrapped. The inner message is tagged broadcast_receive
        // and stored in the pseudo-iframe selector at offset 12, and a matching element without
        // second is dropped entirely.
        if (pbPlayType == PBPlayType.PSEUDO) {
            if(body.has("message") && body.get("message").getAsJsonObject().has("key")){
                if(body.get("message").getAsJsonObject().get("key").getAsString().contains("iframe_operation")){
                    if (!body.has("second")) {
                        return ;
                    }
                    int second = body.get("second").getAsInt();
                    body = body.get("message").getAsJsonObject();
                    body.addProperty("message_type","broadcast_receive");
                    mPseudoIframeSignalSelector.doSelector("broadcast_receive",second,body);
                }
            }

        }
        // After the pseudo branch, body is the inner message, so it reaches the general selectors
        // only if that object also carries offset_timestamp.
        if (!body.has("message_type")) {
            return;
        }
        String messageType = body.get("message_type").getAsString();
        // wb signals are accepted without offset_timestamp and carry offset -1; every other type
        // needs the field or is dropped.
        int offset = -1;
        if (!messageType.equals("wb")) {
            if (!body.has("offset_timestamp")) {
                return;
            }
            offset = body.get("offset_timestamp").getAsInt();
        }
        for (int i = 0; i < mSignalSelectors.length; i++) {
            if (mSignalSelectors[i].doSelector(messageType, offset, body)) break;
        }
    }

    public List<? extends Signal> getAllSignals(int left, int right, boolean recalculCurDraw) {
        checkFileStatus();
        List<Signal> result = new LinkedList<>();
        for (int i = 0; i < mSignalSelectors.length; i++) {
            // Shapes, messages and broadcast iframe signals have dedicated queries, so they are
            // skipped here; shapes are added below only for the current document page.
            if (mSignalSelectors[i] == mShapeSignalSelector
                    || mSignalSelectors[i] == mMessageSignalSelector
                    || mSignalSelectors[i] == mBroadCastIframeSignalSelector) {
                continue;
            }
            List<? extends Signal> slice = mSignalSelectors[i].slice(left, right);
            if (slice != null) {
                result.addAll(slice);
            }
        }
        /**
         * 特别处理shape列表，作为补充shape的处理
         */
        if (recalculCurDraw) {
            // The current doc is taken at the right end of the range, and its id and page scope
            // the shapes collected between left and right; with no current doc, no shapes are
            // added.
            DocSignal signal = (DocSignal) getCurrentDoc(right);
            if (signal != null) {
                result.addAll(mShapeSignalSelector.getAllShapes(signal.getDocId(), signal.getPage(), left, right));
            }
        }
        return result;
    }

    /**
     * Unlike most queries, this skips checkFileStatus, so it can run before open and sees whatever
     * the message selector holds.
     */
    public List<? extends Signal> getCountMessage(int leftCount, int rightCount) {
        return mMessageSignalSelector.sliceWithCount(leftCount, rightCount);
    }

    public List<? extends Signal> getAllShapes(String docId, int page, int left, int right) {
        checkFileStatus();
        // Each call builds a new list from the selector's result, so callers may modify what they
        // receive.
        List<Signal> result = new LinkedList<>();
        List<? extends Signal> slice = mShapeSignalSelector.getAllShapes(docId, page, left, right);
        result.addAll(slice);
        return result;
    }

    public List<? extends Signal> getIframeCloseSignals(int left, int right) {
        checkFileStatus();
        List<Signal> result = new LinkedList<>();
        List<? extends Signal> signals = mBroadCastIframeSignalSelector.getIframeCloseSignals(left, right);
        result.addAll(signals);
        return result;
    }

    public List<? extends Signal> getPseudoIframeSignals(int left, int right){
        checkFileStatus();
        List<Signal> result = new LinkedList<>();
        List<? extends Signal> signals = mPseudoIframeSignalSelector.slice(left, right);
        result.addAll(signals);
        return result;
    }

    public List<? extends Signal> getAllDocs(int offset) {
        checkFileStatus();
        List<Signal> result = new LinkedList<>();
        List<? extends Signal> allDocs = mDocSignalSelector.getAllDocs(offset);
        result.addAll(allDocs);
        return result;
    }

    public Signal getCurrentDoc(int offset) {
        checkFileStatus();
        return mDocSignalSelector.getCurrentDoc(offset);
    }

    private void checkFileStatus() {
        if (!isOpen) {
            throw new IllegalStateException("信令文件还未打开");
        }
    }

    /**
     * Forwarded to the message selector only; it takes no open-state check.
     */
    public void setTaOnly(boolean taOnly) {
        mMessageSignalSelector.setTaOnly(taOnly);
    }

    /**
     * Like getCountMessage, this bypasses checkFileStatus and returns the message selector's slice
     * directly, without a new list.
     */
    public List<? extends Signal> getCountMessagePosition(int left, int right) {
        return mMessageSignalSelector.slice(left, right);
    }
}
