/*
 * Shows camera frames in an OpenGL ES 2.0 texture view and, when a hardware encoder exists, feeds
 * the same frames to it. The view is its own renderer: onSurfaceCreated wraps an external OES
 * texture in a SurfaceTexture, each new camera frame requests a render, and onDrawFrame latches
 * that frame, draws it through CameraInputFilter (and MagicBeautyFilter while one exists) and
 * hands the drawn texture to TextureMovieEncoder. The setters mostly store state: adjustSize
 * rebuilds the quad buffers, while recording start and beauty changes take effect on the next
 * drawn frame. Drawing needs a non-zero image size from setCaptureInfo.
 */
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLTextureView extends GLTextureView implements GLTextureView.Renderer {
    private static final String TAG = CameraGLTextureView.class.getSimpleName();
    private Context context;
    private SurfaceTexture surfaceTexture;
    /**
     * OES texture name, -1 until created. It survives onSurfaceDestroyed, so onSurfaceChanged can
     * wrap it in a new SurfaceTexture.
     */
    private int textureId = -1;
    private int imageWidth;
    private int imageHeight;
    private boolean surfaceCreated = false;
    private int surfaceWidth;
    private int surfaceHeight;
    private TextureMovieEncoder videoEncoder;
    private boolean recordingEnabled = false;
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    /**
     * Starts at -1. onSurfaceCreated replaces it with OFF or RESUMED when an encoder exists, and
     * the switches in onDrawFrame throw for any value outside the three constants.
     */
    private int recordingStatus = -1;
    private int rotation;
    private int beautyLevel = 0;
    /**
     * Set by setBeautyLevel and setCaptureInfo and cleared by checkBeautyLevel, so filter creation
     * or destruction runs once per change, inside a draw.
     */
    private boolean beautyLevelChanged = false;
    private MagicBeautyFilter beautyFilter;
    protected ScaleType scaleType = ScaleType.CENTER_INSIDE;

    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener;
    private CameraInputFilter cameraInputFilter;
    /**
     * Becomes true on the first frame available from the SurfaceTexture and false again in
     * onSurfaceDestroyed. Until then onDrawFrame does not pass the transform matrix to the filter.
     */
    private boolean renderRequested = false;
    private boolean isCropMode = false;
    /**
     * Quad vertex and texture coordinates, rewritten in place by adjustSize. Both are direct,
     * native-order buffers of 4 bytes per float, as GL attribute pointers require.
     */
    protected final FloatBuffer glCubeBuffer;
    protected final FloatBuffer glTextureBuffer;
    private int bitrate;
    private boolean isFront;

    public CameraGLTextureView(Context context) {
        this(context, null);
    }

    public CameraGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glCubeBuffer.put(TextureRotationUtil.CUBE).position(0);
        glTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        this.context = context;
        this.setEGLContextClientVersion(2);
        this.setRenderer(this);
        // render only when requested
        this.setRenderMode(0);
        // Runs when the camera delivers a frame: it asks for a render and records that real frames
        // have arrived.
        onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                requestRender();
                renderRequested = true;
            }
        };
        // The encoder exists only when hardware encoding is supported, and every encoder call in
        // this class is guarded by a null check.
        if (videoEncoder == null && LivePlayer.sSupportHardwareCodec) {
            videoEncoder = new TextureMovieEncoder(context);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AVLogger.d(TAG, "onSurfaceCreated");
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        if (videoEncoder != null) {
            // If the encoder was still recording when the GL surface was recreated, RESUMED makes
            // onDrawFrame give it the new EGL context instead of starting again.
            recordingEnabled = videoEncoder.isRecording();
            if (recordingEnabled) {
                recordingStatus = RECORDING_RESUMED;
            } else {
                recordingStatus = RECORDING_OFF;
            }
        }
        if (cameraInputFilter == null) {
            cameraInputFilter = new CameraInputFilter();
        }
        // init runs on each surface creation, while the filter object itself is reused. The stored
        // image size is reapplied only when both dimensions are known.
        cameraInputFilter.init();
        if (imageWidth != 0 && imageHeight != 0) {
            cameraInputFilter.onInputSizeChanged(imageWidth,imageHeight);
        }
        // The texture is created only once. If creation returns -1, no SurfaceTexture exists and
        // onDrawFrame draws nothing.
        if (textureId == -1) {
            textureId = OpenGlUtils.getExternalOESTextureID();
            if (textureId != -1) {
                surfaceTexture = new SurfaceTexture(textureId);
                surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
            }
        }
        surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        AVLogger.d(TAG, "onSurfaceChanged, width=" + width + ",height=" + height);
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // Rotation 90 or 270 counts as landscape. A front camera in landscape flips horizontally
        // only, and every other case flips vertically only: rotation 270 with isFront gives (true,
        // false), and rotation 0 with isFront gives (false, true).
        boolean landscape = rotation == 90 || rotation == 270;
        boolean flipHorizontal = landscape && isFront;
        boolean flipVertical = !landscape || !isFront;
        adjustSize(rotation, flipHorizontal, flipVertical);
        // After onSurfaceDestroyed has released the SurfaceTexture, the kept texture is wrapped
        // again here, because onSurfaceCreated skips that step once textureId is set.
        if (textureId != -1 && surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
        }
        surfaceCreated = true;
        onFilterChanged();
    }

    /**
     * Reports whether a camera frame has reached the view since creation or since the last surface
     * destruction.
     */
    public boolean getRenderRequested() {
        return renderRequested;
    }
    /**
     * Clears the screen and latches the newest camera image. It returns false without drawing when
     * there is no SurfaceTexture, no image size or no created surface. Otherwise it advances the
     * recording state, applies any pending beauty change, draws, passes the result to the encoder
     * and returns true.
     */
    @Override
    public boolean onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (surfaceTexture == null) {
            return false;
        }
        if (videoEncoder != null) {
            // While recording with the hardware filter, waitEncoder is called before
            // updateTexImage replaces the texture contents.
            if (videoEncoder.isRecording() && LivePlayer.sSupportHardwareFilter) {
                videoEncoder.waitEncoder();
            }
        }
        // A RuntimeException from updateTexImage is only logged, and drawing continues with the
        // texture's current content.
        try{
            surfaceTexture.updateTexImage();
        } catch (RuntimeException ce) {
            AVLogger.d("RuntimeException", "RuntimeException");
        }

        if (imageWidth == 0 || imageHeight == 0) {
            return false;
        }

        if(!surfaceCreated){
            return false;
        }
        // recordingEnabled is the requested state and recordingStatus the applied one. Starting
        // happens inside a draw, so eglGetCurrentContext returns this view's context for sharing
        // when the hardware filter is used; otherwise the config gets null. Example: after
        // changeRecordingState(true) with status OFF, the next frame starts recording and sets ON.
        if (videoEncoder != null) {
            if (recordingEnabled) {
                switch (recordingStatus) {
                    case RECORDING_OFF:
                        videoEncoder.setPreviewSize(imageWidth, imageHeight);
                        videoEncoder.adjustSizeEncoder(rotation, isFront, true);
                        if (LivePlayer.sSupportHardwareFilter) {
                            videoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(imageWidth, imageHeight, bitrate, rotation,
                                    EGL14.eglGetCurrentContext()));
                        } else {
                            videoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(imageWidth, imageHeight, bitrate, rotation, null));
                        }

                        recordingStatus = RECORDING_ON;
                        break;
                    // The encoder kept recording across surface recreation, so it only needs the
                    // new shared context.
                    case RECORDING_RESUMED:
                        if(LivePlayer.sSupportHardwareFilter){
                            videoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                        }
                        recordingStatus = RECORDING_ON;
                        break;
                    case RECORDING_ON:
                        break;
                    default:
                        throw new RuntimeException("unknown status " + recordingStatus);
                }
            } else {
                // Stops the encoder when recording is disabled but a started or resumed status
                // remains.
                switch (recordingStatus) {
                    case RECORDING_ON:
                    case RECORDING_RESUMED:
                        videoEncoder.stopRecording();
                        recordingStatus = RECORDING_OFF;
                        break;
                    case RECORDING_OFF:
                        break;
                    default:
                        throw new RuntimeException("unknown status " + recordingStatus);
                }
            }
        }
        checkBeautyLevel();
        float[] mtx = new float[16];
        surfaceTexture.getTransformMatrix(mtx);
        // The SurfaceTexture's transform reaches the filter only once a real frame has arrived.
        if(renderRequested){
            cameraInputFilter.setTextureTransformMatrix(mtx);
        }
        // Local copy. With a beauty filter, the camera filter draws into its framebuffer and the
        // returned texture feeds the beauty filter, so the encoder receives the filtered texture.
        // Without one, the OES texture is drawn directly and that same id goes to the encoder.
        int textureId = this.textureId;
        if (beautyFilter == null) {
            cameraInputFilter.onDrawFrame(textureId, glCubeBuffer, glTextureBuffer);
        }else{
            textureId = cameraInputFilter.onDrawToTexture(textureId);
            beautyFilter.onDrawFrame(textureId, glCubeBuffer, glTextureBuffer);
        }
        if (videoEncoder != null) {
            videoEncoder.setTextureId(textureId);
            videoEncoder.frameAvailable(surfaceTexture);
        }
        return true;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }


    /**
     * Stores the capture parameters and rebuilds the quad at once. Unlike setBeautyLevel, it
     * records a beauty change without checking the hardware-filter flag; the filter itself changes
     * on the next drawn frame.
     */
    public void setCaptureInfo(int imageWidth, int imageHeight, int bitrate, int rotation, boolean isFront, int beautyLevel) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.rotation = rotation;
        this.bitrate = bitrate;
        this.isFront = isFront;
        if (this.beautyLevel != beautyLevel) {
            this.beautyLevel = beautyLevel;
            beautyLevelChanged = true;
        }
        if (cameraInputFilter != null) {
            cameraInputFilter.onInputSizeChanged(imageWidth,imageHeight);
        }
        boolean landscape = rotation == 90 || rotation == 270;
        boolean flipHorizontal = landscape && isFront;
        boolean flipVertical = !landscape || !isFront;
        adjustSize(rotation, flipHorizontal, flipVertical);
    }

    /**
     * setCropMode maps 0, 1 and 2 to CENTER_INSIDE, CENTER_CROP and DOUBLE_CROP. FIT_XY is reached
     * only by assigning the protected field.
     */
    public static enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP,
        FIT_XY,
        DOUBLE_CROP
    }

    /**
     * Scales the image by ratioMax, the larger of the two surface/image ratios, so that it covers
     * the surface. It then divides the scaled size by the surface size to get ratioWidth and
     * ratioHeight, each about 1 or more. Example: a 1080x1080 surface and a 1280x720 image give
     * ratios 0.84375 and 1.5, ratioMax 1.5, a scaled size of 1920x1080, ratioWidth 1.778 and
     * ratioHeight 1. With image size 0, these float divisions produce non-finite values instead of
     * throwing.
     */
    public void adjustSize(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] textureCords = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
        float[] cube = TextureRotationUtil.CUBE;
        float ratio1 = (float) surfaceWidth / imageWidth;
        float ratio2 = (float) surfaceHeight / imageHeight;
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);
        float ratioWidth = imageWidthNew / (float) surfaceWidth;
        float ratioHeight = imageHeightNew / (float) surfaceHeight;
        // Even cube entries are divided by ratioHeight and odd entries by ratioWidth. In the
        // example, the odd entries shrink by 1.778 and the even ones stay unchanged.
        if (scaleType == ScaleType.CENTER_INSIDE) {
            cube = new float[]{
                    TextureRotationUtil.CUBE[0] / ratioHeight, TextureRotationUtil.CUBE[1] / ratioWidth,
                    TextureRotationUtil.CUBE[2] / ratioHeight, TextureRotationUtil.CUBE[3] / ratioWidth,
                    TextureRotationUtil.CUBE[4] / ratioHeight, TextureRotationUtil.CUBE[5] / ratioWidth,
                    TextureRotationUtil.CUBE[6] / ratioHeight, TextureRotationUtil.CUBE[7] / ratioWidth,
            };
        } else if (scaleType == ScaleType.FIT_XY) {
            // FIT_XY keeps the full cube and texture coordinates
        } else if (scaleType == ScaleType.CENTER_CROP) {
            // Trims each side of the texture by (1 - 1/ratio)/2. In the example, distHorizontal =
            // (1 - 0.5625)/2 = 0.21875 for odd entries and distVertical = 0 for even ones, so odd
            // coordinates become 0.21875 or 0.78125.
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    addDistance(textureCords[0], distVertical), addDistance(textureCords[1], distHorizontal),
                    addDistance(textureCords[2], distVertical), addDistance(textureCords[3], distHorizontal),
                    addDistance(textureCords[4], distVertical), addDistance(textureCords[5], distHorizontal),
                    addDistance(textureCords[6], distVertical), addDistance(textureCords[7], distHorizontal),
            };
        } else if (scaleType == ScaleType.DOUBLE_CROP) {
            // Combines the CENTER_INSIDE cube shrink with the CENTER_CROP texture trim.
            cube = new float[]{
                    TextureRotationUtil.CUBE[0] / ratioHeight, TextureRotationUtil.CUBE[1] / ratioWidth,
                    TextureRotationUtil.CUBE[2] / ratioHeight, TextureRotationUtil.CUBE[3] / ratioWidth,
                    TextureRotationUtil.CUBE[4] / ratioHeight, TextureRotationUtil.CUBE[5] / ratioWidth,
                    TextureRotationUtil.CUBE[6] / ratioHeight, TextureRotationUtil.CUBE[7] / ratioWidth,
            };
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    addDistance(textureCords[0], distVertical), addDistance(textureCords[1], distHorizontal),
                    addDistance(textureCords[2], distVertical), addDistance(textureCords[3], distHorizontal),
                    addDistance(textureCords[4], distVertical), addDistance(textureCords[5], distHorizontal),
                    addDistance(textureCords[6], distVertical), addDistance(textureCords[7], distHorizontal),
            };
        }
        // clear resets position and limit before the new coordinates are written, and position(0)
        // leaves each buffer ready to be read from the start.
        glCubeBuffer.clear();
        glCubeBuffer.put(cube).position(0);
        glTextureBuffer.clear();
        glTextureBuffer.put(textureCords).position(0);
    }

    /**
     * Treats 0.0 as the low edge and any other value as the high edge: 0 becomes distance and
     * anything else becomes 1 - distance, so an input between 0 and 1 is moved to the high edge.
     */
    private float addDistance(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    /**
     * Applies a recorded beauty change from inside a draw. It creates and inits the filter when
     * the level is above 0 and none exists, destroys it at 0, and otherwise only updates its
     * level. It then passes the level to the encoder and resizes the filters through
     * onFilterChanged. A negative level neither creates nor destroys the filter.
     */
    private void checkBeautyLevel() {
        if (!beautyLevelChanged) {
            return;
        }
        AVLogger.i(TAG, "checkBeautyLevel:" + beautyLevel + ", beautyLevelChanged:" + beautyLevelChanged);
        if (beautyLevel > 0 && beautyFilter == null) {
            beautyFilter = new MagicBeautyFilter(context);
            beautyFilter.init();
        } else if (beautyLevel == 0) {
            if (beautyFilter != null) {
                beautyFilter.destroy();
                beautyFilter = null;
            }
        }
        if (beautyFilter != null) {
            beautyFilter.setBeautyLevel(beautyLevel);
        }
        if (videoEncoder != null) {
            videoEncoder.setBeautyLevel(beautyLevel);
        }
        onFilterChanged();
        beautyLevelChanged = false;
    }

    /**
     * Only records the level. The call is ignored entirely when the hardware filter is
     * unsupported, and an unchanged value sets no flag.
     */
    public void setBeautyLevel(int beautyLevel) {
        AVLogger.d(TAG, "setBeautyLevel:" + beautyLevel + "currentBeautyLevel:" + this.beautyLevel);
        if(!LivePlayer.sSupportHardwareFilter){
            return;
        }
        if (this.beautyLevel != beautyLevel) {
            this.beautyLevel = beautyLevel;
            beautyLevelChanged = true;
        }
    }

    /**
     * Stopping takes effect at once. Starting is deferred to the next onDrawFrame, where the
     * current EGL context can be shared with the encoder.
     */
    public void changeRecordingState(boolean isRecording) {
        AVLogger.d(TAG, "changeRecordingState : " + isRecording + ", recordingStatus : " + recordingStatus);
        recordingEnabled = isRecording;
        if (!isRecording) {
            if (recordingStatus == RECORDING_ON || recordingStatus == RECORDING_RESUMED) {
                if (videoEncoder != null) {
                    videoEncoder.stopRecording();
                }
                recordingStatus = RECORDING_OFF;
            }
        }
    }

    /**
     * With a beauty filter, the camera filter gets a framebuffer of the image size to render into.
     * Without one, its framebuffers are destroyed and it draws directly in onDrawFrame.
     */
    protected void onFilterChanged() {
        if (beautyFilter != null) {
            beautyFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
            beautyFilter.onInputSizeChanged(imageWidth,imageHeight);
        }

        if (cameraInputFilter != null) {
            cameraInputFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
            if (beautyFilter != null) {
                cameraInputFilter.initCameraFrameBuffer(imageWidth, imageHeight);
            } else {
                cameraInputFilter.destroyFrameBuffers();
            }
        }
    }
    /**
     * Turns beauty off through the normal change path so that the filter is destroyed, and clears
     * both flags so that onDrawFrame returns early. It releases the SurfaceTexture on API 14 and
     * later; textureId is kept so onSurfaceChanged can wrap it again.
     */
    @Override
    public void onSurfaceDestroyed() {
        if (beautyLevel > 0) {
            setBeautyLevel(0);
            checkBeautyLevel();
        }
        renderRequested = false;
        surfaceCreated = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    public TextureMovieEncoder getVideoEncoder(){
        return videoEncoder;
    }

    /**
     * Values other than 0, 1 and 2 leave scaleType unchanged but are still passed to the encoder.
     * The new type is used at the next adjustSize call from setCaptureInfo or onSurfaceChanged;
     * the current buffers are not rebuilt here.
     */
    public void setCropMode(int cropMode) {
        switch (cropMode) {
            case 0:
                scaleType = ScaleType.CENTER_INSIDE;
                break;
            case 1:
                scaleType = ScaleType.CENTER_CROP;
                break;
            case 2:
                scaleType = ScaleType.DOUBLE_CROP;
                break;
        }
        if(videoEncoder != null) {
            videoEncoder.setCropMode(cropMode);
        }
    }
}
