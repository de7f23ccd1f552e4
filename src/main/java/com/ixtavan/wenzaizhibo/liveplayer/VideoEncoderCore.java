/*
 * Encodes video to H.264 with MediaCodec, fed either through an input Surface or through
 * encodeFrame. encodeFrame converts raw frames to I420, and to a semi-planar layout when the codec
 * needs one. drainEncoder pulls encoded buffers and passes each one, with a millisecond timestamp,
 * a frame type and the rotation, to a static callback shared by every instance. Expected order:
 * construct, check isInitialized, interleave encodeFrame and drainEncoder(false), call
 * drainEncoder(true) to finish, then release. The constructor catches IllegalStateException
 * (MediaCodec.CodecException is a subclass), so a failed setup leaves isInitialized false instead
 * of throwing.
 */
package com.ixtavan.wenzaizhibo.liveplayer;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class wraps up the core components used for H.264 video encoding, either from an
 * input surface or from raw frames passed to encodeFrame().
 * <p/>
 * Encoded output is handed to the frame-encode-complete callback from drainEncoder().
 */
@TargetApi(18)
public class VideoEncoderCore {

    private static final String TAG = "VideoEncoderCore";
    private static final boolean VERBOSE = false;

    // parameters for the encoder
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC; // H.264 Advanced Video Coding
    private static final int FRAME_RATE = 15;               // 15fps
    private static final int IFRAME_INTERVAL = 1;           // 1 seconds between I-frames
    /**
     * Zero timeout makes dequeueInputBuffer return at once with a negative index when no input
     * buffer is free.
     */
    private static final int DEQUEUE_TIMEOUT = 0;

    private static final int VIDEO_ControlRateVariable = 1;
    private static final int VIDEO_ControlRateConstant = 2;
    private static final int COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;


    // frame types reported to the callback
    private static final int FRAME_TYPE_UNKNOWN = 0;
    /**
     * These values are passed unchanged as the frameType argument of the callback.
     */
    private static final int FRAME_TYPE_METAINFO = 1;
    private static final int FRAME_TYPE_KEY = 2;
    private static final int FRAME_TYPE_SLICE = 3;
    /**
     * Holds the rotated I420 frame; mCurrentFrame receives the semi-planar conversion. Both get
     * the same frameSize, so their lengths always match.
     */
    private byte[] mI420Buffer;
    private byte[] mCurrentFrame;
    /**
     * Static, so setting a callback replaces it for every encoder instance, including ones already
     * running.
     */
    private static VideoCapturerAndroid.OnFrameEncodeCompleteCallback mOnFrameEncodeCompleteCallback;

    private int mEncoderColorFormat;
    /**
     * Order is the preference order: findSupportedColorFormat returns the first entry here that
     * the codec also lists.
     */
    private static final int[] supportedColorList = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,
            COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m
    };

    public static void setOnFrameEncodeCompleteCallback(
            VideoCapturerAndroid.OnFrameEncodeCompleteCallback callback) {
        mOnFrameEncodeCompleteCallback = callback;
    }

    private boolean mInitialized;

    private int mWidth;
    private int mHeight;
    private int mRotation;
    private boolean mNeedSurface;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Configures the encoder and, if needed, prepares the input Surface.
     */
    public VideoEncoderCore(int width, int height, int bitRate, int rotation, boolean needSurface) {

        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mNeedSurface = needSurface;
        mBufferInfo = new MediaCodec.BufferInfo();

        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, VIDEO_ControlRateConstant);

            int MAX_Input_size = 0;
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_Input_size);

            try {
                mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown as IllegalStateException so the outer catch records the failure instead
                // of letting it escape.
                throw new IllegalStateException("createEncoderByType failed: " + e);
            }

            // Must come after createEncoderByType because it queries mEncoder's codec info, and
            // before configure, which consumes the format.
            mEncoderColorFormat = findSupportedColorFormat();
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncoderColorFormat);

            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            if (needSurface) {
                // MediaCodec only allows createInputSurface between configure and start.
                mInputSurface = mEncoder.createInputSurface();
            }

            mEncoder.start();
            mInitialized = true;
        } catch (IllegalStateException e) {
            AVLogger.e(TAG, "new VideoEncoderCore() error: " + e);
            mInitialized = false;
        }

        // Both buffers are allocated even when setup failed, at mWidth×mHeight with the YV12 frame
        // size.
        if (mCurrentFrame == null) {
            mCurrentFrame = new byte[CameraEnumerationAndroid.CaptureFormat.frameSize(mWidth, mHeight, ImageFormat.YV12)];
        }

        if (mI420Buffer == null) {
            mI420Buffer = new byte[CameraEnumerationAndroid.CaptureFormat.frameSize(mWidth, mHeight, ImageFormat.YV12)];
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Releases encoder resources.
     */
    public void release() {
        AVLogger.d(TAG, "releasing encoder objects");
        // The null check lets release be called twice, or after a failed setup where mEncoder was
        // never created.
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        mInitialized = false;
    }

    /**
     * Extracts all pending data from the encoder and forwards it to the callback.
     * <p/>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, EOS is sent to a surface-input encoder, and then we iterate until we see EOS
     * on the output.
     */
    public void drainEncoder(boolean endOfStream) {
        AVLogger.d(TAG, "drainEncoder(" + endOfStream + ")");

        // A surface-input encoder is signalled directly; a buffer-input encoder gets an empty
        // end-of-stream buffer, or, if none is free, is drained without waiting for EOS.
        if (endOfStream && mNeedSurface) {
            // signalEndOfInputStream may throw IllegalStateException, CodecException
            AVLogger.d(TAG, "sending EOS to encoder");
            mEncoder.signalEndOfInputStream();
        } else if (endOfStream) {
            int inputBufIndex = dequeueInputBuffer();
            if (inputBufIndex >= 0) {
                AVLogger.d(TAG, "queueing EOS buffer to encoder");
                mEncoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                // With no free input buffer, EOS is never queued, so the loop must not wait for
                // it; it drains normally and stops at the first empty poll.
                endOfStream = false;
            }
        }

        try {
            // Uses the legacy buffer array indexed by the status value; it is refetched on
            // INFO_OUTPUT_BUFFERS_CHANGED so indices stay valid.
            ByteBuffer encoderOutputBuffers[] = mEncoder.getOutputBuffers();

            while (true) {
                // Waits up to 40000 µs (40 ms) per poll.
                int encoderStatus =
                        mEncoder.dequeueOutputBuffer(mBufferInfo, 40000);

                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        // Without EOS the method returns once a poll yields nothing; with EOS it
                        // keeps polling until the END_OF_STREAM flag arrives.
                        break;      // out of while
                    } else {
                        AVLogger.d(TAG, "no output available, spinning to await EOS");
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = mEncoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = mEncoder.getOutputFormat();
                    AVLogger.d(TAG, "encoder output format changed: " + newFormat);
                } else if (encoderStatus < 0) {
                    // let's ignore it
                    AVLogger.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];

                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }

                    // Zero-size buffers, such as a bare EOS marker, skip the callback but are
                    // still released below.
                    if ((mBufferInfo.size != 0)) {
                        // adjust the ByteBuffer values to match BufferInfo
                        encodedData.position(mBufferInfo.offset);
                        // For example, offset 0 and size 1200 give position 0 and limit 1200, so
                        // the callback sees exactly the encoded bytes.
                        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                        AVLogger.d(TAG, "mBufferInfo.offset=" + mBufferInfo.offset + ",mBufferInfo.size=" + mBufferInfo.size + ",mBufferInfo.presentationTimeUs=" + mBufferInfo.presentationTimeUs);

                        boolean isConfigFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                        boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;

                        int frameType = FRAME_TYPE_SLICE;

                        // The config flag is checked first, so a buffer flagged both codec-config
                        // and key frame is reported as METAINFO.
                        if (isConfigFrame) {
                            frameType = FRAME_TYPE_METAINFO;
                            AVLogger.d(TAG, "isConfigFrame true");
                        } else if (isKeyFrame) {
                            frameType = FRAME_TYPE_KEY;
                            AVLogger.d(TAG, "isKeyFrame true");
                        }


                        if (mOnFrameEncodeCompleteCallback != null) {
                            // presentationTimeUs / 1000 yields milliseconds, e.g. 66666 µs becomes
                            // 66. The callback must finish with encodedData before returning,
                            // because the buffer goes back to the codec right after.
                            mOnFrameEncodeCompleteCallback.onFrameEncodeComplete(encodedData, mBufferInfo.presentationTimeUs / 1000, frameType, mRotation);
                        }
                        AVLogger.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer, ts=" +
                                mBufferInfo.presentationTimeUs);
                    }

                    // Every dequeued buffer is released, whatever its size, or the codec runs out
                    // of output buffers.
                    mEncoder.releaseOutputBuffer(encoderStatus, false);

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            AVLogger.w(TAG, "reached end of stream unexpectedly");
                            break;      // out of while
                        } else {
                            AVLogger.d(TAG, "end of stream reached");
                            break;      // out of while
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            // A codec IllegalStateException ends this drain without propagating to the caller.
            AVLogger.e(TAG, "drainEncoder exception: ", e);
        }
    }

    private int findSupportedColorFormat() {
        // A Surface-input encoder takes frames in COLOR_FormatSurface; only buffer input needs a
        // matching YUV layout.
        if (!mNeedSurface) {
            MediaCodecInfo.CodecCapabilities codecCapabilities;
            MediaCodecInfo codecInfo = (MediaCodecInfo) mEncoder.getCodecInfo();
            codecCapabilities = (MediaCodecInfo.CodecCapabilities) codecInfo.getCapabilitiesForType(MIME_TYPE);

            for (int colorFormat : supportedColorList) {
                // The outer loop sets priority: if the codec lists both Planar and SemiPlanar,
                // SemiPlanar wins because it comes first in supportedColorList.
                for (int codecColorForamt : codecCapabilities.colorFormats) {
                    if (codecColorForamt == colorFormat) {
                        return codecColorForamt;
                    }
                }

            }

            // Used when no listed format matches, even if the codec does not advertise it.
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        }
    }

    private int dequeueInputBuffer() {
        // Stays -2 when dequeueing throws, so callers see a negative index and treat it as no free
        // buffer.
        int inputBufIndex = -2;
        try {
            inputBufIndex = mEncoder.dequeueInputBuffer(DEQUEUE_TIMEOUT);
        } catch (IllegalStateException e) {
            AVLogger.e(TAG, "dequeueIntputBuffer failed", e);
        }
        return inputBufIndex;
    }

    /**
     * Converts the frame to the encoder's color format and queues it for encoding.
     */
    public boolean encodeFrame(byte[] data, long timestamp, int imageFormat, int rotation) {
        boolean encodeResult = true;

        // Returns false after a failed setup or after release.
        if (!mInitialized) {
            return false;
        }

        int inputBufferIndex = dequeueInputBuffer();
        if (inputBufferIndex < 0) {
            return false;
        }
        ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
        inputBuffer.clear();

        int srcWidth = mWidth;
        int srcHeight = mHeight;
        // For a 90 or 270 rotation the source dimensions are swapped: mWidth 640 and mHeight 480
        // pass 480×640 as the source size.
        if (mRotation == 90 || mRotation == 270) {
            srcWidth = mHeight;
            srcHeight = mWidth;
        }

        RTCPlayer.convertToI420(data, mI420Buffer, RTCPlayer.ImageFormatToRTCColorFormat(imageFormat), srcWidth, srcHeight, mRotation);

        // Planar encoders take the I420 buffer as is; the semi-planar family first goes through
        // convertFromI420 into mCurrentFrame.
        if (mEncoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            inputBuffer.put(mI420Buffer, 0, mI420Buffer.length);
        } else if (mEncoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar || mEncoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                || mEncoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar || mEncoderColorFormat == COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m) {
            RTCPlayer.convertFromI420(mI420Buffer, mCurrentFrame, 2, mWidth, mHeight);
            inputBuffer.put(mCurrentFrame, 0, mCurrentFrame.length);
        } else {
            AVLogger.e(TAG, "encode UNSUPPORTED color format !!!");
            return false;
        }

        try {
            // mCurrentFrame.length is also correct in the Planar branch because both buffers share
            // one size. timestamp * 1000 turns milliseconds into microseconds, mirroring the /
            // 1000 in drainEncoder.
            mEncoder.queueInputBuffer(inputBufferIndex, 0, mCurrentFrame.length, timestamp * 1000, 0);
        } catch (IllegalStateException e) {
            AVLogger.e(TAG, "encode failed", e);
            encodeResult = false;
        }

        return encodeResult;
    }
}
