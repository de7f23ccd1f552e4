/*
 * Replays recorded signals from a SignalFile as if a server were pushing them. The public request
 * methods run on the caller's thread and only enqueue Message objects. A single worker thread
 * opens the file, sends the leading signals, then takes messages one at a time and answers each
 * through the OnSignalListener, so listener callbacks run on that worker. Seeks, position updates
 * and speed changes share the offset, speedUp and isFirstUpdatePosition fields, which only the
 * worker writes. release interrupts the worker, which leaves its loop and closes the file.
 */
package com.zenberix.sae;

import com.zenberix.sae.file.SignalFile;
import com.zenberix.sae.signal.Signal;
import com.zenberix.wzzbvideoplayer.bean.PBPlayType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class MockServer {

    private SAEngine.OnSignalListener mSignalListener;

    /**
     * The queue is unbounded, so offer never blocks and messages are handled in the order they
     * arrive.
     */
    private LinkedBlockingDeque<Message> mMessageQueue = new LinkedBlockingDeque<>();

    private InnerThread mThread;
    private SignalFile mFile;

    /**
     * Current replay position, moved by seeks and by accepted position updates.
     */
    private int offset;
    private float speedUp = 1f;

    /**
     * Stays true until the first seek or the first non-zero position update. That first update
     * only reloads the message list instead of replaying a window.
     */
    private boolean isFirstUpdatePosition = true;

    public MockServer(SignalFile file) {
        mFile = file;
    }

    public void start() {
        // Interrupts any previous worker before starting a new one.
        if (mThread != null && !mThread.isInterrupted()) {
            mThread.interrupt();
        }
        mThread = new InnerThread();
        mThread.start();
    }

    public void setOnSignalListener(SAEngine.OnSignalListener listener) {
        mSignalListener = listener;
    }

    public void requestSeekTo(int value) {
        // Negative positions are clamped to zero; for example, -500 becomes 0.
        int offset = Math.max(0, value);
        Message message = new Message();
        message.what = InnerThread.WHAT_SEEK_TO;
        message.value = offset;
        mMessageQueue.offer(message);
    }

    public void requestSpeedUp(float value) {
        Message message = new Message();
        message.what = InnerThread.WHAT_SPEED_UP;
        // Clamps the rate to the range 1 to 2, so 3 becomes 2 and 0.5 becomes 1.
        message.speed = Math.max(1f, Math.min(value, 2f));
        mMessageQueue.offer(message);
    }

    public void requestUpdatePosition(int value) {
        int offset = Math.max(0, value);
        Message message = new Message();
        message.what = InnerThread.WHAT_UPDATE_POSITION;
        message.value = offset;
        mMessageQueue.offer(message);
    }

    public void requestDocShapes(String docId, int page) {
        Message message = new Message();
        message.what = InnerThread.WHAT_DOC_SHAPES;
        message.docId = docId;
        message.value = page;
        mMessageQueue.offer(message);
    }

    public void requestAllMessages() {
        Message message = new Message();
        message.what = InnerThread.WHAT_ALL_MESSAGES;
        mMessageQueue.offer(message);
    }

    public void setTaOnly(boolean isTaOnly) {
        Message message = new Message();
        message.what = InnerThread.WHAT_TA_ONLY_MESSAGES;
        // The flag is carried in value as 1 or 0, because Message has no boolean field.
        message.value = isTaOnly ? 1 : 0;
        mMessageQueue.offer(message);
    }

    public void release() {
        // The interrupt wakes the worker blocked in take; the worker then leaves its loop and
        // closes the file.
        mThread.interrupt();
        SAELogger.log("release");
    }
    
    /**
     * Listener exceptions are caught and printed, so a failing callback does not end the worker
     * thread.
     */
    private void onResponseSignals(List<? extends Signal> signals) {
        try {
            if (mSignalListener != null) {
                mSignalListener.onSignalRecv(null, signals);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Delivers message-list signals through onSignalMsgRecv instead of onSignalRecv. The engine
     * argument is null here; SAEngine fills it in.
     */
    private void onResponseMsgSignals(List<? extends Signal> signals) {
        try {
            if (mSignalListener != null) {
                mSignalListener.onSignalMsgRecv(null, signals);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 从信令文件读取数据并按请求回放信令的工作线程
    private class InnerThread extends Thread {
        private static final int WHAT_SPEED_UP = 1;
        private static final int WHAT_SEEK_TO = 2;
        private static final int WHAT_DOC_SHAPES = 3;
        private static final int WHAT_UPDATE_POSITION = 5;
        private static final int WHAT_ALL_MESSAGES = 6;
        private static final int WHAT_TA_ONLY_MESSAGES = 7;

        /**
         * One-element list holding a mock_clear_cache signal, which is sent first on every seek.
         * The signal is built with the value offset has when the worker is constructed.
         */
        private List<Signal> mockClearMessage;

        public InnerThread() {
            prepareMockClear();
        }

        private void prepareMockClear() {
            String mediaText = "{\"message_type\":\"mock_clear_cache\"}";
            Signal mockClearMessageSignal = new Signal(mediaText, offset, "mock_clear_cache");
            mockClearMessage = new ArrayList<>();
            mockClearMessage.add(mockClearMessageSignal);
        }

        @Override
        public void run() {
            try {
                mFile.open();
                SAELogger.log("SignalFile has been open");
                // Sends the signals in the range -1 to 0 once at startup, before any request is
                // handled.
                List<? extends Signal> negetiveSignals = mFile.getAllSignals(-1, 0, true);
                onResponseSignals(negetiveSignals);
                offset = 0;
                int limit = offset;

                while (!interrupted()) {
                    try {
                        Message message;

                        // take blocks until a message arrives and never returns null, so this loop
                        // ends only when an InterruptedException is thrown.
                        while ((message = mMessageQueue.take()) != null) {
                            switch (message.what) {
                                
                                // Only logs the end of the last window; no signals are sent.
                                case WHAT_ALL_MESSAGES:
                                    SAELogger.log("get all messages " + limit);
                                    break;
                                case WHAT_TA_ONLY_MESSAGES:
                                    // Switches the file's filter, then resends the message list,
                                    // with a count of 100, for the current offset.
                                    mFile.setTaOnly(message.value == 1);
                                    onResponseMsgSignals(mFile.getCountMessage(offset, 100));
                                    break;
                                
                                case WHAT_SPEED_UP:
                                    SAELogger.log("speedUp " + message.speed);
                                    speedUp = message.speed;
                                    break;
                                case WHAT_SEEK_TO:
                                    SAELogger.log("seekTo " + message.value);
                                    // Moves the replay. Three sends follow in order: the clear
                                    // signal, the signals from -1 to the new offset, and the
                                    // 100-message list.
                                    offset = message.value;
                                    // A seek refreshes the messages itself.
                                    isFirstUpdatePosition = false;
                                    onResponseSignals(mockClearMessage);
                                    onResponseSignals(mFile.getAllSignals(-1, offset, false));
                                    onResponseMsgSignals(mFile.getCountMessage(offset, 100));
                                    break;
                                case WHAT_DOC_SHAPES:
                                    SAELogger.log("get doc shapes docId:" + message.docId + ", page:" + message.value + ", offset:" + limit);
                                    onResponseSignals(mFile.getAllShapes(message.docId, message.value, 0, offset));
                                    break;
                                case WHAT_UPDATE_POSITION:
                                    // Drops updates that fall inside the window already replayed.
                                    // With offset 10 and speedUp 1.5, limit is 11, so an update of
                                    // 10 is skipped and an update of 11 is accepted. The continue
                                    // moves on to the next queued message.
                                    limit = (int) (offset + speedUp * 1);
                                    if (message.value < limit) {
                                        continue;
                                    }
                                    offset = message.value;
                                    // The first non-zero update only moves offset and sends the
                                    // message list; replay windows begin with the next accepted
                                    // update.
                                    if (isFirstUpdatePosition && offset != 0) {
                                        isFirstUpdatePosition = false;
                                        onResponseMsgSignals(mFile.getCountMessage(offset, 100));
                                        continue;
                                    }
                                    // The window runs from offset to offset plus speedUp,
                                    // truncated. For example, offset 20 at speed 2 covers 20 to
                                    // 22, so faster playback replays a wider window per update.
                                    limit = (int) (offset + speedUp * 1);
                                    SAELogger.log("update position " + message.value + " ~ " + limit);
                                    // Sends three groups in order: the signals in the window, the
                                    // message positions in the window, then the iframe-close
                                    // signals.
                                    onResponseSignals(mFile.getAllSignals(offset, limit, true));
                                    onResponseSignals(mFile.getCountMessagePosition(offset, limit));
                                    onResponseSignals(mFile.getIframeCloseSignals(offset, limit));
                                    
                                    // 伪关键帧信令需要每次播放数据时都进行请求
                                    if (mFile.getPbPlayType() == PBPlayType.PSEUDO) {
                                        onResponseSignals(mFile.getPseudoIframeSignals(offset, limit));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt, from release or from a restart through start, ends the
                        // worker.
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                SAELogger.log("SignalFile open Failed.");
            } finally {
                // This also runs when open fails, so the file is closed on every exit path.
                mFile.close();
            }
            SAELogger.log("MockServer has been destroy.");
        }
    }

    /**
     * Holds one request. what selects the case, and value carries a position, a page or a 0/1
     * flag.
     */
    private static final class Message {
        float speed;
        int value;
        int value2;
        float floatValue;
        String docId;
        int what;
    }

}
