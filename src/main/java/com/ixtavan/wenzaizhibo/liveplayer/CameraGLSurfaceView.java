/*
 * Renders camera preview frames to this view on the GL thread and optionally hands each frame to a
 * hardware video encoder and a one-shot snapshot worker. Camera frames land in an external OES
 * texture through a SurfaceTexture, whose frame-available callback requests a render because the
 * view only draws on demand. onDrawFrame then draws that texture through CameraInputFilter, either
 * straight to the screen or into a framebuffer for MagicBeautyFilter. Recording state, beauty
 * level and snapshot requests are set as fields from other threads and acted on at the next drawn
 * frame, so GL objects are only created or freed on the GL thread. adjustSize turns the chosen
 * scale type into vertex and texture coordinates shared by every draw.
 */
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.ixtavan.wenzaizhibo.liveplayer.listener.OnSnapshotRenderOverListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = CameraGLSurfaceView.class.getSimpleName();
    /**
     * 渲染滤镜
     */
    private CameraInputFilter cameraInputFilter;
    private MagicBeautyFilter beautyFilter;

    private Context context;
    private int imageWidth, imageHeight;

    private int surfaceWidth, surfaceHeight;
    private int rotation;
    private int bitrate;
    private TextureMovieEncoder videoEncoder;

    /**
     * surface相关
     */
    private SurfaceTexture surfaceTexture;
    /**
     * OES texture name, or -1 until onSurfaceCreated obtains one; it is kept across surface
     * recreation.
     */
    private int textureId = -1;
    private boolean surfaceCreated = false;

    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener;

    private boolean recordingEnabled = false;
    /**
     * -1 until onSurfaceCreated runs with an encoder; afterwards it is one of the three states
     * below.
     */
    private int recordingStatus = -1;
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    private int beautyLevel = 0;
    private boolean beautyLevelChanged = false;
    /**
     * Set by the first frame-available callback and cleared in surfaceDestroyed; until then the
     * camera filter is not given a transform matrix.
     */
    private boolean renderRequested = false;
    private boolean isFront;
    private boolean isSnapShot=false;
    private boolean isCropMode=false;
    protected ScaleType scaleType =ScaleType.CENTER_INSIDE;
    /**
     * Vertex and texture coordinates rewritten by adjustSize and read by every draw and filter
     * call.
     */
    protected final FloatBuffer glCubeBuffer;
    protected final FloatBuffer glTextureBuffer;
    private IntBuffer snapBuffer;
    private int snapWidth;
    private int snapHeight;
    private Bitmap snapShot;
    private int[] pixelArray;
    private OnSnapshotRenderOverListener snapShotRenderOverListener;
    public CameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Direct, native-order buffers (4 bytes per float) so GL can read them; they start as the
        // unscaled quad with no rotation until adjustSize runs.
        glCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glCubeBuffer.put(TextureRotationUtil.CUBE).position(0);
        glTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        this.context = context;
        setEGLContextClientVersion(2);

        setRenderer(this);
        // Frames are drawn only when requested, so the listener below is what drives rendering
        // while the camera runs.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                requestRender();
                renderRequested = true;
            }
        };
        // The encoder exists only when hardware encoding is supported; every encoder path below
        // checks for null.
        if (videoEncoder == null && LivePlayer.sSupportHardwareCodec) {
            videoEncoder = new TextureMovieEncoder(context);
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AVLogger.d(TAG, "onSurfaceCreated");
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);

        // If the encoder was still recording when the previous GL context was lost,
        // RECORDING_RESUMED makes onDrawFrame hand it the new context instead of starting again.
        if (videoEncoder != null) {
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
        // Filters are initialised again on each new context because GL objects of the old one no
        // longer exist.
        cameraInputFilter.init();
        if (imageWidth != 0 && imageHeight != 0) {
            cameraInputFilter.onInputSizeChanged(imageWidth, imageHeight);
        }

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

        // Flip flags: horizontal only for a front camera at 90 or 270; vertical in every other
        // case. For rotation 90 front that gives (true, false); for rotation 0 back, (false,
        // true).
        boolean flipHorizontal = rotation == 90 || rotation == 270;
        if (flipHorizontal && isFront) {
            flipHorizontal = true;
        } else {
            flipHorizontal = false;
        }

        boolean flipVertical = rotation == 90 || rotation == 270;
        if (!flipVertical || !isFront) {
            flipVertical = true;
        } else {
            flipVertical = false;
        }

        adjustSize(rotation, flipHorizontal, flipVertical);

        // surfaceDestroyed releases the SurfaceTexture but keeps textureId, so a new
        // SurfaceTexture is made here on the same texture name.
        if (textureId != -1 && surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
        }
        surfaceCreated = true;
        // The surface size changed, so filter output sizes and the camera framebuffer are
        // refreshed.
        onFilterChanged();
    }
    public void surfaceDestroyed(SurfaceHolder arg0) {
        AVLogger.d(TAG, "surfaceDestroyed");
        // The level is reset to 0 so the beauty filter is dropped. setBeautyLevel changes it only
        // when sSupportHardwareFilter is true. The filter is dropped on the GL thread, which runs
        // queued events before it lets go of the surface.
        if (beautyLevel > 0) {
            setBeautyLevel(0);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    checkBeautyLevel();
                }
            });
        }
        // renderRequested is cleared so that on the next surface the transform matrix is applied
        // again only after a new frame arrives.
        renderRequested = false;
        surfaceCreated = false;
        super.surfaceDestroyed(arg0);
        surfaceTexture.release();
        surfaceTexture = null;
    }

    public boolean getRenderRequested() {
        return renderRequested;
    }

    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // No SurfaceTexture means no camera source yet or the surface was torn down; the cleared
        // frame is shown.
        if (surfaceTexture == null) {
            return;
        }
        if (videoEncoder != null) {
            if (videoEncoder.isRecording() && LivePlayer.sSupportHardwareFilter) {
                videoEncoder.waitEncoder();
            }
        }
        try {
            // Latches the newest camera frame into textureId; an exception here is only logged and
            // drawing continues with the previous content.
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            AVLogger.d("RuntimeException","RuntimeException");
        }
        // A zero size means setCaptureInfo has not run yet, so there is nothing valid to scale or
        // encode.
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }
        if (!surfaceCreated) {
            return;
        }
        // Recording state machine: changeRecordingState only sets recordingEnabled (or stops at
        // once), and the GL thread starts the encoder here because it must pass the current EGL
        // context when frames are shared with the encoder.
        if (videoEncoder != null) {
            if (recordingEnabled) {
                switch (recordingStatus) {
                    case RECORDING_OFF:
                        videoEncoder.setPreviewSize(imageWidth, imageHeight);
                        videoEncoder.setViewSize(surfaceWidth, surfaceHeight);
                        videoEncoder.adjustSizeEncoder(rotation, isFront, true);
                        if (LivePlayer.sSupportHardwareFilter) {
                            videoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(imageWidth, imageHeight, bitrate, rotation,
                                    EGL14.eglGetCurrentContext()));
                        } else {
                            videoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(imageWidth, imageHeight, bitrate, rotation, null));
                        }
                        recordingStatus = RECORDING_ON;
                        break;
                    // After a context loss the encoder keeps running but must be given the new
                    // context before it can read this thread's textures.
                    case RECORDING_RESUMED:
                        if (LivePlayer.sSupportHardwareFilter) {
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
        // Before the first frame arrives the matrix from getTransformMatrix is not passed on.
        if (renderRequested) {
            cameraInputFilter.setTextureTransformMatrix(mtx);
        }
        int id = textureId;
        if (beautyFilter == null) {
            cameraInputFilter.onDrawFrame(id, glCubeBuffer, glTextureBuffer);
        } else {
            id = cameraInputFilter.onDrawToTexture(id);
            beautyFilter.onDrawFrame(id, glCubeBuffer, glTextureBuffer);
        }
        if (videoEncoder != null) {
            // The encoder receives the camera filter's output texture, which is the beauty
            // filter's input and not what the beauty filter draws on screen.
            videoEncoder.setTextureId(id);
            videoEncoder.frameAvailable(surfaceTexture);
        }
        // A snapshot reads back the whole surface as just drawn, so its size is the surface size,
        // not the camera image size.
        if(isSnapShot) {
            snapWidth=surfaceWidth;
            snapHeight=surfaceHeight;
            pixelArray= new int[snapWidth*snapHeight];
            IntBuffer p1 = IntBuffer.allocate(1);
            GLES30.glGenBuffers(1, p1);
            final int pboId1 = p1.array()[0];
            IntBuffer p2 = IntBuffer.allocate(1);
            GLES30.glGenBuffers(1, p2);
            final int pboId2 = p2.array()[0];
            // On API 24 and up the read goes through a pixel pack buffer: glReadPixels with offset
            // 0 writes into whichever buffer is bound last (pboId2), which is then mapped to read
            // the bytes.
            if(Build.VERSION.SDK_INT >= 24) {
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId1);
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, snapWidth*snapHeight*4, null, GLES30.GL_DYNAMIC_READ);
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId2);
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, snapWidth*snapHeight*4, null, GLES30.GL_DYNAMIC_READ);
                // Alignment 1 keeps rows tightly packed, so each RGBA pixel is exactly one int in
                // the buffer.
                GLES30.glPixelStorei(GLES30.GL_PACK_ALIGNMENT,1);
                GLES30.glReadBuffer(GLES30.GL_BACK);
                GLES30.glReadPixels(0, 0, snapWidth, snapHeight, GLES30.GL_RGBA,  GLES30.GL_UNSIGNED_BYTE, 0);
                snapBuffer= ((ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER,
                        0, snapWidth * snapHeight * 4, GLES30.GL_MAP_READ_BIT)
                        .rewind()).asIntBuffer();
            }else {
                // The heap buffer is reused while the pixel count stays the same, for example 1080
                // by 1920 gives 2073600 ints each time.
                if(snapBuffer==null||snapWidth*snapHeight!=snapBuffer.capacity()){
                    snapBuffer =IntBuffer.allocate(snapWidth*snapHeight);
                }
                snapBuffer.rewind();
                GLES20.glReadPixels(0, 0, snapWidth, snapHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, snapBuffer);
            }
            // Pixels are copied into pixelArray before unmapping, since the mapped memory cannot
            // be read once glUnmapBuffer runs.
            snapBuffer.get(pixelArray,0,snapWidth*snapHeight);
            if(Build.VERSION.SDK_INT >= 24) {
                GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
                // SnapShotThread writes the flipped pixels into a buffer of its own, in the same
                // byte order, not into the mapped GPU buffer.
                snapBuffer = ByteBuffer.allocateDirect(snapWidth * snapHeight * 4).asIntBuffer();
            }
            GLES30.glDeleteBuffers(2, new int[]{pboId1, pboId2}, 0);
            // The flag is cleared before the worker starts, so each takeSnapShot call yields one
            // capture.
            isSnapShot=false;
            new SnapShotThread().start();
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Stores capture parameters from the caller; unlike setBeautyLevel, this path accepts the
     * beauty level whether or not sSupportHardwareFilter is set, and checkBeautyLevel applies it
     * at the next frame.
     */
    public void setCaptureInfo(int width, int height, int bitrate, int rotation, boolean isFront, int beautyLevel) {
        this.imageWidth = width;
        this.imageHeight = height;
        this.rotation = rotation;
        this.bitrate = bitrate;
        this.isFront = isFront;
        if (this.beautyLevel != beautyLevel) {
            this.beautyLevel = beautyLevel;
            beautyLevelChanged = true;
        }
        if (cameraInputFilter != null) {
            cameraInputFilter.onInputSizeChanged(width, height);
        }

        boolean flipHorizontal = rotation == 90 || rotation == 270;
        if(flipHorizontal && isFront){
            flipHorizontal=true;
        }else{
            flipHorizontal=false;
        }
        boolean flipVertical = rotation == 90 || rotation == 270;
        if(!flipVertical || !isFront){
            flipVertical=true;
        }else{
            flipVertical=false;
        }
        // Coordinates are recomputed at once with the current surface size, which is still 0
        // before onSurfaceChanged; that call recomputes them again.
        adjustSize(rotation, flipHorizontal, flipVertical);
    }

    /**
     * 按当前缩放类型重新计算顶点坐标和纹理坐标
     * @param rotation
     * @param flipHorizontal
     * @param flipVertical
     */
    public void adjustSize(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] textureCords = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
        float[] cube = TextureRotationUtil.CUBE;
        // Scale fills the surface on the tighter side, so one ratio below is 1 and the other at
        // least 1. Surface 1080x1920, image 1280x720: scale = max(0.84375, 2.6667) = 2.6667, width
        // 3413, height 1920, ratio1 about 3.16, ratio2 1.0.
        float scale= Math.max((float) surfaceWidth / imageWidth, (float) surfaceHeight / imageHeight);
        int width=Math.round(imageWidth * scale);
        int height=Math.round(imageHeight * scale);
        float ratio1 = (float) width   / surfaceWidth;
        float ratio2 = (float)height / surfaceHeight;
        // CENTER_INSIDE shrinks the quad: even entries are divided by ratio2 and odd ones by
        // ratio1. In the example, even entries stay at their value and odd entries shrink to about
        // 0.316 of it, leaving empty bands.
        if(scaleType == ScaleType.CENTER_INSIDE){
            cube = new float[]{
                    TextureRotationUtil.CUBE[0] / ratio2, TextureRotationUtil.CUBE[1] / ratio1,
                    TextureRotationUtil.CUBE[2] / ratio2, TextureRotationUtil.CUBE[3] / ratio1,
                    TextureRotationUtil.CUBE[4] / ratio2, TextureRotationUtil.CUBE[5] / ratio1,
                    TextureRotationUtil.CUBE[6] / ratio2, TextureRotationUtil.CUBE[7] / ratio1,
            };
        } else  if(scaleType == ScaleType.FIT_XY){
            // 拉伸充满，坐标保持不变
        }else if(scaleType == ScaleType.CENTER_CROP){
            // CENTER_CROP keeps the full quad and trims the texture instead. In the example
            // distHorizontal = (1 - 0.316) / 2 = 0.342, so odd texture coordinates of 0 become
            // 0.342 and of 1 become 0.658; distVertical is 0.
            float distHorizontal = (1 - 1 / ratio1) / 2;
            float distVertical = (1 - 1 / ratio2) / 2;
            textureCords = new float[]{
                    addDistance(textureCords[0], distVertical), addDistance(textureCords[1], distHorizontal),
                    addDistance(textureCords[2], distVertical), addDistance(textureCords[3], distHorizontal),
                    addDistance(textureCords[4], distVertical), addDistance(textureCords[5], distHorizontal),
                    addDistance(textureCords[6], distVertical), addDistance(textureCords[7], distHorizontal),
            };
        }else if(scaleType == ScaleType.DOUBLE_CROP){
            // DOUBLE_CROP applies both the quad shrink and the texture trim of the two modes
            // above.
            cube = new float[]{
                    TextureRotationUtil.CUBE[0] / ratio2, TextureRotationUtil.CUBE[1] / ratio1,
                    TextureRotationUtil.CUBE[2] / ratio2, TextureRotationUtil.CUBE[3] / ratio1,
                    TextureRotationUtil.CUBE[4] / ratio2, TextureRotationUtil.CUBE[5] / ratio1,
                    TextureRotationUtil.CUBE[6] / ratio2, TextureRotationUtil.CUBE[7] / ratio1,
            };
            float distHorizontal = (1 - 1 / ratio1) / 2;
            float distVertical = (1 - 1 / ratio2) / 2;
            textureCords = new float[]{
                    addDistance(textureCords[0], distVertical), addDistance(textureCords[1], distHorizontal),
                    addDistance(textureCords[2], distVertical), addDistance(textureCords[3], distHorizontal),
                    addDistance(textureCords[4], distVertical), addDistance(textureCords[5], distHorizontal),
                    addDistance(textureCords[6], distVertical), addDistance(textureCords[7], distHorizontal),
            };
        }
        // clear resets position and limit so the full eight values are written, then position 0
        // lets GL read from the start.
        glCubeBuffer.clear();
        glCubeBuffer.put(cube).position(0);
        glTextureBuffer.clear();
        glTextureBuffer.put(textureCords).position(0);
    }
    private float addDistance(float coordinate, float distance) {
        // Any coordinate other than 0.0 is treated as the 1.0 end, so this expects texture
        // coordinates that are exactly 0 or 1.
        return coordinate == 0.0f ? distance : 1 - distance;
    }
    /**
     * Runs off the GL thread so flipping and Bitmap creation do not delay drawing; it reads the
     * snap fields set in onDrawFrame.
     */
    private class SnapShotThread extends Thread{
        @Override
        public void run() {
            if(snapBuffer!=null) {
                final int[] ptr = pixelArray;
                // 上下翻转像素行
                for (int x = 0; x <snapWidth; x++) {
                    for (int y = 0; y < snapHeight / 2; y++) {
                        int tmp = ptr[y * snapWidth + x];
                        ptr[y * snapWidth + x] = ptr[(snapHeight - 1 - y) * snapWidth + x];
                        ptr[(snapHeight - 1 - y) * snapWidth + x] = tmp;
                    }
                }
                snapBuffer.clear();
                snapBuffer.put(pixelArray);
                // The same Bitmap is reused while its size matches, so a listener holding a
                // previous snapshot sees it overwritten by the next one.
                if(snapShot == null || snapShot.isRecycled() || snapShot.getWidth() != snapWidth || snapShot.getHeight() != snapHeight) {
                    snapShot = Bitmap.createBitmap(snapWidth, snapHeight, Bitmap.Config.ARGB_8888);
                }
                snapBuffer.rewind();
                snapShot.copyPixelsFromBuffer(snapBuffer);
            }
            // The listener is called even when no pixels were read, in which case it gets the
            // previous Bitmap or null.
            if(snapShotRenderOverListener!=null){
                snapShotRenderOverListener.onSnapshotRenderOver(snapShot);
            }
        }
    }
    /**
     * Called on the GL thread (from onDrawFrame, or queued by surfaceDestroyed), so the filter is
     * created or destroyed with the GL context current.
     */
    private void checkBeautyLevel() {
        if (!beautyLevelChanged) {
            return;
        }
        AVLogger.i(TAG, "checkBeautyLevel:" + beautyLevel + ", beautyLevelChanged:" + beautyLevelChanged);
        // Creates the filter only when going from zero to a positive level and destroys it only
        // when going back to zero; a change between two positive levels just updates the level.
        if (this.beautyLevel > 0 && beautyFilter == null) {
            beautyFilter = new MagicBeautyFilter(context);
            beautyFilter.init();
        } else if (beautyLevel == 0 && beautyFilter != null) {
            beautyFilter.destroy();
            beautyFilter = null;
        }
        if (beautyFilter != null) {
            beautyFilter.setBeautyLevel(beautyLevel);
        }
        if (videoEncoder != null) {
            videoEncoder.setBeautyLevel(beautyLevel);
        }

        // Adds or removes the camera framebuffer to match whether beautyFilter now exists, so this
        // must run after the filter changes.
        onFilterChanged();
        beautyLevelChanged = false;
    }

    public void setBeautyLevel(int beautyLevel) {
        AVLogger.d(TAG, "setBeautyLevel:" + beautyLevel + "currentBeautyLevel:" + this.beautyLevel);
        // Without hardware filter support the call is ignored and the level stays as it was.
        if (!LivePlayer.sSupportHardwareFilter) {
            return;
        }
        if (this.beautyLevel != beautyLevel) {
            this.beautyLevel = beautyLevel;
            beautyLevelChanged = true;
        }
    }
    /**
     * Stopping happens right away on the caller's thread; starting is left to the next
     * onDrawFrame, which moves the state from RECORDING_OFF to RECORDING_ON.
     */
    public void changeRecordingState(boolean isRecording) {
        AVLogger.d(TAG, "changeRecordingState : " + isRecording + ", recordingStatus : " + recordingStatus);
        recordingEnabled = isRecording;
        if (!recordingEnabled && (recordingStatus == RECORDING_ON || recordingStatus == RECORDING_RESUMED)) {
            if (videoEncoder != null) {
                videoEncoder.stopRecording();
            }
            recordingStatus = RECORDING_OFF;
        }
    }
    /**
     * The camera framebuffer is sized to the camera image and exists only while the beauty filter
     * needs an input texture; without it the camera filter draws straight to the surface.
     */
    protected void onFilterChanged() {
        if (beautyFilter != null) {
            beautyFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
            beautyFilter.onInputSizeChanged(imageWidth, imageHeight);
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
    public TextureMovieEncoder getVideoEncoder() {
        return videoEncoder;
    }

    /**
     * Only changes scaleType; the new coordinates are computed at the next adjustSize call, from
     * setCaptureInfo or onSurfaceChanged. Values other than 0, 1 and 2 leave scaleType unchanged
     * but still go to the encoder.
     */
    public void setCropMode(int cropMode) {
        switch (cropMode) {
            case 0://CROP_MODE_NONE
                scaleType = ScaleType.CENTER_INSIDE;
                break;
            case 1://CROP_MODE_PROTRAIT
                scaleType = ScaleType.CENTER_CROP;
                break;
            case 2://CROP_MODE_LANDSCAPE
                scaleType = ScaleType.DOUBLE_CROP;
                break;
        }
        if (videoEncoder != null) {
            videoEncoder.setCropMode(cropMode);
        }
    }
    /**
     *
     * @param listener 截屏完成
     */
    public void takeSnapShot(OnSnapshotRenderOverListener listener){
        // The request is picked up on the GL thread at the next drawn frame; calling again before
        // then only replaces the listener.
        isSnapShot=true;
        snapShotRenderOverListener=listener;
    }
    //和Android:scaleType对应
    public enum ScaleType{
        CENTER_INSIDE,
        CENTER_CROP,
        FIT_XY,
        DOUBLE_CROP,
    }
    /**
     * Its ordinals 0, 1 and 2 match the int cases taken by setCropMode.
     */
    public enum CropMode {
        CROP_MODE_NONE,//不裁剪

        CROP_MODE_PROTRAIT,//竖屏模式

        CROP_MODE_LANDSCAPE;//横屏模式
    }

}
