package com.zenberix.livecore.wrapper.impl.xstream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.TextureView;

import com.norsaro.rendermanager.videoRender.IRender;
import com.zenberix.livecore.listener.OnSnapshotListener;

/**
 * The view one XStream stream (camera, whiteboard, paint or full screen) renders into; it can
 * hand out what it shows as a bitmap.
 */
public class LPXStreamSnapView extends TextureView implements IRender {

    public enum SnapShotType {
        FULL
    }

    private final Point drawBoardSize;
    private final LPXStreamSourceType sourceType;
    private final boolean isFlowCamera;
    private RenderModel renderModel = RenderModel.RENDER_MODEL_FIT;

    public LPXStreamSnapView(Context context, Point drawBoardSize, LPXStreamSourceType sourceType, boolean isFlowCamera) {
        super(context);
        this.drawBoardSize = drawBoardSize;
        this.sourceType = sourceType;
        this.isFlowCamera = isFlowCamera;
    }

    @Override
    public void setRenderModel(RenderModel model) {
        this.renderModel = model;
    }

    public LPXStreamSourceType getSourceType() {
        return sourceType;
    }

    /**
     * The frame, or, while the texture has none to give, a bitmap of the view's size with what
     * the view draws.
     */
    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = super.getBitmap();
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public void takeSnapShot(SnapShotType type, OnSnapshotListener listener) {
        listener.onSnapshotRenderOver(getBitmap());
    }

    /**
     * The engine's renderer (a stand-in) draws nothing into this view, so there is no render
     * work to stop or restart with the screen.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
