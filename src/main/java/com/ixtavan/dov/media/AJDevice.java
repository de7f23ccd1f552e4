/*
 * Plays decoded PCM audio through an Android AudioTrack in streaming mode. open maps the channel
 * count and sample-format code onto AudioTrack constants, bounds the buffer size and builds the
 * track. start sets the play state and begins playback, write pushes bytes only while in that
 * state, and stop and close halt and release the track. Results come back as S_OK or S_FAIL rather
 * than as exceptions.
 */
package com.ixtavan.dov.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AJDevice {
	protected AJDeviceParam mParam;
	protected static final int PLAY = 1;
	protected static final int STOP = 0;
	protected static final int MS_UNIT = 1000;
	protected static final int MAX_LATENCY_MS = 5000;
	protected int mState;
	protected int mTrackBufferSize;
	protected int mTrackBufferSizeMs;

	protected long mNativeHandle;
	protected AudioTrack mAudioTrack;
	protected AudioManager mAudioManager;
	protected int mAudioFormat;

	static final int S_OK = 0;
	static final int S_FAIL = -1;

	/**
	 * Sample-format codes carried in the param's fmt field; open accepts only the 8-bit, 16-bit
	 * and float codes, so 24-bit and 32-bit fail there.
	 */
	static final int AUDIO_S8SYS  = 0x00;
	static final int AUDIO_S16SYS = 0x01;
	static final int AUDIO_S24SYS = 0x02;
	static final int AUDIO_S32SYS = 0x03;
	static final int AUDIO_FLTSYS = 0x04;

	static final String TAG = "ffplayer";

	public int open(long nativeHandle, AJDeviceParam param) {
		mParam = param;
		// The stream's maximum volume is written back into the caller's param object, and only
		// when the audio service is available.
		mAudioManager = (AudioManager)mParam.context.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mParam.maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		// Only mono and stereo are supported; any other channel count fails before a track is
		// built.
		if (mParam.channels == 1) {
			mParam.channelsLayout = AudioFormat.CHANNEL_OUT_MONO;
		} else if (mParam.channels == 2) {
			mParam.channelsLayout = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			return S_FAIL;
		}

		if (param.fmt == AUDIO_S8SYS) {
			mAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else if (param.fmt == AUDIO_S16SYS) {
			mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else if (param.fmt == AUDIO_FLTSYS) {
			mAudioFormat = AudioFormat.ENCODING_PCM_FLOAT;
		} else {
			return S_FAIL;
		}

		int minBufSize = AudioTrack.getMinBufferSize(mParam.rate, mParam.channelsLayout, mAudioFormat);
		Log.i(TAG, "minBufSize:" + minBufSize);
		// A non-positive minimum, which AudioTrack.getMinBufferSize returns on error, is replaced
		// by 100 KiB. Larger values are capped at 200 KiB.
		if (minBufSize <= 0) {
			minBufSize = 100 * 1024;
		} else if (minBufSize > 200 * 1024) {
			minBufSize = 200 * 1024;
		}

		mTrackBufferSize   = minBufSize;
		// The division runs left to right, so frames are truncated first; 16-bit stereo at 44100
		// Hz with 17640 bytes gives 17640/4 = 4410 frames, then 4410*1000/44100 = 100 ms. The 200
		// KiB cap keeps the product at most 204,800,000, within int range.
		mTrackBufferSizeMs = minBufSize / getPcmFrameSize(mAudioFormat, mParam.channels) * MS_UNIT / mParam.rate;

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mParam.rate, mParam.channelsLayout, mAudioFormat, minBufSize, AudioTrack.MODE_STREAM);
		if (mAudioTrack == null) {
			return S_FAIL;
		}

		// The buffer size actually used is reported back to the caller through the param object.
		param.minBufferSize = minBufSize;
		return S_OK;
	}

	public int start() {
		// The play state is set before the track check, so write's state test depends on start
		// having run.
		mState = PLAY;

		if (mAudioTrack == null) {
			return S_FAIL;
		}

		try {
			mAudioTrack.play();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return S_OK;
	}

	public void stop() {
		if (mAudioTrack == null) {
			return;
		}

		try {
			mAudioTrack.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (mAudioTrack == null) {
			return;
		}

		try {
			mAudioTrack.release();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int write(byte[] rawData, int offsetInBytes, int sizeInBytes, int holdUs) {
		// Null or empty arrays and any write before start are refused; the offset and size go
		// straight to AudioTrack.write.
		if (rawData == null || rawData.length == 0 || mState != PLAY) {
			return S_FAIL;
		}

		try {
			int writeBytes = mAudioTrack.write(rawData, offsetInBytes, sizeInBytes);

			// A short write reports S_FAIL. An exception is logged and also reports S_FAIL.
			if (mState == PLAY && writeBytes != sizeInBytes) {
				return S_FAIL;
			}

		} catch (Throwable e) {
			e.printStackTrace();
			return S_FAIL;
		}

		return S_OK;
	}

	/**
	 * Bytes per frame: 2 for 16-bit, 4 for float, otherwise 1 (8-bit), times the channel count, so
	 * float stereo gives 8.
	 */
	private int getPcmFrameSize(int audioFormat, int channels) {
		int frameSize = 1;
		if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
			frameSize = 2;
		} else if (audioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
			frameSize = 4;
		}

		return channels * frameSize;
	}

	public int getEOSDelayMs() {
		return 0;
	}

	public int getLatency() {
		return 0;
	}
}
