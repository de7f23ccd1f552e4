/*
 * Captures microphone audio as 48 kHz mono 16-bit PCM on a background thread and passes raw byte
 * buffers to a StartTalkCallBack. startRecord sizes the buffer, builds the recorder and then
 * starts the thread. The thread loops while the volatile flag is set, reading one minimum-size
 * buffer at most every 50 ms. stopRecord clears the flag, waits for the thread to end and only
 * then releases the recorder.
 */
package com.baijiahulian.live.ui.startalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 实时音频
 */
public class AudioRecordUnit {
    /**
     * Starts at -1 so the first elapsed-time check always passes and the first read happens at
     * once.
     */
    private long time = -1;
    /**
     * 录音
     */
    private AudioRecord mAudioRecord;    //录音类
    /**
     * Bytes per read. At 2 bytes per mono sample and 48000 samples per second, N bytes hold N/96
     * ms of audio; for example, 3840 bytes hold 40 ms.
     */
    private Integer mRecordBufferSize;
    private volatile boolean mWhetherRecord;
    private AudioRecordUnit.AudioRecordThread recordThread;

    private void initMinBufferSize() {
        mRecordBufferSize = AudioRecord.getMinBufferSize(48000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    private void initAudioRecord() {
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    48000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mRecordBufferSize);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buffer size must be set before the recorder is built, because the constructor takes it.
     * If construction fails, the field is not assigned, and the thread's startRecording call falls
     * into its catch block.
     */
    public void startRecord(StartTalkCallBack callBack) {
        initMinBufferSize();
        initAudioRecord();
        recordThread = new AudioRecordUnit.AudioRecordThread(callBack);
        mWhetherRecord = true;
        recordThread.start();
    }

    public void stopRecord() {
        // Clearing the flag first lets the loop end. Joining before release keeps the thread's
        // final stop() off a released or nulled recorder. On a unit that never started, both
        // checks skip and nothing happens.
        mWhetherRecord = false;

        if (recordThread != null) {
            recordThread.stopThread();
            recordThread = null;
        }

        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    private class AudioRecordThread extends Thread {
        private StartTalkCallBack callBack;

        public AudioRecordThread(StartTalkCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void run() {
            try {
                mAudioRecord.startRecording();

                while (mWhetherRecord) {
                    //每50毫秒返回一次音频数据
                    if ((System.currentTimeMillis() - time) > 50L) {
                        time = System.currentTimeMillis();

                        byte[] buffer = new byte[mRecordBufferSize];
                        mAudioRecord.read(buffer, 0, buffer.length);

                        if (callBack != null) {
                            callBack.inputByte(buffer);
                        }
                    }
                }

                mAudioRecord.stop();
            } catch (Exception e) {
                // Any failure still delivers one zero-filled buffer, which the bar renderer draws
                // as silence.
                byte[] buffer = new byte[mRecordBufferSize];
                if (callBack != null) {
                    callBack.inputByte(buffer);
                }
                e.printStackTrace();
            }
        }

        public void stopThread() {
            while (isAlive()) {
                try {
                    join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
