/*
 * Plays a frame-by-frame animation from an array of image resource ids. Each frame is centred in
 * the laid-out area and shifted by the x and y passed to onDraw. onLayout stores the size used for
 * centring. onDraw loads the current frame synchronously through Picasso, draws it, and moves to
 * the next frame once more than deltaTime milliseconds have passed since the last move. Nothing is
 * drawn until setGifResources supplies a non-empty array.
 */
package com.zenberix.pbvm.ppt.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class GifPlaceHolderView extends PlaceHolderView {
    protected int[] mGifImages;
    /**
     * Minimum gap in milliseconds between frame advances.
     */
    protected int deltaTime = 150;
    protected int viewHeight;
    protected int viewWidth;
    /**
     * Starts at 0, so the first onDraw moves to the next frame right after drawing frame 0.
     */
    private long previousDrawTime = 0;
    private int mCurrentDrawIndex = 0;

    private Paint paint = new Paint();

    public GifPlaceHolderView(Context context) {
        super(context);
    }

    public void setGifResources(int[] resIds) {
        mGifImages = resIds;
    }

    public void setDeltaTime(int deltaTime) {
        this.deltaTime = deltaTime;
    }

    public int getDeltaTime() {
        return deltaTime;
    }

    @Override
    public void onLayout(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        if (mGifImages == null || mGifImages.length == 0) return;
        try {
            Bitmap bitmap = Picasso.with(mContext).load(mGifImages[mCurrentDrawIndex]).get();
            canvas.drawBitmap(bitmap, (int) ((viewWidth - bitmap.getWidth()) / 2 + x), (int) ((viewHeight - bitmap.getHeight()) / 2 + y), paint);
            if ((System.currentTimeMillis() - previousDrawTime) > deltaTime) {
                // With three frames the index runs 0, 1, 2 and then back to 0.
                mCurrentDrawIndex = (mCurrentDrawIndex + 1) % mGifImages.length;
                previousDrawTime = System.currentTimeMillis();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
