/*
 * Renders a paged slide deck on a SurfaceView, with freehand shapes drawn over each page and drag
 * or swipe paging. Three Handlers split the work. PageLoadHandler, on the main looper, creates
 * PageItems and starts Picasso image loads. DrawHandler, on its own thread, locks the surface and
 * paints the current page, plus any neighbour revealed by a horizontal drag. TouchDrawHandler, on
 * a third thread, turns pen coordinates into Shape objects and polls the scroll animations.
 * pageItems, currentPageIndex and scrollOffset are plain fields read and written by all three
 * threads; surfaceCreated starts the handlers and surfaceDestroyed tears them down.
 */
package com.zenberix.livecore.ppt.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.OverScroller;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.livecore.graffiti.shape.LaserShape;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.graffiti.util.LPShapeConverter;
import com.zenberix.livecore.graffiti.util.ShapeUtils;
import com.zenberix.pbvm.ppt.views.PlaceHolderView;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTRouterCallbackListener;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTRouterListener;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPVibratorUtil;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 展示PPT的View
 */
public class LPWhiteBoardView extends SurfaceView implements SurfaceHolder.Callback,LPAnimPPTRouterCallbackListener {

    /**
     * 渲染线程的handler
     */
    private DrawHandler drawHandler;
    /**
     * 载入每页信息的主线程handler
     */
    private PageLoadHandler pageHandler;
    /**
     * 每页内绘图线程的handler（处理手指动作）
     */
    private TouchDrawHandler touchHandler;

    private SurfaceHolder surfaceHolder;

    private PageAdapter pageAdapter;

    private Paint backgroundPaint, shapePaint;

    private OnSingleTapListener singleTapListener;

    private OnDoubleTapListener doubleTapListener;

    private BoardTouchListener boardTouchListener;

    private PageSelectedListener pageSelectedListener;

    private ShapeListener shapeListener;

    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector scaleDetector;

    private HandlerThread drawThread;
    private HandlerThread touchThread;

    /**
     * One slot per adapter page; a null slot means the page is not loaded yet. PageLoadHandler
     * fills slots on request, and a page switch nulls the slot of the page left behind.
     */
    private PageItem[] pageItems;

    private int currentPageIndex;
    /**
     * Drag offset of the current page in view pixels, shared by the UI, touch and draw threads. An
     * x beyond the page's horizontal overflow reveals the neighbouring page on that side.
     */
    private Point scrollOffset;
    /**
     * Scale at the start of a pinch; the value 1 means unset and is replaced by fitScale in
     * onScale.
     */
    private float pinchScale;
    private ScaleType scaleType;
    private int viewWidth;
    private int viewHeight;
    /**
     * Starts false, so nothing is painted until resume() is called, even though the draw loop
     * already runs.
     */
    private final AtomicBoolean resumed;
    private boolean flipEnabled; // 水平滑动PPT事件的屏蔽
    private boolean touchEnabled; // 手指事件的屏蔽
    private boolean animateTouchEnabled; // 绘图事件的屏蔽
    private LPConstants.ShapeType inputShapeType;
    private final int defaultShapeColor = Color.RED;
    private int maxPageIndex;
    /**
     * Highest finger count seen since the last ACTION_DOWN, used to ignore the one-finger tail of
     * a pinch.
     */
    private int maxPointers;

    /**
     * Set once a swipe passes 300 px, so the vibration fires only once per crossing.
     */
    private boolean swipeTriggered;
    private float touchStartX;
    private boolean animating = false;//翻页动效是否播放中

    private PlaceHolderView placeHolderView;//默认(翻页未渲染)时显示view

    /**
     * Created lazily on the first lift that needs a settle animation, and dropped in release.
     */
    private PageScroller scroller;
    private Disposable singleTapSubscription;

    /**
     * Navigation flags set by the router's finish callback and read by handleSwipeTouch to choose
     * between a step and a page.
     */
    public boolean canNextStep;
    public boolean canPrevStep;
    public boolean canNextPage;
    public boolean canPrevPage;
    /**
     * Static snapshot written by saveAnimState, so it outlives the instance that saved it.
     */
    public static boolean flagsSaved = false;
    public static boolean savedCanNextStep;
    public static boolean savedCanPrevStep;
    public static boolean savedCanNextPage;
    public static boolean savedCanPrevPage;
    private static int lastPageWidth;
    private static int lastPageHeight;

    /**
     * Called by the animated-slide router when a page turn begins. For a non-quick flip, the draw
     * thread is told to discard the current PageItem (message 6), so the page is rebuilt from
     * scratch afterwards. animating then makes handleSwipeTouch consume every event until the
     * finish callback clears it.
     */
    @Override
    public void onAnimPageChangeStart(boolean quickFlip) {
        if (!quickFlip) {
            drawHandler.postRecycleCurrent();
        }
        animating = true;
    }

    /**
     * Stores the new index and the four navigation flags. Unless silent, the page load, the
     * selection callback and the size message are posted to the UI thread, where pageHandler's
     * looper runs. The size is also kept in the static lastPageWidth and lastPageHeight so that
     * restoreAnimState can replay it.
     */
    @Override
    public void onAnimPageChangeFinish(final int pageIndex, final int pageWidth, final int pageHeight, boolean canPrevPage, boolean canNextPage, boolean canPrevStep, boolean canNextStep, boolean silent) {
        this.animating = false;
        this.currentPageIndex = pageIndex;
        this.canNextStep = canNextStep;
        this.canPrevStep = canPrevStep;
        this.canNextPage = canNextPage;
        this.canPrevPage = canPrevPage;
        if (!silent) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (pageHandler != null) {
                        // Order matters: the page request is queued before the size message on the
                        // same looper, so by the time the size is applied the item for
                        // currentPageIndex has been created, unless its URL is empty.
                        pageHandler.requestPage(currentPageIndex);
                        Log.i("LPWhiteBoardView", "onAnimPageChangeFinish");
                        pageHandler.postPageSelected();
                        pageHandler.postPageSize(currentPageIndex, pageWidth, pageHeight);
                        lastPageWidth = pageWidth;
                        lastPageHeight = pageHeight;
                    }
                }
            });
        }
    }

    /**
     * Copies the four navigation flags into the static fields and marks the snapshot as present.
     * Pair it with restoreAnimState.
     */
    public void saveAnimState() {
        flagsSaved = true;
        savedCanNextStep = canNextStep;
        savedCanPrevStep = canPrevStep;
        savedCanNextPage = canNextPage;
        savedCanPrevPage = canPrevPage;
    }

    /**
     * Puts back the flags saved by saveAnimState, then re-requests the current page. It replays
     * the last page size from onAnimPageChangeFinish, which rebuilds pending shape models at that
     * size.
     */
    public void restoreAnimState() {
        flagsSaved = false;
        canNextStep = savedCanNextStep;
        canPrevStep = savedCanPrevStep;
        canNextPage = savedCanNextPage;
        canPrevPage = savedCanPrevPage;
        if (this.pageHandler != null) {
            pageHandler.requestPage(currentPageIndex);
            pageHandler.postPageSize(currentPageIndex, lastPageWidth, lastPageHeight);
        }
    }

    private LPAnimPPTRouterListener animRouterListener;

    /**
     * Static, so it applies to every instance, and it must be set before construction because init
     * reads it. When true, the surface is transparent and on top, backgrounds are not fetched,
     * rebuildShapes multiplies page sizes by 4, and touches take the swipe path unless pen input
     * is on.
     */
    public static boolean translucent = false;

    /**
     * Receives locally drawn shapes. sendShape runs on the draw thread after a stroke is
     * committed; eraseShape runs on the touch thread after a tap in eraser mode.
     */
    public interface ShapeListener {
        void sendShape(Shape shape, int pageWidth, int pageHeight, int pageIndex, int pageCount);

        void eraseShape(Shape shape, int index);
    }


    /**
     * Both callbacks run on the main looper from PageLoadHandler. onPageHandSelected follows a
     * page change completed by a drag-scroll animation; onPageSelected follows every other
     * selection.
     */
    public interface PageSelectedListener {
        void onPageSelected(LPWhiteBoardView whiteBoardView, int pageIndex);

        void onPageHandSelected(LPWhiteBoardView whiteBoardView, int pageIndex);
    }

    /**
     * Fed only by handleSwipeTouch. onBoardTouch gets three values: the drag direction (true when
     * moving right), a progress value from 0 to 100, and whether no step remains in that
     * direction. onTouchEnd fires on lift.
     */
    public interface BoardTouchListener {
        void onTouchEnd();

        void onBoardTouch(boolean start, int offset, boolean gotoPrev);
    }

    public interface OnSingleTapListener {
        void onSingleTap(LPWhiteBoardView whiteboardView);
    }

    public interface OnDoubleTapListener {
        void onDoubleTap(LPWhiteBoardView whiteboardView);
    }

    public LPWhiteBoardView(Context context) {
        this(context, null);
    }

    public LPWhiteBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every field that init and the surface callbacks depend on is set before init runs.
     * maxPageIndex starts unbounded, so onScroll does not limit forward dragging until setMaxPage
     * is called.
     */
    public LPWhiteBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleType = ScaleType.FIT_CENTER;
        resumed = new AtomicBoolean();
        shapePaint = new Paint();
        backgroundPaint = new Paint();
        inputShapeType = LPConstants.ShapeType.Doodle;
        animateTouchEnabled = false;
        touchEnabled = true;
        flipEnabled = true;
        scrollOffset = new Point(0, 0);
        maxPageIndex = Integer.MAX_VALUE;
        swipeTriggered = false;
        maxPointers = 0;
        pinchScale = 1f;
        init();
    }

    public void setAnimPPTRouterListener(LPAnimPPTRouterListener listener) {
        this.animRouterListener = listener;
    }

    /**
     * Registers for surface callbacks and prepares the stroke paint and the detectors; it returns
     * early without a holder. Stroke width is 2 in translucent mode and 6 otherwise. The
     * setBackgroundColor call here only colours backgroundPaint, which drawPages fills under each
     * page. Translucent mode also puts the surface above the window with a transparent format, so
     * content beneath shows through.
     */
    private void init() {
        surfaceHolder = getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
            setFocusable(true);
        } else {
            return;
        }
        shapePaint.setAntiAlias(true);
        shapePaint.setDither(true);
        setShapeColor(defaultShapeColor);
        if (translucent) {
            setShapeSize(2);
        } else {
            setShapeSize(6);
        }
        setBackgroundColor(Color.WHITE);
        if (translucent) {
            setZOrderOnTop(true);
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        }
        mGestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
    }

    /**
     * Clears the view's own canvas to transparent; the slide content is painted separately onto
     * the surface by drawPages.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.onDraw(canvas);
    }

    /**
     * The main looper is used because Picasso's into(Target) must be called on the UI thread, and
     * listener callbacks are delivered from there.
     */
    private void startMainHandler() {
        pageHandler = new PageLoadHandler(LPWhiteBoardView.this, Looper.getMainLooper());
    }

    /**
     * The first postDraw starts a self-sustaining loop: each draw message re-posts itself 150 ms
     * later. The loop stops whenever the current page has no item, and resumes with the next
     * postDraw, such as the one sent after a page request.
     */
    private void startDrawThread() {
        drawThread = new HandlerThread("LP_WB_Draw_thread");
        drawThread.start();
        drawHandler = new DrawHandler(LPWhiteBoardView.this, drawThread.getLooper());
        drawHandler.removeCallbacksAndMessages(null);
        drawHandler.postDraw();
    }

    /**
     * Touch messages get their own thread, so shape building and scroll polling do not stall the
     * draw loop.
     */
    private void startTouchThread() {
        touchThread = new HandlerThread("LP_WB_Touch_draw_thread");
        touchThread.start();
        touchHandler = new TouchDrawHandler(LPWhiteBoardView.this, touchThread.getLooper());
    }

    /**
     * Tears down what surfaceCreated built. It cancels the tap cooldown, empties and quits both
     * worker threads, and drops every page's shape bitmap and shapes. Then it stops scrolling and
     * nulls the handlers and pageItems. pageHandler is kept, and its next message rebuilds
     * pageItems from the adapter's count.
     */
    private void release() {
        LPRxUtils.unSubscribe(singleTapSubscription);
        if (drawHandler != null) {
            drawHandler.removeCallbacksAndMessages(null);
            drawThread.quit();
        }
        if (touchHandler != null) {
            touchHandler.removeCallbacksAndMessages(null);
            touchThread.quit();
        }
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                if (item != null) {
                    item.recycleShapeBitmap();
                    item.shapes.clear();
                }
            }
        }
        if (scroller != null) {
            scroller.stopScrolling();
        }
        scroller = null;
        pageItems = null;
        drawThread = null;
        drawHandler = null;
        touchThread = null;
        touchHandler = null;
    }

    /**
     * Painting is allowed only while resumed is true; pause keeps the draw loop ticking but skips
     * drawPages.
     */
    public void resume() {
        resumed.set(true);
    }

    public void pause() {
        resumed.set(false);
    }

    /**
     * 设置画笔颜色
     *
     * @param color
     */
    public void setShapeColor(int color) {
        shapePaint.setColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * PPT默认显示图片，图片未加载完成前，显示此view
     *
     * @param placeHolderView
     */
    public void setPlaceHolderView(PlaceHolderView placeHolderView) {
        // Lays the placeholder out at once if the surface size is known; otherwise surfaceChanged
        // does it when the size arrives.
        this.placeHolderView = placeHolderView;
        if (viewWidth != 0 && viewHeight != 0) {
            this.placeHolderView.onLayout(viewWidth, viewHeight);
        }
    }

    public PlaceHolderView getPlaceHolderView() {
        return placeHolderView;
    }

    /**
     * 设置笔触大小
     *
     * @param size
     */
    public void setShapeSize(float size) {
        shapePaint.setStrokeWidth(size);
    }

    /**
     * 设置当前笔触,不设置的话默认为Doodle
     *
     * @param shapeType
     */
    public void setShapeType(LPConstants.ShapeType shapeType) {
        inputShapeType = shapeType;
    }

    /**
     * Queues a committed shape on the current page and requests a frame. drawItem sees the changed
     * count and redraws the shape bitmap. This needs pageItems and drawHandler, so it only works
     * between surfaceCreated and surfaceDestroyed.
     */
    public void addShape(Shape step) {
        if (pageItems[currentPageIndex] != null) {
            pageItems[currentPageIndex].shapes.offer(step);
            drawHandler.postDraw();
        }
    }

    /**
     * Refits every loaded page for the mode and the current view size; surfaceChanged calls this
     * after each resize. Each fitToView also overwrites the view's shared fitScale, so the last
     * loaded page in array order sets the pinch limits until the next fit.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                if (item != null) {
                    item.fitToView(scaleType, item.pageWidth, item.pageHeight);
                }
            }
        }
    }

    /**
     * Page index from which onScroll no longer lets the page be dragged toward the next page.
     */
    public void setMaxPage(int maxPage) {
        maxPageIndex = maxPage;
    }

    public int getMaxPage() {
        return maxPageIndex;
    }

    /**
     * PPT缓冲清空
     */
    public void refreshPages() {
        if (drawHandler != null) {
            drawHandler.postClearBitmaps();
            drawHandler.postClearShapes();
        } else if (pageItems == null) {
            return;
        } else {
            for (PageItem item : pageItems) {
                if (item != null) {
                    item.recycleShapeBitmap();
                    item.shapes.clear();
                }
            }
        }
        if (drawHandler != null) {
            drawHandler.postDraw();
        }
    }

    /**
     * 设置绘图事件是否传递
     *
     * @param animateTouchEnabled
     */
    public void setAnimateTouchEnable(boolean animateTouchEnabled) {
        this.animateTouchEnabled = animateTouchEnabled;
    }

    public boolean isAnimateTouchEnabled() {
        return animateTouchEnabled;
    }

    /**
     * 设置手指事件是否传递
     *
     * @param enabled
     */
    public void setTouchEnable(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }


    /**
     * 设置水平滑动PPT事件是否传递
     *
     * @param enabled
     */
    public void setFlipEnable(boolean enabled) {
        flipEnabled = enabled;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public OnSingleTapListener getOnSingleTapListener() {
        return singleTapListener;
    }

    public OnDoubleTapListener getOnDoubleTapListener() {
        return doubleTapListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setOnPageSelectedListener(PageSelectedListener listener) {
        pageSelectedListener = listener;
    }

    public void setOnBoardTouchListener(BoardTouchListener listener) {
        boardTouchListener = listener;
    }

    public void setOnShapeListener(ShapeListener listener) {
        shapeListener = listener;
    }

    /**
     * 翻页数据适配器
     *
     * @param pageAdapter
     * @param cleared     true:直接清屏
     * @param pageIndex   选择首页的位置
     */
    public void setPageAdapter(PageAdapter pageAdapter, boolean cleared, int pageIndex) {
        // Resizes pageItems to the adapter's count. With cleared set, every page is dropped.
        // Otherwise existing items are copied up to the smaller length: going from 10 pages to 6
        // keeps items 0 to 5, and growing leaves the new slots empty until they are requested. A
        // start index at or past the count falls back to 0. An empty adapter is stored but changes
        // neither pages nor index.
        Log.i("LPWhiteBoardView", "setPageAdapter");
        this.pageAdapter = pageAdapter;
        if (this.pageAdapter.getCount() > 0) {
            if (pageIndex >= this.pageAdapter.getCount()) {
                pageIndex = 0;
            }

            if (cleared) {
                pageItems = null;
                pageItems = new PageItem[this.pageAdapter.getCount()];
            } else {
                PageItem[] array = new PageItem[this.pageAdapter.getCount()];
                if (pageItems == null) {
                    pageItems = array;
                } else {
                    System.arraycopy(pageItems, 0, array, 0, Math.min(pageItems.length, array.length));
                    pageItems = array;
                }
            }
            this.currentPageIndex = pageIndex;
            if (pageHandler != null) {
                pageHandler.requestPage(currentPageIndex);
                Log.i("LPWhiteBoardView", "setPageAdapter");
                pageHandler.postPageSelected();
            }
        }
    }


    /**
     * 每页图片地址和尺寸的数据源
     */
    public abstract static class PageAdapter {
        public abstract String getPageUrl(int pageIndex);

        public abstract int getPageWidth(int pageIndex);

        public abstract int getPageHeight(int pageIndex);

        public abstract int getCount();
    }

    /**
     * Order matters: the draw loop must be running and pageHandler must exist before requestPage,
     * so the postDraw sent after the page is created is acted on.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startDrawThread();
        startMainHandler();
        startTouchThread();
        pageHandler.requestPage(currentPageIndex);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The new size drives the placeholder layout and, through setScaleType, a refit of every
        // loaded page.
        viewWidth = width;
        viewHeight = height;
        System.out.println(this + " surfaceChanged(" + width + "," + height + ")");
        if (placeHolderView != null) {
            placeHolderView.onLayout(viewWidth, viewHeight);
        }
        setScaleType(scaleType);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }


    /**
     * Swipe handling in raw screen pixels, measured from the down position. While moving, the
     * progress sent to boardTouchListener is 0 up to 100 px, (offset - 100) / 4 between 100 and
     * 300 px, and 100 beyond 300 px. On lift, more than 300 px right goes to the previous step, or
     * else the previous page; more than 300 px left goes to the next step or page. Example: a move
     * 220 px left reports progress 30.
     */
    private boolean handleSwipeTouch(MotionEvent event) {
        if (!animating) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartX = event.getRawX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float xOffset = (event.getRawX() - touchStartX);
                float absOffset = Math.abs(event.getRawX() - touchStartX);
                if (absOffset > 300) {
                    if (!swipeTriggered) {
                        swipeTriggered = true;
                        // Vibrates once per crossing of the 300 px line; dropping back under it
                        // re-arms the vibration.
                        LPVibratorUtil.Vibrate((Activity) getContext(), 50L);
                    }
                } else {
                    swipeTriggered = false;
                }
                if (boardTouchListener != null) {
                    if (absOffset > 300) {
                        boardTouchListener.onBoardTouch(xOffset > 0, 100, xOffset < 0 ? !canNextStep : !canPrevStep);
                    } else if (absOffset > 100) {
                        boardTouchListener.onBoardTouch(xOffset > 0, (int) ((absOffset - 100) / 4), xOffset < 0 ? !canNextStep : !canPrevStep);
                    } else {
                        boardTouchListener.onBoardTouch(xOffset > 0, 0, xOffset < 0 ? !canNextStep : !canPrevStep);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                swipeTriggered = false;
                if (boardTouchListener != null) {
                    boardTouchListener.onTouchEnd();
                }
                float xOffset = (event.getRawX() - touchStartX);
                if (xOffset > 300) {
                    if (canPrevStep) {
                        animRouterListener.prevStep();
                    } else if (canPrevPage) {
                        animRouterListener.prevPage();
                    }
                } else if (xOffset < -300) {
                    if (canNextStep) {
                        animRouterListener.nextStep();
                    } else if (canNextPage) {
                        animRouterListener.nextPage();
                    }
                }
            }
            // The gesture detector still sees every event, so single and double taps work on this
            // path too.
            return mGestureDetector.onTouchEvent(event);
        }
        // During a page animation every event is consumed and nothing else reacts.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return super.onTouchEvent(event);
        }

        if (translucent && !isAnimateTouchEnabled()) {
            return handleSwipeTouch(event);
        } else {

            boolean handled = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isAnimateTouchEnabled()) {
                    touchHandler.endStroke();
                } else {
                    if (pageItems == null) {
                        // No pages yet: the lift is not handled and no frame is requested.
                        return handled;
                    } else {
                        PageItem item = pageItems[currentPageIndex];
                        if (item == null) {
                            return mGestureDetector.onTouchEvent(event);
                        } else {
                            // Half the amount by which the scaled page exceeds the view, which is
                            // how far it may shift while staying in bounds; 0 when it fits.
                            // Example: a 1000 px page at scale 1.2 in a 1080 px view gives (1200 -
                            // 1080) / 2 = 60.
                            float maxWidthScroll = Math.max(0, ((int) (item.pageWidth * item.scale) - viewWidth) / 2);
                            float maxHeightScroll = Math.max(0, ((int) (item.pageHeight * item.scale) - viewHeight) / 2);
                            if (scrollOffset.x < -maxWidthScroll || scrollOffset.x > maxWidthScroll) {
                                if (scroller != null) {
                                    scroller.stopScrolling();
                                } else {
                                    scroller = new PageScroller(LPWhiteBoardView.this);
                                }
                                // Drag distance needed to change page. In the example above it is
                                // 1200 * 0.2 = 240, so a release between 60 and 240 px springs
                                // back.
                                int threshold = (int) (item.pageWidth * item.scale * 0.2);
                                if (scrollOffset.x > -threshold && scrollOffset.x < threshold) {
                                    if (scrollOffset.y < -maxHeightScroll || scrollOffset.y > maxHeightScroll) {
                                        // Both axes are out of bounds: x slides back to 0 while y
                                        // slides to maxHeightScroll.
                                        scroller.startDragScroll(scrollOffset.x, 0, scrollOffset.y, (int) maxHeightScroll);
                                    } else {
                                        scroller.fling(scrollOffset.x, currentPageIndex);
                                    }
                                } else if (scrollOffset.x < -threshold && currentPageIndex < pageItems.length - 1) {
                                    scroller.fling(scrollOffset.x, currentPageIndex + 1);
                                } else if (scrollOffset.x > threshold && currentPageIndex > 0) {
                                    scroller.fling(scrollOffset.x, currentPageIndex - 1);
                                }
                            } else if (scrollOffset.y < -maxHeightScroll || scrollOffset.y > maxHeightScroll) {
                                if (scroller != null) {
                                    scroller.stopScrolling();
                                } else {
                                    scroller = new PageScroller(LPWhiteBoardView.this);
                                }
                                // Only y is out of bounds: y slides to maxHeightScroll and x stays
                                // as it is.
                                scroller.startVerticalScroll(scrollOffset.y, (int) maxHeightScroll);
                            }
                        }
                    }
                }
                // Every lift requests a frame, including the lift that ends a pen stroke.
                drawHandler.postDraw();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                maxPointers = 0;
            }

            // The count is updated after the lift branch, so a single-finger lift that follows a
            // pinch still sees maxPointers of 2.
            maxPointers = Math.max(event.getPointerCount(), maxPointers);

            // don't need gesture detection when a pinch zoom is being done with 2 fingers.
            if (maxPointers == 2 && event.getPointerCount() == 1) {
            } else {
                // Single-finger events, or any event in translucent mode, go to the gesture
                // detector; multi-finger events go to the scale detector.
                if ((event.getPointerCount() == 1) || translucent) {
                    handled = mGestureDetector.onTouchEvent(event);
                } else {
                    handled = scaleDetector.onTouchEvent(event);
                }
            }

            return handled;
        }
    }

    /**
     * Runs on the draw thread. Fills the background, then draws the current page at the shared
     * scroll offset. When the page is dragged past its edge, the neighbour on that side is drawn
     * one scaled page width away, or one view width if that is wider. An unloaded neighbour is
     * requested and appears on a later frame. Example: scaled width 1200 in a 1080 view, dragged
     * right past 60 px, draws the previous page at xOffset -1200.
     */
    protected void drawPages() {

        if (surfaceHolder.getSurface().isValid() && viewWidth != 0 && viewHeight != 0 && pageItems != null) {

            PageItem prevItem = null, currItem = null, nextItem = null;

            currItem = pageItems[currentPageIndex];

            if (currItem != null) {

                int scrollOffsetX = scrollOffset.x;
                float maxScroll = Math.max(0, ((int) (currItem.pageWidth * currItem.scale) - viewWidth) / 2);
                if (scrollOffsetX < -maxScroll || scrollOffsetX > maxScroll) {
                    if (scrollOffsetX > maxScroll) {
                        if (currentPageIndex > 0) {
                            prevItem = pageItems[currentPageIndex - 1];
                            if (prevItem == null) {
                                pageHandler.requestPage(currentPageIndex - 1);
                            }
                        }
                    } else if (scrollOffsetX < -maxScroll) {
                        if (currentPageIndex < pageItems.length - 1) {
                            nextItem = pageItems[currentPageIndex + 1];
                            if (nextItem == null) {
                                pageHandler.requestPage(currentPageIndex + 1);
                            }
                        }
                    }
                }

                Canvas canvas = null;

                try {
                    canvas = surfaceHolder.lockCanvas(null);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清空画布
                    canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);// 重绘白色背景
                    currItem.drawItem(canvas, 0);
                    if (prevItem != null) {
                        prevItem.drawItem(canvas, Math.min((int) -(currItem.pageWidth * currItem.scale), -viewWidth));
                    }
                    if (nextItem != null) {
                        nextItem.drawItem(canvas, Math.max((int) (currItem.pageWidth * currItem.scale), viewWidth));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The canvas is posted even after a drawing error, so the locked surface is
                    // always handed back.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }

            }
        }
    }


    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Bounds-checked lookup that returns null when pages are unset, the index is out of range or
     * the page is not loaded.
     */
    private PageItem getCurrentPageItem() {
        if (pageItems == null || currentPageIndex < 0 || currentPageIndex >= pageItems.length || pageItems[currentPageIndex] == null) {
            return null;
        }
        return pageItems[currentPageIndex];
    }

    public Bitmap getCurrentPageItemBackBitmap() {
        PageItem item = getCurrentPageItem();
        return item == null ? null : item.backBitmap;
    }

    public Bitmap getCurrentPageItemShapeBitmap() {
        PageItem item = getCurrentPageItem();
        return item == null ? null : item.shapeBitmap;
    }

    /**
     * @return 当前页
     */
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public int getCurrentPageWidth() {
        // Returns 0 until the current page's item exists.
        return pageItems != null && pageItems[getCurrentPageIndex()] != null ? pageItems[getCurrentPageIndex()].pageWidth : 0;
    }

    public int getCurrentPageHeight() {
        return pageItems != null && pageItems[getCurrentPageIndex()] != null ? pageItems[getCurrentPageIndex()].pageHeight : 0;
    }

    /**
     * 切换到指定页
     */
    public void setCurrentPageIndex(int pageIndex) {
        if (pageIndex != currentPageIndex) {
            if (pageItems != null) {
                if (translucent) {
                    animRouterListener.gotoPage(pageIndex);
                    if (drawHandler != null) {
                        drawHandler.postPageChange(pageIndex, false);
                    }
                } else {
                    if (pageHandler != null) {
                        pageHandler.requestPage(pageIndex);
                    }
                    if (drawHandler != null) {
                        drawHandler.postPageChange(pageIndex, false);
                    }
                }
            }
        }
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public LPConstants.ShapeType getInputShapeType() {
        return inputShapeType;
    }

    public boolean isFlipEnabled() {
        return flipEnabled;
    }

    public static enum ScaleType {
        FIT_XY, FIT_CENTER
    }

    /**
     * 是否为橡皮擦模式
     */
    public boolean isEraserMode() {
        return inputShapeType == LPConstants.ShapeType.Eraser;
    }

    /**
     * The pinch keeps the page scale between 1 and 5 times fitScale, the value fitToView last
     * computed. Each event multiplies pinchScale by the detector's current factor and clamps the
     * result. Example: with fitScale 0.5 the allowed range is 0.5 to 2.5, so a result of 2.8
     * becomes 2.5.
     */
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale;

            if (LPWhiteBoardView.this.pinchScale == 1f) {
                LPWhiteBoardView.this.pinchScale = fitScale;
            }

            scale = pinchScale * detector.getScaleFactor();
            if (scale < fitScale * 1f) {
                // not smaller than minsize of backgr
                scale = fitScale * 1f;
            }
            if (scale > fitScale * 5f) {
                scale = fitScale * 5f;
            }

            PageItem item = getCurrentPageItem();
            if (item != null) {
                item.setScale(scale);
            }

            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            PageItem item = getCurrentPageItem();
            if (item == null) {
                return false;
            }
            // The gesture starts from the page's current scale, not from any earlier pinch result.
            LPWhiteBoardView.this.pinchScale = item.scale;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Stores pinchScale times the last factor, clamped to the same 1 to 5 times fitScale
            // range.
            LPWhiteBoardView.this.pinchScale = pinchScale * detector.getScaleFactor();
            if (pinchScale < fitScale * 1f) {
                // not smaller than minsize of backgr
                pinchScale = fitScale * 1f;
            }
            if (pinchScale > fitScale * 5f) {
                pinchScale = fitScale * 5f;
            }

            super.onScaleEnd(detector);
        }
    };

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Blocks repeat single-tap callbacks for one second after each one.
        private boolean tapReady = true;

        @Override
        public boolean onDown(MotionEvent e) {
            if (e.getPointerCount() == 1) {
                if (isAnimateTouchEnabled() && touchHandler != null && !isEraserMode()) {
                    touchHandler.startStroke((int) e.getX(), (int) e.getY());
                } else {
                    if (scroller != null) {
                        scroller.stopScrolling();
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isAnimateTouchEnabled()) {
                if (isEraserMode()) {
                    return true;
                } else {
                    int x = (int) e2.getX();
                    int y = (int) e2.getY();
                    touchHandler.moveStroke(x, y);
                }
            } else {
                if (!isFlipEnabled()) {
                    return true;
                } else {
                    if (pageItems == null) {
                        return false;
                    }

                    PageItem currentPageItem = pageItems[currentPageIndex];
                    if (currentPageItem == null) {
                        return false;
                    }

                    float scaledHeight = currentPageItem.pageHeight * currentPageItem.scale;
                    int itemHeight = (int) scaledHeight;
                    scrollOffset.x -= distanceX;
                    if (itemHeight > viewHeight) {
                        scrollOffset.y -= distanceY;
                        float maxScroll = (itemHeight - viewHeight) / 2;
                        scrollOffset.y = (int) Math.max(-maxScroll, Math.min(maxScroll, scrollOffset.y));
                    } else {
                        scrollOffset.y = 0;
                    }
                    // Page 0 cannot move right, since there is no previous page; a single page, or
                    // page 0 at the max index, cannot move at all. The last page, or any page at
                    // or past maxPageIndex, cannot move left.
                    if (currentPageIndex == 0) {
                        scrollOffset.x = Math.min(0, scrollOffset.x);
                        if (pageItems.length == 1 || currentPageIndex >= maxPageIndex) {
                            scrollOffset.x = 0;
                        }
                    } else if (currentPageIndex == pageItems.length - 1 || currentPageIndex >= maxPageIndex) {
                        scrollOffset.x = Math.max(0, scrollOffset.x);
                    }

                    drawHandler.postDraw();
                }
            }
            // Scroll, fling, tap and double tap all report handled only in pen mode.
            return isAnimateTouchEnabled();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return isAnimateTouchEnabled();
        }

        // In eraser mode a tap removes the topmost shape under it. Otherwise the single-tap
        // listener is called at most once per second: an RxJava timer sets tapReady back to true
        // on the main thread.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (isEraserMode()) {
                touchHandler.eraseAt((int) event.getX(), (int) event.getY());
                return true;
            } else {
                if (singleTapListener != null && tapReady) {
                    singleTapListener.onSingleTap(LPWhiteBoardView.this);
                    tapReady = false;
                    singleTapSubscription = Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new LPErrorPrintSubscriber() {
                                @Override
                                public void call(Object o) {
                                    tapReady = true;
                                }
                            });
                }
            }
            return isAnimateTouchEnabled();
        }

        @Override
        public boolean onDoubleTap(MotionEvent arg0) {
            // The double-tap listener is called in every mode, pen mode included.
            if (doubleTapListener != null)
                doubleTapListener.onDoubleTap(LPWhiteBoardView.this);
            return isAnimateTouchEnabled();
        }
    };

    /**
     * Scale at which the page fits the view. PageItem.fitToView writes it, and the pinch handlers
     * use it as the starting point and for the limits.
     */
    private float fitScale = 1f;

    /**
     * Builds the image request URL. Anything from '@' on is cut. When the path ends in a listed
     * image extension and isTrustedImageHost accepts the host, a resize suffix with height, width,
     * fixed options and the format extension is appended. Both sides become 720 when either
     * exceeds 720, so a 1920 by 1080 page requests 720h and 720w, while a 640 by 480 page keeps
     * 480h and 640w. Other URLs are returned with only the '@' cut.
     */
    private static String buildImageUrl(String url, int originWidth, int originHeight) {
        Log.i("mineimage", originWidth + "+:" + originHeight);

        final String suffix = getImageSuffix();
        final int maxResolution = 720;
        int maxSide = Math.max(originWidth, originHeight);

        if (maxSide > maxResolution) {
            originHeight = maxResolution;
            originWidth = maxResolution;
        }

        if (url.contains("@")) {
            url = url.split("@")[0];
        }

        if ((url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") ||
                url.endsWith(".webp") || url.endsWith(".bmp") || (url.endsWith(".gif")))
                && isTrustedImageHost(url)) {
            return url + "@" + originHeight + "h_" + originWidth + "w_0e_1l_2o" + suffix;
        }
        return url;
    }

    private static String getImageSuffix() {
        // WebP on API 14 (Ice Cream Sandwich) and above, PNG below.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? ".webp"
                : ".png";
    }

    /**
     * True only when the parsed host ends with one of the listed suffixes; only those URLs get the
     * resize suffix from buildImageUrl.
     */
    private static boolean isTrustedImageHost(String url) {
        LPBJUrl uri = LPBJUrl.parse(url);
        String host = uri.getHost();
        return host.endsWith(".cdn-alpha.example") ||
                host.endsWith(".cdn-beta.example") ||
                host.endsWith(".cdn-gamma.example") ||
                host.endsWith(".cdn-delta.example") ||
                host.endsWith(".cdn-epsilon.example");
    }

    /**
     * Warms Picasso's cache for the two pages on each side of the current one. URLs are built with
     * buildImageUrl, as for network pages, so the later real load can hit the cache. fetch
     * downloads without displaying, and tagging with the context lets those requests be paused or
     * cancelled as a group. Called after each background image finishes loading.
     */
    private void preloadAdjacentPages() {
        String nextImage = buildImageUrl(pageAdapter.getPageUrl(currentPageIndex + 1), pageAdapter.getPageWidth(currentPageIndex + 1), pageAdapter.getPageHeight(currentPageIndex + 1));
        String prevImage = buildImageUrl(pageAdapter.getPageUrl(currentPageIndex - 1), pageAdapter.getPageWidth(currentPageIndex - 1), pageAdapter.getPageHeight(currentPageIndex - 1));
        String next2 = buildImageUrl(pageAdapter.getPageUrl(currentPageIndex + 2), pageAdapter.getPageWidth(currentPageIndex + 2), pageAdapter.getPageHeight(currentPageIndex + 2));
        String prev2 = buildImageUrl(pageAdapter.getPageUrl(currentPageIndex - 2), pageAdapter.getPageWidth(currentPageIndex - 2), pageAdapter.getPageHeight(currentPageIndex - 2));
        if (!TextUtils.isEmpty(nextImage)) {
            Picasso.with(getContext()).load(nextImage).tag(getContext()).fetch();
        }
        if (!TextUtils.isEmpty(prevImage)) {
            Picasso.with(getContext()).load(prevImage).tag(getContext()).fetch();
        }
        if (!TextUtils.isEmpty(prev2)) {
            Picasso.with(getContext()).load(prev2).tag(getContext()).fetch();
        }
        if (!TextUtils.isEmpty(next2)) {
            Picasso.with(getContext()).load(next2).tag(getContext()).fetch();
        }
    }

    /**
     * Shapes are matched by number, and every match receives the incoming id. With no match the
     * shape is appended and completed. With a match, a laser shape (which moves) is also updated by id.
     */
    public void addOrUpdateShape(int pageIndex, Shape shape) {
        if (pageItems != null && pageIndex >= 0 && pageIndex < pageItems.length && pageItems[pageIndex] != null) {
            boolean add = true;
            for (Shape item : pageItems[pageIndex].shapes) {
                if (shape.number.equals(item.number)) {
                    item.id = shape.id;
                    add = false;
                }
            }
            if (add) {
                pageItems[pageIndex].shapes.offer(shape);
                shape.measureRect();
            } else if (shape instanceof LaserShape) {
                updateShape(pageIndex, shape);
            }
        }
    }

    /**
     * Replaces the page's shape queue wholesale and does nothing for unloaded pages. drawItem
     * repaints the bitmap on a later tick when the count differs from the last draw.
     */
    public void setPageShapes(int pageIndex, ArrayList<Shape> pageShapes) {
        if (pageItems != null && pageIndex < pageItems.length && pageItems[pageIndex] != null) {
            pageItems[pageIndex].shapes.clear();
            pageItems[pageIndex].shapes.addAll(pageShapes);
        }
    }

    /**
     * Models are queued, not drawn. rebuildShapes turns them into shapes once a page size is
     * known, either from the loaded background or from a page-size message. Models for pages
     * without an item are dropped.
     */
    public void addShapeModels(int pageIndex, List<LPShapeModel> shapeModels) {
        if (pageItems != null && pageIndex < pageItems.length && pageItems[pageIndex] != null) {
            pageItems[pageIndex].pendingModels.addAll(shapeModels);
        }
    }

    public void addShapeModel(int pageIndex, LPShapeModel shapeModel) {
        if (pageItems != null && pageIndex < pageItems.length && pageItems[pageIndex] != null) {
            pageItems[pageIndex].pendingModels.add(shapeModel);
        }
    }

    /**
     * Copies the incoming shape into the first queued shape with the same id, then drops the
     * cached bitmap. This is needed because an in-place change leaves the count unchanged, which
     * drawItem would otherwise treat as nothing to redraw.
     */
    public void updateShape(int pageIndex, Shape shape) {
        if (pageItems != null && pageIndex < pageItems.length && pageItems[pageIndex] != null) {
            for (Shape item : pageItems[pageIndex].shapes) {
                if (shape.id.equals(item.id)) {
                    item.copy(shape);
                    break;
                }
            }
            pageItems[pageIndex].recycleShapeBitmap();
            drawHandler.postDraw();
        }
    }

    /**
     * Accepts a single id or a comma-separated list, skipping empty entries; "a,,b" removes a and
     * b.
     */
    public void deleteShape(int pageIndex, String shapeID) {
        if (shapeID.contains(",")) {
            String[] ids = shapeID.split(",");
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    removeShapeById(pageIndex, id);
                }
            }
        } else {
            removeShapeById(pageIndex, shapeID);
        }
    }

    public int getCurrentPageShapeCount() {
        // This is the number of shapes drawn into the bitmap on the last drawItem, not the current
        // queue size.
        return getCurrentPageItem() == null ? 0 : getCurrentPageItem().shapeCount;
    }

    /**
     * Removes only the first shape with the id, then drops the bitmap so the next frame redraws
     * from the queue.
     */
    private void removeShapeById(int pageIndex, String id) {
        if (pageItems != null && pageIndex < pageItems.length && pageItems[pageIndex] != null) {
            Iterator<Shape> it = pageItems[pageIndex].shapes.iterator();
            while (it.hasNext()) {
                if (it.next().id.equals(id)) {
                    it.remove();
                    break;
                }
            }
            pageItems[pageIndex].recycleShapeBitmap();
            drawHandler.postDraw();
        }
    }

    /**
     * Per-page state: the Picasso target for the background, the page's natural size and display
     * scale, the queue of committed shapes, the models waiting for a size, and the stroke in
     * progress. The view is held through a WeakReference, so a pending image load does not keep it
     * reachable.
     */
    private static class PageItem implements Target {

        WeakReference<LPWhiteBoardView> viewRef;

        public PageItem(LPWhiteBoardView view) {
            viewRef = new WeakReference<>(view);
        }

        private int pageWidth;
        private int pageHeight;
        /**
         * Factor from page pixels to view pixels; fitToView and pinch zoom set it.
         */
        private float scale = 1;

        private Bitmap backBitmap;
        /**
         * Committed shapes rendered at page resolution. Null means drawItem must allocate a new
         * bitmap and redraw every shape into it.
         */
        private Bitmap shapeBitmap;
        private String imageUrl;
        /**
         * Limits onBitmapFailed to a single retry.
         */
        private boolean retried = false;

        /**
         * The stroke being drawn. drawItem paints it live at display scale until the draw thread
         * commits it into shapes.
         */
        private Shape pendingShape;

        /**
         * Concurrent queues because the main, touch and draw threads all add, remove and iterate
         * shapes.
         */
        private ConcurrentLinkedQueue<Shape> shapes = new ConcurrentLinkedQueue<>();
        private ConcurrentLinkedQueue<LPShapeModel> pendingModels = new ConcurrentLinkedQueue<>();

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            backBitmap = bitmap;
            rebuildShapes(backBitmap.getWidth(), backBitmap.getHeight());
            if (viewRef.get() != null) {
                viewRef.get().preloadAdjacentPages();
            }
        }

        /**
         * Fits the page to the view at the given size, times 4 in translucent mode, so 480 by 270
         * becomes 1920 by 1080. It then clears the queued shapes and converts the pending models
         * at the new size, skipping models the converter returns null for. The models are consumed
         * once converted. If the view is gone, nothing changes.
         */
        private void rebuildShapes(int pageWidth, int pageHeight) {
            if (translucent) {
                pageWidth *= 4;
                pageHeight *= 4;
            }
            if (viewRef.get() != null) {
                fitToView(viewRef.get().scaleType, pageWidth, pageHeight);
                shapes.clear();
                if (pendingModels != null && pendingModels.size() > 0) {
                    ArrayList<Shape> steps = new ArrayList<Shape>();
                    for (LPShapeModel model : pendingModels) {
                        Shape step = LPShapeConverter.getShapeFromModel(model, this.pageWidth, this.pageHeight);
                        if (step != null) {
                            steps.add(step);
                        }
                    }
                    shapes.addAll(steps);
                    pendingModels.clear();
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        /**
         * Retries once, only for URLs starting with "http", requesting the 720 by 720 variant.
         * buildImageUrl first cuts the earlier '@' suffix from the URL already tried.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (viewRef.get() != null && !retried && imageUrl.startsWith("http")) {
                Picasso.with(viewRef.get().getContext()).load(buildImageUrl(imageUrl, 720, 720)).into(this);
                retried = true;
            }
        }

        /**
         * FIT_CENTER picks the largest scale that shows the whole page. FIT_XY fills the width, or
         * the height if the page would then fall short vertically, so one side may overflow and
         * scroll. Example: a 1000 by 500 page in a 1080 by 1920 view gives 1.08 for FIT_CENTER
         * (3.84 would be too wide) and 3.84 for FIT_XY (1.08 would be too short). A zero view size
         * gives scale 0, which updateScale ignores.
         */
        public void fitToView(ScaleType scaleType, int pageWidth, int pageHeight) {
            if (viewRef.get() != null) {

                LPWhiteBoardView view = viewRef.get();
                float fitScale;
                if (scaleType == ScaleType.FIT_CENTER) {
                    fitScale = (float) view.viewHeight / (float) pageHeight;
                    if (fitScale * (float) pageWidth > view.viewWidth) {
                        fitScale = (float) view.viewWidth / (float) pageWidth;
                    }
                } else {
                    fitScale = (float) view.viewWidth / (float) pageWidth;
                    if (fitScale * (float) pageHeight < view.viewHeight) {
                        fitScale = (float) view.viewHeight / (float) pageHeight;
                    }
                }
                view.fitScale = fitScale;

                updateScale(fitScale, pageWidth, pageHeight);
            }
        }

        /**
         * Stores scale and page size together and requests a frame. A zero scale is ignored,
         * keeping the previous size and scale.
         */
        public void updateScale(float newScale, int pageWidth, int pageHeight) {
            if (newScale != 0 && viewRef.get() != null) {
                LPWhiteBoardView view = viewRef.get();
                scale = newScale;
                this.pageWidth = pageWidth;
                this.pageHeight = pageHeight;
                if (view.drawHandler != null) {
                    view.drawHandler.postDraw();
                }
            }
        }

        /**
         * Changes only the scale and keeps the current page size; used by pinch zoom.
         */
        public void setScale(float scale) {
            updateScale(scale, pageWidth, pageHeight);
        }

        public void recycleShapeBitmap() {
            if (shapeBitmap != null && !shapeBitmap.isRecycled()) {
            }
            // Dropping the reference is enough to force a full repaint: drawItem allocates a new
            // bitmap and resets shapeCount to 0.
            shapeBitmap = null;
        }

        /**
         * Shape count drawn into shapeBitmap on the last drawItem; a mismatch with the queue
         * triggers a full redraw.
         */
        private int shapeCount = 0;

        /**
         * Draws this page shifted by xOffset plus the shared scroll offset. Shapes live in a
         * page-sized bitmap, redrawn only when their count changes, then stretched over the
         * centred, scaled page rectangle on top of the background; in translucent mode the bitmap
         * is drawn alone. Example: a 1000 by 500 page at scale 1.08 in a 1080 by 1920 view has
         * margins 0 and 690, so it spans y 690 to 1230.
         */
        public void drawItem(Canvas canvas, int xOffset) {
            LPWhiteBoardView view = viewRef.get();
            if (view == null) {
                return;
            }
            final float xPos = view.scrollOffset.x + xOffset;
            final float yPos = view.scrollOffset.y;
            if (pageHeight != 0 && pageWidth != 0 && scale != 0) {
                final float oldScale = scale;
                final int xMargin = (int) ((view.viewWidth - pageWidth * oldScale) / 2.0f);
                final int yMargin = (int) ((view.viewHeight - pageHeight * oldScale) / 2.0f);
                if (shapeBitmap == null) {
                    shapeCount = 0;
                    // ARGB_4444 uses half the memory of ARGB_8888 per pixel, at lower colour
                    // precision, for a bitmap as large as the page.
                    shapeBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_4444);
                }
                // A snapshot keeps the count compared and the shapes drawn consistent while other
                // threads change the queue.
                ArrayList<Shape> shapesCopy = new ArrayList<Shape>(shapes);
                Canvas bitmapCanvas = new Canvas(shapeBitmap);
                // 如果step数量没变，就不怎么画了
                if (shapesCopy.size() != shapeCount) {
                    shapeBitmap.eraseColor(Color.TRANSPARENT);
                    for (Shape step : shapesCopy) {
                        step.onDraw(bitmapCanvas, 1, 0, 0);
                    }
                }
                // Recorded after every draw, so unchanged counts skip the redraw on later frames.
                shapeCount = shapesCopy.size();
                Rect rect = new Rect();
                rect.left = (int) (xPos + xMargin);
                rect.top = (int) (yPos + yMargin);
                rect.right = (int) (xPos + xMargin + pageWidth * oldScale);
                rect.bottom = (int) (yPos + yMargin + pageHeight * oldScale);

                if (translucent) {
                    if (shapeBitmap != null && !shapeBitmap.isRecycled()) {
                        canvas.drawBitmap(shapeBitmap, null, rect, view.shapePaint);
                    }
                } else {
                    if (backBitmap != null && !backBitmap.isRecycled()) {// 绘制背景
                        canvas.drawBitmap(backBitmap, null, rect, view.shapePaint);
                        if (shapeBitmap != null && !shapeBitmap.isRecycled()) {// 绘制步骤
                            canvas.drawBitmap(shapeBitmap, null, rect, view.shapePaint);
                        }
                    } else if (view.getPlaceHolderView() != null) { // 无背景(默认placeholder)
                        // Until the background arrives, the placeholder is drawn at the page's
                        // scroll position instead.
                        view.getPlaceHolderView().onDraw(canvas, xPos, yPos);
                    }
                }

                if (pendingShape != null) {
                    // The live stroke's points are in page pixels, so it is drawn with the scale
                    // and the margin-shifted origin.
                    pendingShape.onDraw(canvas, oldScale, xPos + xMargin, yPos + yMargin);
                }
            } else if (view.getPlaceHolderView() != null) {// 无背景(默认placeholder)
                // A page with no known size yet shows only the placeholder.
                view.getPlaceHolderView().onDraw(canvas, xPos, yPos);
            }
        }
    }

    /**
     * Animates scrollOffset. Starting a scroll here only configures an OverScroller; the touch
     * thread's computeScrollPage then polls it, copies the position into scrollOffset and re-posts
     * itself until the scroll finishes.
     */
    private static class PageScroller {

        private OverScroller mScroller, pageScroller;
        private WeakReference<LPWhiteBoardView> viewRef;

        PageScroller(LPWhiteBoardView view) {
            viewRef = new WeakReference<>(view);
            mScroller = new OverScroller(viewRef.get().getContext());
            pageScroller = new OverScroller(viewRef.get().getContext());
        }

        public void stopScrolling() {
            if (mScroller != null) {
                mScroller.forceFinished(true);
            }
            if (pageScroller != null) {
                pageScroller.forceFinished(true);
            }
        }

        /**
         * Slides x from startX to the target page, or back to 0 when the target is the current
         * page. Toward a higher index x ends at -width, toward a lower one at +width, where width
         * is the scaled page width or the view width if larger. Both take 1000 ms and bring y back
         * to 0; a spring-back takes 500 ms and leaves y. Example: width 1200, startX -300, forward
         * gives dx -900. The target index is passed on so the page switch fires when the animation
         * ends.
         */
        public void fling(int startX, int prevIndex) {
            if (viewRef.get() != null) {
                LPWhiteBoardView view = viewRef.get();
                int width = Math.max((int) (view.pageItems[view.currentPageIndex].pageWidth * view.pageItems[view.currentPageIndex].scale), view.viewWidth);
                if (prevIndex > view.currentPageIndex) {
                    pageScroller.startScroll(startX, view.scrollOffset.y, -(width - Math.abs(startX)), -view.scrollOffset.y, 1000);
                } else if (prevIndex < view.currentPageIndex) {
                    pageScroller.startScroll(startX, view.scrollOffset.y, width - Math.abs(startX), -view.scrollOffset.y, 1000);
                } else if (prevIndex == view.currentPageIndex) {
                    pageScroller.startScroll(startX, view.scrollOffset.y, -startX, 0, 500);
                }
                view.touchHandler.postComputeScrollPage(prevIndex);
            }
        }

        /**
         * Slides both axes to the given end point over OverScroller's default duration, keeping
         * the current page as the target.
         */
        public void startDragScroll(int startX, int endX, int startY, int endY) {
            if (viewRef.get() != null) {
                LPWhiteBoardView view = viewRef.get();
                pageScroller.startScroll(startX, startY, endX - startX, endY - startY);
                view.touchHandler.postComputeScrollPage(view.currentPageIndex);
            }
        }

        public void startVerticalScroll(int startY, int endY) {
            if (viewRef.get() != null) {
                LPWhiteBoardView view = viewRef.get();
                // Animates only y, from startY to endY, at the current x.
                pageScroller.startScroll(view.scrollOffset.x, startY, 0, endY - startY);
                view.touchHandler.postComputeScrollPage(view.currentPageIndex);
            }
        }
    }

    // 加载图片相关
    static class PageLoadHandler extends ViewHandler {

        private final int msgPageChange = 0;
        private final int msgPageSelected = 1;
        private final int msgPageSize = 2;
        private final int msgPageHandSelected = 3;

        public PageLoadHandler(LPWhiteBoardView view, Looper looper) {
            super(view, looper);
        }

        /**
         * The page index travels in arg1; the page is created when the message is handled.
         */
        public void requestPage(int pageIndex) {
            Message message = new Message();
            message.what = msgPageChange;
            message.arg1 = pageIndex;
            sendMessage(message);
        }

        public void postPageSelected() {
            Log.i("LPWhiteBoardView", "postMessagePageSelected");
            sendEmptyMessage(msgPageSelected);
        }

        public void postPageHandSelected() {
            Log.i("LPWhiteBoardView", "postMessagePageHandScrollSelected");
            sendEmptyMessage(msgPageHandSelected);
        }

        /**
         * Width goes in arg1 and height in arg2. The handler applies them to whichever page is
         * current when the message runs.
         */
        public void postPageSize(int currentPageIndex, int pageWidth, int pageHeight) {
            Message message = new Message();
            message.what = msgPageSize;
            message.arg1 = pageWidth;
            message.arg2 = pageHeight;
            sendMessage(message);
        }


        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() != null) {
                LPWhiteBoardView view = viewRef.get();
                // Recreates the page array, sized from the adapter, after release has nulled it.
                if (view.pageItems == null && view.pageAdapter != null) {
                    view.pageItems = new PageItem[view.pageAdapter.getCount()];
                }
                if (msg.what == msgPageChange) {
                    int pageIndex = msg.arg1;
                    if (view.pageItems != null && pageIndex >= 0 && pageIndex < view.pageItems.length) {
                        // Only a missing item is created, so a repeat request for a loaded page
                        // just triggers a frame.
                        if (view.pageItems[pageIndex] == null) {
                            PageItem pageItem = new PageItem(view);
                            String imageUrl = view.pageAdapter.getPageUrl(pageIndex);
                            int pageWidth = view.pageAdapter.getPageWidth(pageIndex);
                            int pageHeight = view.pageAdapter.getPageHeight(pageIndex);
                            // A page without a URL gets no item and no frame request; it stays
                            // blank until requested again.
                            if (TextUtils.isEmpty(imageUrl)) {
                                return;
                            } else if (imageUrl.startsWith("file://")) {
                                // Local files are loaded as given, without resize parameters.
                                Picasso.with(view.getContext()).load(imageUrl).into(pageItem);
                            } else {
                                imageUrl = buildImageUrl(imageUrl, pageWidth, pageHeight);
                                Log.i("lpwhiteboardview", imageUrl);
                                // In translucent mode no background is fetched, so the page size
                                // and shapes arrive only through postPageSize.
                                if (!translucent) {
                                    Picasso.with(view.getContext()).load(imageUrl).into(pageItem);
                                }
                            }
                            pageItem.imageUrl = imageUrl;
                            // Storing the item in pageItems keeps it reachable; Picasso holds
                            // targets weakly, and an unreferenced item could miss its callback.
                            view.pageItems[pageIndex] = pageItem;
                        }
                        if (view.drawHandler != null) {
                            view.drawHandler.postDraw();
                        }
                    }
                } else if (msg.what == msgPageSelected) {
                    // Resets the pinch base so the next pinch on this page starts from its fit
                    // scale.
                    view.pinchScale = 1f;
                    if (view.pageSelectedListener != null) {
                        view.pageSelectedListener.onPageSelected(view, view.currentPageIndex);
                    }
                } else if (msg.what == msgPageHandSelected) {
                    view.pinchScale = 1f;
                    if (view.pageSelectedListener != null) {
                        view.pageSelectedListener.onPageHandSelected(view, view.currentPageIndex);
                    }
                } else if (msg.what == msgPageSize) {
                    if (view.pageItems != null && view.pageItems[view.currentPageIndex] != null) {
                        view.pageItems[view.currentPageIndex].rebuildShapes(msg.arg1, msg.arg2);
                    }
                }
            }
        }
    }

    // 绘图相关
    private static class DrawHandler extends ViewHandler {

        /**
         * Guards against starting a draw while the previous one is still marked as running.
         */
        private final AtomicBoolean drawing = new AtomicBoolean();

        DrawHandler(LPWhiteBoardView view, Looper looper) {
            super(view, looper);
        }

        void postDraw() {
            // Removing first collapses every queued draw, including a pending delayed tick, into
            // one immediate draw.
            removeMessages(1);//一次刷新渲染
            sendEmptyMessage(1);
        }

        /**
         * The draw loop's tick; a new frame is attempted every 150 ms while the current page
         * exists.
         */
        void postDrawDelayed() {
            sendEmptyMessageDelayed(1, 150);
        }

        void postClearBitmaps() {
            sendEmptyMessage(2);
        }

        void postRecycleCurrent() {
            sendEmptyMessage(6);
        }

        void postClearShapes() {
            sendEmptyMessage(3);
        }

        void postCommitShape() {
            sendEmptyMessage(5);
        }

        void postPageChange(int pageIndex, boolean scrolled) {
            Message message = new Message();
            message.what = 4;
            message.arg1 = pageIndex;
            message.arg2 = scrolled ? 1 : 0;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() != null) {
                LPWhiteBoardView view = viewRef.get();
                if (view.pageItems != null && view.currentPageIndex < view.pageItems.length && view.pageItems[view.currentPageIndex] != null) {
                    if (msg.what == 1) {
                        // A paused view skips painting but still re-arms the loop below.
                        if (view.resumed.get()) {
                            if (drawing.get()) {
                                return;
                            }
                            drawing.set(true);
                            try {
                                view.drawPages();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                drawing.set(false);
                            }
                        }
                        // One delayed draw replaces any others queued meanwhile, so the loop never
                        // multiplies.
                        removeMessages(1);
                        postDrawDelayed();
                    } else if (msg.what == 2) {
                        PageItem pageItem = view.pageItems[view.currentPageIndex];
                        if (pageItem != null) {
                            pageItem.recycleShapeBitmap();
                        }
                    } else if (msg.what == 3) {
                        PageItem pageItem = view.pageItems[view.currentPageIndex];
                        if (pageItem != null) {
                            pageItem.shapes.clear();
                        }
                    } else if (msg.what == 4) {
                        // The index is set and the scroll reset first, so the next frame draws the
                        // new page centred. The old page's item is discarded and rebuilt from
                        // scratch if revisited. The kind of selection callback depends on whether
                        // a drag-scroll animation caused the switch.
                        int oldPageIndex = view.currentPageIndex;
                        view.currentPageIndex = msg.arg1;
                        view.scrollOffset = new Point(0, 0);
                        if (view.pageItems != null && oldPageIndex != view.currentPageIndex) {
                            PageItem pageItem = view.pageItems[oldPageIndex];
                            if (pageItem != null) {
                                pageItem.recycleShapeBitmap();
                                pageItem.shapes.clear();
                                view.pageItems[oldPageIndex] = null;
                                Log.i("LPWhiteBoardView", "handleMessage");
                                if (msg.arg2 == 1) {
                                    view.pageHandler.postPageHandSelected();
                                } else {
                                    view.pageHandler.postPageSelected();
                                }
                            }
                        }
                    } else if (msg.what == 6) {
                        // Discards the current item without changing the index; the next
                        // requestPage rebuilds it.
                        int oldPageIndex = view.currentPageIndex;
                        PageItem pageItem = view.pageItems[oldPageIndex];
                        if (pageItem != null) {
                            pageItem.recycleShapeBitmap();
                            pageItem.shapes.clear();
                            view.pageItems[oldPageIndex] = null;
                        }
                    } else if (msg.what == 5) {
                        // Commits the live stroke. It is painted straight into the cached bitmap,
                        // queued through addShape, and then passed to the shape listener with the
                        // page size.
                        PageItem pageItem = view.pageItems[view.currentPageIndex];
                        if (pageItem != null) {
                            Shape step = pageItem.pendingShape;
                            if (step != null) {
                                if (pageItem.shapeBitmap != null && !pageItem.shapeBitmap.isRecycled()) {
                                    Canvas canvas = new Canvas(pageItem.shapeBitmap);
                                    step.onDraw(canvas, 1, 0, 0);
                                    pageItem.pendingShape = null;
                                }
                                view.addShape(step);
                                if (view.shapeListener != null) {
                                    view.shapeListener.sendShape(step, pageItem.pageWidth, pageItem.pageHeight, view.currentPageIndex, view.currentPageIndex);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 触控绘图相关
    static class TouchDrawHandler extends ViewHandler {

        private final int idleState = -1;
        private final int downCode = 0;
        private final int moveCode = 1;//手指移动
        private final int upCode = 2;
        private final int scrollCode = 3;
        private final int unusedCode = 4;
        private final int eraseCode = 5;
        /**
         * Idle until startStroke; endStroke and eraseAt return it to idle.
         */
        private int touchState = idleState;

        /**
         * Built on down and extended on move; it becomes the page's pendingShape once valid.
         */
        private Shape currentStroke;

        public TouchDrawHandler(LPWhiteBoardView view, Looper looper) {
            super(view, looper);
        }

        public void startStroke(int x, int y) {
            if (touchState == idleState) {
                touchState = downCode;
                Message message = new Message();
                message.what = downCode;
                message.arg1 = x;
                message.arg2 = y;
                sendMessage(message);
            }
        }

        public void moveStroke(int x, int y) {
            if (touchState >= downCode && touchState <= moveCode) {
                touchState = moveCode;
                Message message = new Message();
                message.what = moveCode;
                message.arg1 = x;
                message.arg2 = y;
                sendMessage(message);
            }
        }

        public void endStroke() {
            if (touchState == moveCode) {
                touchState = idleState;
                sendEmptyMessage(upCode);
            }
        }

        public void eraseAt(int x, int y) {
            Message message = new Message();
            message.what = eraseCode;
            message.arg1 = x;
            message.arg2 = y;
            sendMessage(message);
            // Resetting to idle lets the next down start a new stroke even if one was in progress.
            touchState = idleState;
        }

        // post compute scroll offset for page
        public void postComputeScrollPage(int prevIndex) {
            Log.i("LPWhiteBoardView", "postMessageComputeScrollPage");
            Message message = new Message();
            message.what = scrollCode;
            message.arg1 = prevIndex;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() != null) {

                LPWhiteBoardView view = viewRef.get();
                if (view.pageItems == null) {
                    return;
                } else {
                    PageItem item = view.pageItems[view.currentPageIndex];
                    if (item == null) {
                        return;
                    } else {
                        if (msg.what == downCode) {
                            // The stroke starts with a copy of the view paint, its width
                            // multiplied by the page scale; at commit the view's own paint
                            // replaces it.
                            Paint paint = new Paint(view.shapePaint);
                            float width = paint.getStrokeWidth();
                            paint.setStrokeWidth(item.scale * width);
                            currentStroke = ShapeUtils.createShape(view.inputShapeType, paint);
                            Point point = toPageCoords(msg.arg1, msg.arg2);
                            currentStroke.setSourcePoint(point);
                        } else if (msg.what == moveCode) {
                            Point point = toPageCoords(msg.arg1, msg.arg2);
                            if (currentStroke == null) {
                                return;
                            }
                            currentStroke.appendPoint(point);
                            // The stroke becomes the live pendingShape only once valid, and never
                            // when it has already been committed.
                            if (currentStroke.isValid() && !item.shapes.contains(currentStroke)) {
                                item.pendingShape = currentStroke;
                            }
                        } else if (msg.what == upCode) {
                            if (currentStroke == null) {
                                return;
                            }
                            // Bounds are measured before commit, so eraser hit tests can use them.
                            currentStroke.measureRect();
                            if (item.pendingShape != null) {
                                item.pendingShape.setPaint(view.shapePaint);
                                // The commit runs on the draw thread, so the bitmap and
                                // pendingShape are changed between frames, not during one.
                                view.drawHandler.postCommitShape();
                            }
                        } else if (msg.what == scrollCode) {
                            computeScrollPage(msg.arg1);
                        } else if (msg.what == unusedCode) {
                        } else if (msg.what == eraseCode) {
                            Point point = toPageCoords(msg.arg1, msg.arg2);
                            eraseShapeAt(point);
                        }

                        // A frame is requested after every touch message, so strokes appear as
                        // they grow.
                        if (view.drawHandler != null) {
                            view.drawHandler.postDraw();
                        }
                    }
                }
            }
        }

        /**
         * Removes the newest shape whose measured bounds contain the point. Searching a snapshot
         * from the end matches drawing order, where later shapes lie on top. The bitmap is dropped
         * and a frame requested even when nothing was hit.
         */
        private void eraseShapeAt(Point point) {
            LPWhiteBoardView view = viewRef.get();
            ArrayList<Shape> shapes = new ArrayList<Shape>(view.pageItems[view.currentPageIndex].shapes);
            Shape toErase = null;
            for (int i = shapes.size() - 1; i >= 0; i--) {//从最新绘制的shape开始删除
                if (shapes.get(i).getRect().contains(point.x, point.y)) {
                    toErase = shapes.get(i);
                    break;
                }
            }
            if (toErase != null && view.pageItems[view.currentPageIndex].shapes.contains(toErase)) {
                view.pageItems[view.currentPageIndex].shapes.remove(toErase);
                if (view.shapeListener != null) {
                    view.shapeListener.eraseShape(toErase, view.currentPageIndex);
                }
            }
            view.drawHandler.postClearBitmaps();
            view.drawHandler.postDraw();
        }

        // scroll方式计算
        private void computeScrollPage(int prevPage) {
            // One step of the scroll animation. Each running scroller's position is copied into
            // scrollOffset, and the step re-posts itself while either scroller runs, requesting a
            // frame each time. A fling within 50 px of its end is cut short and handed to fling()
            // for the final slide. When both scrollers have finished and the target differs from
            // the current page, the switch is posted as scroll-caused.
            LPWhiteBoardView view = viewRef.get();
            if (view == null) {
                return;
            }

            PageScroller scroller = view.scroller;
            if (scroller == null) {
                return;
            }

            OverScroller flingScroller = scroller.mScroller;
            OverScroller pageScroller = scroller.pageScroller;
            if (flingScroller.computeScrollOffset()) {
                if (Math.abs(flingScroller.getFinalX() - flingScroller.getCurrX()) < 50 && Math.abs(flingScroller.getFinalX() - flingScroller.getCurrX()) != 0) {
                    flingScroller.forceFinished(true);
                    scroller.fling(flingScroller.getCurrX(), prevPage);
                } else {
                    view.scrollOffset.x = flingScroller.getCurrX();
                    view.scrollOffset.y = flingScroller.getCurrY();
                    postComputeScrollPage(prevPage);
                }
            }
            if (pageScroller.computeScrollOffset()) {
                view.scrollOffset.x = pageScroller.getCurrX();
                view.scrollOffset.y = pageScroller.getCurrY();
                postComputeScrollPage(prevPage);
            }

            if (view.drawHandler != null) {
                view.drawHandler.postDraw();

                if (!flingScroller.computeScrollOffset() && pageScroller.isFinished()) {
                    if (view.drawHandler != null && prevPage != view.currentPageIndex) {
                        view.drawHandler.postPageChange(prevPage, true);
                        scroller.stopScrolling();
                    }
                }
            }
        }

        /**
         * Converts a view point to page pixels. It removes the centring margin, clamps into the
         * scaled page, subtracts the scroll offset and divides by scale. Example: scale 1.08 and
         * yMargin 690, with no scroll, turn a touch at y 1230 into 540, then 540 / 1.08 = 500, the
         * bottom edge of a 500 px page.
         */
        private Point toPageCoords(int x, int y) {
            LPWhiteBoardView view = viewRef.get();
            PageItem item = view.pageItems[view.currentPageIndex];
            if (item == null) {
                return null;
            }
            final float oldScale = item.scale;
            final int xMargin = (int) ((view.viewWidth - item.pageWidth * oldScale) / 2.0f);
            final int yMargin = (int) ((view.viewHeight - item.pageHeight * oldScale) / 2.0f);

            x = Math.max(0, Math.min(x - xMargin, (int) (item.pageWidth * oldScale)));
            y = Math.max(0, Math.min(y - yMargin, (int) (item.pageHeight * oldScale)));
            x -= view.scrollOffset.x;
            y -= view.scrollOffset.y;
            Point point = null;
            if (item.scale != 0) {
                point = new Point((int) (x / item.scale), (int) (y / item.scale));
            } else {
                point = new Point(x, y);
            }
            return point;
        }
    }

    /**
     * Base for the three handlers. It binds a handler to a given looper and keeps the view in a
     * WeakReference, so queued messages do not keep it reachable; each handler checks viewRef
     * before use.
     */
    static class ViewHandler extends Handler {

        WeakReference<LPWhiteBoardView> viewRef;

        ViewHandler(LPWhiteBoardView view, Looper looper) {
            super(looper);
            viewRef = new WeakReference<LPWhiteBoardView>(view);
        }
    }
}
