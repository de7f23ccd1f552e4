/*
 * Hosts the render view and connects its drawing surface to an IPlayer. The surface callbacks
 * store the surface or holder and call bindRender, which hands it to the player, and on
 * destruction they detach it from the player. setVideoPlayer does not bind, so a player set after
 * the surface exists needs an explicit bindRender call. onVideoSizeChange stores the video's size
 * and sample aspect ratio and requests a layout; onLayout then centres the render view at the
 * largest size of that ratio that fits.
 */
package com.zenberix.wzzbvideoplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.zenberix.wzzbvideoplayer.player.IPlayer;

/**
 * The view a player draws into. Render type 0 renders through a TextureView (which can give a
 * snapshot), any other type through a SurfaceView. The render view keeps the video's aspect
 * ratio inside this view.
 */
public class ZenbeRixPlayerView extends FrameLayout {

    /**
     * May be null, in which case bindRender and the destroy callbacks skip it.
     */
    private IPlayer videoPlayer;
    private View renderView;
    /**
     * Set only for a TextureView render. It is built from the SurfaceTexture and released here
     * when that texture is destroyed.
     */
    private Surface surface;
    /**
     * Set only for a SurfaceView render. The holder belongs to the SurfaceView, so it is dropped
     * on destruction but not released.
     */
    private SurfaceHolder surfaceHolder;
    private int videoWidth;
    private int videoHeight;
    /**
     * Sample aspect ratio; if either part is zero or less, onLayout uses the plain width/height
     * ratio.
     */
    private int videoSarNum;
    private int videoSarDen;

    public ZenbeRixPlayerView(Context context) {
        this(context, null);
    }

    public ZenbeRixPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPlayer(IPlayer player) {
        this.videoPlayer = player;
    }

    /**
     * Replaces any earlier render view. Clearing surface and surfaceHolder keeps bindRender from
     * handing the old view's target to the player before the new one is ready.
     */
    public void setRenderType(int renderType) {
        if (renderView != null) {
            removeView(renderView);
            renderView = null;
        }
        surface = null;
        surfaceHolder = null;
        if (renderType == 0) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // Wrapping the texture in a Surface lets a player that draws into a Surface
                    // render into this TextureView.
                    surface = new Surface(surfaceTexture);
                    bindRender();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // The player is detached before the Surface is released, so it does not keep
                    // drawing into a released one.
                    if (videoPlayer != null) {
                        videoPlayer.setSurface(null);
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    // Returning true lets TextureView release the SurfaceTexture right away, since
                    // nothing here uses it afterwards.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
            renderView = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    bindRender();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The holder's surface is about to go away, so the player stops drawing to it
                    // first.
                    if (videoPlayer != null) {
                        videoPlayer.setDisplay(null);
                    }
                    surfaceHolder = null;
                }
            });
            renderView = surfaceView;
        }
        // The render view first fills this view; onLayout narrows it to the video's ratio once a
        // size is known.
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Hands the render surface to the player once both exist.
     */
    public void bindRender() {
        if (videoPlayer == null) {
            return;
        }
        // At most one of the two is non-null, because setRenderType clears both and each render
        // type fills only its own.
        if (surface != null) {
            videoPlayer.setSurface(surface);
        } else if (surfaceHolder != null) {
            videoPlayer.setDisplay(surfaceHolder);
        }
    }

    public void onVideoSizeChange(int width, int height, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        videoSarNum = sarNum;
        videoSarDen = sarDen;
        // requestLayout leads to onLayout, which resizes the render view with the new values.
        requestLayout();
    }

    /**
     * The current frame; while the TextureView has none to give, a bitmap of this view's size with
     * what it draws. Null for a SurfaceView render.
     */
    public Bitmap takeSnapshot() {
        // getBitmap needs an available SurfaceTexture; until then the fallback below draws this
        // view itself.
        if (renderView instanceof TextureView && ((TextureView) renderView).isAvailable()) {
            return ((TextureView) renderView).getBitmap();
        }
        if (renderView instanceof TextureView) {
            // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
            // height, as happens before the first layout.
            Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(frame));
            return frame;
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With no known video size, the render view keeps the full size that super.onLayout gave
        // it.
        if (renderView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        // For example, 1280x720 with SAR 4:3 gives 1.778 * 4 / 3 = 2.37, a wider ratio than the
        // pixel ratio.
        float videoRatio = (float) videoWidth / videoHeight;
        if (videoSarNum > 0 && videoSarDen > 0) {
            videoRatio = videoRatio * videoSarNum / videoSarDen;
        }
        // Fit to width first; if that makes the frame too tall, fit to height instead. In a
        // 1080x1920 view with ratio 16/9, width 1080 gives height 607, which fits.
        int fitWidth = width;
        int fitHeight = (int) (width / videoRatio);
        if (fitHeight > height) {
            fitHeight = height;
            fitWidth = (int) (height * videoRatio);
        }
        // Half of the leftover space goes on each side, which centres the frame: (1920 - 607) / 2
        // = 656 from the top in the example above.
        int l = (width - fitWidth) / 2;
        int t = (height - fitHeight) / 2;
        renderView.layout(l, t, l + fitWidth, t + fitHeight);
    }
}
