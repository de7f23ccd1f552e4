/*
 * Renders a paged whiteboard on a SurfaceView: each page shows a background bitmap loaded through
 * Picasso, with a layer of drawn shapes on top, and the user can swipe between pages, pinch-zoom,
 * and draw or erase shapes by touch. The work is split across three handlers. UIHandler runs on
 * the main looper and creates PageItems and reports page selection. DrawHandler runs on its own
 * thread; it repaints the surface every 150 ms while the current page exists and applies page
 * changes in order with painting. TouchDrawHandler runs on a third thread; it turns touch points
 * into shapes and steps the flip scroll animations. mPageItems, mPageIndex and the pan offset
 * mCurrentPoint are shared by all three. The handler threads start in surfaceCreated and are torn
 * down by release from surfaceDestroyed.
 */
package com.zenberix.pbvm.ppt.whiteboard;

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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.models.LPShapeModel;
import com.zenberix.pbvm.ppt.util.LPShapeConverter;
import com.zenberix.pbvm.ppt.util.ShapeUtils;
import com.zenberix.pbvm.ppt.views.PlaceHolderView;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTRouterCallbackListener;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTRouterListener;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPVibratorUtil;
import com.zenberix.pbvm.ppt.whiteboard.shape.LaserShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.Shape;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LPWhiteBoardView extends SurfaceView implements SurfaceHolder.Callback, LPAnimPPTRouterCallbackListener {
    /**
     * The scale bounds are multipliers of picInitialScale, not absolute scales. With a fit scale
     * of 0.5, a pinch can range from 0.5 to 2.5.
     */
    private static final float MAX_SCALE_SIZE = 5f;
    private static final float MIN_SCALE_SIZE = 1f;
    /**
     * Caps the width and height requested by generateAliCloudImage, and is also the size used for
     * the single retry in onBitmapFailed.
     */
    private static final int DEFAULT_PPT_WIDTH = 720;

    /**
     * Static, so it is shared by every instance. saveAnimStatus sets it and loadAnimStatus clears
     * it, which lets one view hand its navigation flags to another.
     */
    public static boolean isAnimStatusSaved = false;

    /**
     * Static and read in initParameters, so it must be set before the view is constructed to
     * affect z-order, surface format and default stroke width. It also changes touch routing, page
     * drawing and whether UIHandler loads http backgrounds.
     */
    public static boolean isAnimPPT = false;
    /**
     * Static copies of the four navigation flags, written by saveAnimStatus and read back by
     * loadAnimStatus.
     */
    public static boolean hasNextStepStatic;
    public static boolean hasPrevStepStatic;
    public static boolean hasNextPageStatic;
    public static boolean hasPrevPageStatic;


    /**
     * Set by onAnimPageChangeFinish. onAnimTouchEvent uses them to choose between a step change
     * and a page change, and to tell the listener when a swipe cannot go further.
     */
    public boolean hasNextStep;
    public boolean hasPrevStep;
    public boolean hasNextPage;
    public boolean hasPrevPage;
    /**
     * True between onAnimPageChangeStart and onAnimPageChangeFinish. While it is set,
     * onAnimTouchEvent consumes every event without acting on it.
     */
    private boolean isAnimPPTPageChange = false;

    private LPAnimPPTRouterListener animPPTRouterListener;


    /**
     * Default stroke color applied to mShapePaint in initParameters.
     */
    private final int PAINT_DEFAULT_COLOR = Color.RED;

    private GestureDetectorCompat mGestureDetector;

    /**
     * 한 번의 터치 동안의 최대 포인터 수
     */
    private int touchCounter;
    /**
     * 记录放大缩小比
     */
    private float currentScaleFactor = 1f;
    /**
     * 페이지를 화면에 맞출 때의 기본 배율
     */
    private float picInitialScale = 1f;

    private ScaleType mScaleType = ScaleType.FIT_CENTER; //scale type
    /**
     * Starts false, so nothing is painted until resume() is called. The draw loop keeps ticking
     * either way and only skips view.draw() while this is false.
     */
    private final AtomicBoolean mNeedDraw = new AtomicBoolean(); //是否需要绘制
    /**
     * Set the first time a swipe passes 300 px so the device vibrates once per crossing. It is
     * cleared when the swipe falls back under the threshold or the finger lifts.
     */
    private boolean isVibrated;
    /**
     * 双击事件
     */
    private OnDoubleTapListener mOnDoubleTapListener;
    /**
     * 白板单击事件
     */
    private OnSingleTapListener mOnSingleTapListener;
    /**
     * One-second timer that re-enables single taps after one has been delivered. release disposes
     * it.
     */
    private Disposable subscriptionOfClick;

    /**
     * TouchDrawHandler and DrawHandler each own a HandlerThread, created in surfaceCreated and
     * quit in release. UIHandler uses the main looper and is not cleared by release.
     */
    private TouchDrawHandler mTouchDrawHandler;
    private HandlerThread mTouchHandlerThread;
    private DrawHandler mDrawHandler;
    private HandlerThread mDrawHandlerThread;
    private UIHandler mUIHandler;
    private PageAdapter mPageAdapter;
    /**
     * Shared stroke paint. Each touch stroke copies it at start and is given it back at end, and
     * PageItem.draw passes it to drawBitmap for both page layers.
     */
    private Paint mShapePaint = new Paint();  // 画笔
    private PlaceHolderView mPlaceHolderView;
    private boolean mShapeTouchEnable = false; // 터치로 그리기 활성화 여부, 기본값은 FALSE
    private boolean mTouchEnable = true; // 터치 이벤트 처리 여부, 기본값은 TRUE
    private boolean mFlipEnable = true; // 손으로 페이지 넘기기 허용 여부, 기본값은 TRUE
    /**
     * One slot per adapter page. A slot is null until UIHandler creates its PageItem, and is
     * nulled again when DrawHandler leaves that page. release nulls the whole array.
     */
    private PageItem[] mPageItems; // 페이지 항목
    private int mViewWidth, mViewHeight;
    /**
     * Written by the main thread (setPageAdapter, onAnimPageChangeFinish) and by the draw thread
     * (page selection), and read by all three handler threads.
     */
    private int mPageIndex;  // 현재 페이지 인덱스
    /**
     * 최대 페이지 수, 기본값은 Integer.MAX_VALUE 입니다.
     */
    private int mMaxPage = Integer.MAX_VALUE;
    private SurfaceHolder mSurfaceHolder;


    private OnPageSelectedListener mOnPageSelectedListener;
    /**
     * 터치한 WhiteBoard 이벤트
     */
    private OnBoardTouchListener mOnBoardTouchListener;
    /**
     * Created lazily on the first finger release that needs a settle or flip animation, and
     * cancelled and cleared in release.
     */
    private FlipPageRunnable mFlipPageRunnable;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * 모든 그리기 작업의 기준 오프셋
     */
    private Point mCurrentPoint = new Point(0, 0);

    private LPShapeSenderListener mShapeListener;

    public LPWhiteBoardView(Context context) {
        this(context, null);
    }

    public LPWhiteBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPWhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParameters();
    }

    @Override
    public void onAnimPageChangeStart(boolean isStepChange) {
        // A real page change (not an animation step) drops the current PageItem on the draw
        // thread, so its shapes and bitmap are not shown over the next page.
        if (!isStepChange) {
            mDrawHandler.postMessageRecyclePageItemOnAnimPPT();
        }
        isAnimPPTPageChange = true;
    }

    @Override
    public void onAnimPageChangeFinish(int pageIndex, int width, int height, boolean hasPrevPage, boolean hasNextPage,
            boolean hasPrevStep, boolean hasNextStep, boolean isStepChange) {
        isAnimPPTPageChange = false;
        mPageIndex = pageIndex;
        this.hasNextStep = hasNextStep;
        this.hasPrevStep = hasPrevStep;
        this.hasNextPage = hasNextPage;
        this.hasPrevPage = hasPrevPage;
        // Only page changes rebuild the page item. Step changes just update the flags above.
        if (!isStepChange) {
            // Runs on the main thread. In animated mode UIHandler does not load http backgrounds,
            // so the postMessageLoadShape size queued after creation is what gives the new page
            // its display size and converts its pending shape models.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mUIHandler == null) {
                        return;
                    }
                    mUIHandler.postMessageInitPageItem(mPageIndex);
                    Log.i("LPWhiteBoardView", "onAnimPageChangeFinish");
                    mUIHandler.postMessagePageSelected();
                    mUIHandler.postMessageLoadShape(mPageIndex, width, height);
                    // Kept in static fields so loadAnimStatus can reapply the last known size,
                    // even from another instance.
                    LPWhiteBoardView.width = width;
                    LPWhiteBoardView.height = height;
                }
            });
        }
    }

    /**
     * Copies this view's navigation flags into the static fields for a later loadAnimStatus.
     */
    public void saveAnimStatus() {
        isAnimStatusSaved = true;
        hasNextStepStatic = hasNextStep;
        hasPrevStepStatic = hasPrevStep;
        hasNextPageStatic = hasNextPage;
        hasPrevPageStatic = hasPrevPage;
    }

    /**
     * Restores the flags saved by saveAnimStatus, then re-creates the current page item and
     * reapplies the last static width and height to it.
     */
    public void loadAnimStatus() {
        isAnimStatusSaved = false;
        hasNextStep = hasNextStepStatic;
        hasPrevStep = hasPrevStepStatic;
        hasNextPage = hasNextPageStatic;
        hasPrevPage = hasPrevPageStatic;
        if (mUIHandler != null) {
            mUIHandler.postMessageInitPageItem(mPageIndex);
            mUIHandler.postMessageLoadShape(mPageIndex, width, height);
        }
    }

    public void setAnimPPTRouterListener(LPAnimPPTRouterListener routerListener) {
        animPPTRouterListener = routerListener;
    }

    /**
     * If getHolder() returns null, everything after it is skipped, including creation of both
     * gesture detectors.
     */
    private void initParameters() {
        mSurfaceHolder = getHolder();
        if (mSurfaceHolder == null)
            return;
        mSurfaceHolder.addCallback(this);
        setFocusable(true);

        mShapePaint.setAntiAlias(true);
        mShapePaint.setDither(true);
        setShapeColor(PAINT_DEFAULT_COLOR);
        // Animated mode uses a thinner default stroke, 2 instead of 6. PageItem.resetDisplayRect
        // also multiplies the page size by 4 in that mode.
        setShapeSize(isAnimPPT ? 2 : 6);
        // Goes through the override below, which only sets mBackgroundPaint. mBackgroundPaint is
        // declared further down but field initializers run before this constructor body, so it
        // already exists here.
        setBackgroundColor(Color.WHITE);

        if (isAnimPPT){
            // Puts the surface above the window and makes it transparent, so that in animated mode
            // only the shape layer covers whatever is behind the view.
            this.setZOrderOnTop(true);
            mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        }

        mGestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the view's own canvas with CLEAR mode. Page content is painted separately through
        // the SurfaceHolder in draw().
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.onDraw(canvas);
    }

    private void initUIHandler() {
        mUIHandler = new UIHandler(this, Looper.getMainLooper());
    }

    private void initDrawThread() {
        mDrawHandlerThread = new HandlerThread("LP_WB_Draw_thread");
        mDrawHandlerThread.start();
        // The handler is bound to the new thread's looper, so every DrawHandler message, including
        // painting, runs on that thread.
        mDrawHandler = new DrawHandler(this, mDrawHandlerThread.getLooper());
        mDrawHandler.removeCallbacksAndMessages(null);
        // Starts the self-reposting draw loop. Until a current PageItem exists, handleMessage
        // returns early and the loop waits for the next postMessageDraw.
        mDrawHandler.postMessageDraw();
    }

    private void initTouchThread() {
        mTouchHandlerThread = new HandlerThread("LP_WB_Touch_draw_thread");
        mTouchHandlerThread.start();
        mTouchDrawHandler = new TouchDrawHandler(this, mTouchHandlerThread.getLooper());
    }

    private void release() {
        LPRxUtils.dispose(subscriptionOfClick);
        // Surface callbacks keep reaching this view, so the threads are started again in
        // surfaceCreated.
        if (mDrawHandler != null) {
            mDrawHandler.removeCallbacksAndMessages(null);
            mDrawHandlerThread.quit();
        }
        if (mTouchDrawHandler != null) {
            mTouchDrawHandler.removeCallbacksAndMessages(null);
            mTouchHandlerThread.quit();
        }

        // Shape bitmaps are dropped and shape lists cleared only after both threads have quit, so
        // neither thread should be painting from them while they are torn down.
        if (mPageItems != null) {
            for (PageItem mPageItem : mPageItems) {
                if (mPageItem != null) {
                    mPageItem.recycleShapeBitmap();
                    mPageItem.mShapeList.clear();
                }
            }
        }

        if (mFlipPageRunnable != null) {
            mFlipPageRunnable.cancelFlip();
        }
        mFlipPageRunnable = null;
        // Nulling mPageItems can be recovered from: UIHandler.handleMessage rebuilds an empty
        // array from mPageAdapter on its next message, and surfaceCreated posts one for
        // mPageIndex.
        mPageItems = null;
        mDrawHandlerThread = null;
        mDrawHandler = null;
        mTouchHandlerThread = null;
        mTouchDrawHandler = null;
        mSurfaceHolder = null;
    }

    /**
     * 그리기 시작
     */
    public void resume() {
        // Only toggles the draw gate. The draw loop itself is started and stopped by the surface
        // lifecycle.
        mNeedDraw.set(true);
    }

    /**
     * 백보드 그리기 종료
     */
    public void pause() {
        mNeedDraw.set(false);
    }

    /**
     * 획 색상 설정
     *
     * @param color 색상
     */
    public void setShapeColor(int color) {
        mShapePaint.setColor(color);
    }

    /**
     * 백보드 뒷면 색상 설정
     *
     * @param color 색상
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    private Paint mBackgroundPaint = new Paint();

    /**
     * 배경 그림 로딩 중에 표시할 자리 표시 뷰
     *
     * @param placeHolderView 자리 표시 뷰
     */
    public void setPlaceHolderView(PlaceHolderView placeHolderView) {
        // Lays out the placeholder right away only if the surface size is already known. Otherwise
        // surfaceChanged does it.
        mPlaceHolderView = placeHolderView;
        if (mViewWidth != 0 && mViewHeight != 0)
            mPlaceHolderView.onLayout(mViewWidth, mViewHeight);
    }

    public PlaceHolderView getPlaceHolderView() {
        return mPlaceHolderView;
    }

    /**
     * 그림 굵기 설정
     *
     * @param width 선 굵기
     */
    public void setShapeSize(float width) {
        mShapePaint.setStrokeWidth(width);
    }

    /**
     * 그리기 모드
     */
    private LPConstants.ShapeType mShapeType = LPConstants.ShapeType.Doodle;

    public void setShapeType(LPConstants.ShapeType shape) {
        mShapeType = shape;
    }

    /**
     * Expects mPageItems to be set and the surface to exist, because both mPageItems and
     * mDrawHandler are used directly. It is also called from the draw thread when an in-progress
     * stroke is committed.
     */
    public void insertShape(Shape shape) {
        if (mPageItems[mPageIndex] == null)
            return;
        // The page's shape queue is a ConcurrentLinkedQueue, so shapes can be appended from any
        // thread while the draw thread takes snapshots.
        mPageItems[mPageIndex].mShapeList.offer(shape);
        mDrawHandler.postMessageDraw();
    }

    public void insertShapes(List<Shape> shapeList) {
        if (mPageItems[mPageIndex] == null)
            return;
        mPageItems[mPageIndex].mShapeList.addAll(shapeList);
        mDrawHandler.postMessageDraw();
    }

    /**
     * 백보드 배율 모드 설정
     */
    public void setScaleType(ScaleType scaleType) {
        // Recomputes every loaded page's fit scale from its stored unscaled size. Each call also
        // rewrites picInitialScale, so the last page processed decides it.
        mScaleType = scaleType;
        if (mPageItems == null)
            return;
        for (PageItem page : mPageItems)
            if (page != null)
                page.setScaleType(mScaleType, page.mDisplayWidth, page.mDisplayHeight);
    }

    /**
     * 最大页显示数
     *
     * @param maxPage maxPage
     */
    public void setMaxPage(int maxPage) {
        mMaxPage = maxPage;
    }

    public int getMaxPage() {
        return mMaxPage;
    }

    /**
     * 모든 필기 지우기
     */
    public void clearWhiteBoard() {
        // The two branches clear different amounts. With a draw thread, the queued messages clear
        // only the page that is current when they run, in order with painting. Without one, every
        // loaded page is cleared directly.
        if (mDrawHandler != null) {
            mDrawHandler.postMessageRecycleShapeBitmap();
            mDrawHandler.postMessageClearShapeList();
        } else {
            if (mPageItems == null)
                return;
            for (PageItem item : mPageItems) {
                if (item != null) {
                    item.recycleShapeBitmap();
                    item.mShapeList.clear();
                }
            }
        }

        // 다시 그림
        if (mDrawHandler != null) {
            mDrawHandler.postMessageDraw();
        }
    }

    public void setAnimateTouchEnable(boolean enable) {
        mShapeTouchEnable = enable;
    }

    public boolean isAnimateTouchEnable() {
        return mShapeTouchEnable;
    }

    /**
     * touch enable 를 설정합니다.
     *
     * @param enable 설정 여부 값
     */
    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    public boolean isTouchEnable() {
        return mTouchEnable;
    }

    /**
     * Flip Page 을 enable 로 설정합니다.
     *
     * @param enable 설정 여부 값
     */
    public void setFlipEnable(boolean enable) {
        mFlipEnable = enable;
    }

    /**
     * 단일 탭 리스너를 설정합니다.
     *
     * @param listener OnSingleTapListener
     */
    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mOnSingleTapListener = listener;
    }

    public OnSingleTapListener getOnSingleTapListener(){
        return mOnSingleTapListener;
    }

    public OnDoubleTapListener getOnDoubleTapListener() {
        return mOnDoubleTapListener;
    }

    /**
     * 더블 탭 리스너를 설정합니다.
     */
    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        mOnDoubleTapListener = listener;
    }

    /**
     * 페이지 선택 리스너를 설정합니다.
     */
    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mOnPageSelectedListener = listener;
    }

    /**
     * 화이트보드 터치 리스너를 설정합니다.
     */
    public void setOnBoardTouchListener(OnBoardTouchListener listener) {
        mOnBoardTouchListener = listener;
    }

    /**
     * 도형 리스너를 설정합니다.
     *
     * @param listener LPShapeSenderListener
     */
    public void setOnShapeListener(LPShapeSenderListener listener) {
        mShapeListener = listener;
    }

    public interface LPShapeSenderListener {
        void requestPageAllShape(int pageIndex);
    }

    /**
     * 화이트보드에 페이지 데이터를 설정합니다.
     *
     * @param adapter       페이지 데이터
     * @param isOpenCurrent true 이면 페이지 항목을 새로 만듭니다
     * @param pageIndex     현재 페이지 인덱스
     */
    public void setPageAdapter(PageAdapter adapter, boolean isOpenCurrent, int pageIndex) {
        // The adapter is stored even when it has no pages, in which case the page array and index
        // are left unchanged. An index past the end falls back to page 0.
        Log.i("LPWhiteBoardView","setPageAdapter");
        mPageAdapter = adapter;
        if (mPageAdapter.getCount() <= 0)
            return;
        PageItem[] items;
        if (pageIndex >= mPageAdapter.getCount())
            pageIndex = 0;
        // isOpenCurrent discards every loaded page. Otherwise the array is resized and the first
        // slots are kept: going from 5 loaded slots to a 3-page adapter keeps slots 0 to 2.
        if (isOpenCurrent) {
            mPageItems = null;
            mPageItems = new PageItem[mPageAdapter.getCount()];
        } else {
            int count = mPageAdapter.getCount();
            items = new PageItem[count];
            if (mPageItems == null) {
                mPageItems = items;
            } else {
                System.arraycopy(mPageItems, 0, items, 0, Math.min(mPageItems.length, count));
                mPageItems = items;
            }
        }
        mPageIndex = pageIndex;
        // mUIHandler exists only after the first surfaceCreated. Before that, surfaceCreated
        // itself posts the page creation.
        if (mUIHandler != null) {
            mUIHandler.postMessageInitPageItem(pageIndex);
            Log.i("LPWhiteBoardView","setPageAdapter");
            mUIHandler.postMessagePageSelected();
        }
    }

    /**
     * getBackground returning an empty string leaves that page without a PageItem, so it is never
     * painted. getDocWidth and getDocHeight are used only to size the rewritten image URL.
     */
    public abstract static class PageAdapter {
        /**
         * get 페이지 수
         */
        public abstract int getCount();

        /**
         * get 배경 그림 url
         *
         * @param position page index
         * @return url of background picture
         */
        public abstract String getBackground(int position);

        public abstract int getDocWidth(int position);

        public abstract int getDocHeight(int position);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        initDrawThread();
        initUIHandler();
        initTouchThread();
        mUIHandler.postMessageInitPageItem(mPageIndex);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        System.out.println(this + " surfaceChanged(" + width + "," + height + ")");
        if (mPlaceHolderView != null) {
            mPlaceHolderView.onLayout(mViewWidth, mViewHeight);
        }
        setScaleType(mScaleType);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }


    /**
     * Raw screen X at ACTION_DOWN for the animated-mode swipe. Raw coordinates keep the measured
     * distance independent of the view's own position.
     */
    private float rawX;

    /**
     * Static, shared by all instances: the last page size reported by onAnimPageChangeFinish,
     * reapplied by loadAnimStatus.
     */
    private static int width, height;

    /**
     * Treats a horizontal swipe as step or page navigation for animated mode. The event is still
     * passed to the gesture detector at the end so taps keep working.
     */
    private boolean onAnimTouchEvent(MotionEvent e) {
        if (isAnimPPTPageChange) {
            return true;
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            rawX = e.getRawX();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {

            // out is signed: positive means the finger moved right, which the listener receives as
            // next == true.
            float out = e.getRawX() - rawX;

            float distanceX = Math.abs(e.getRawX() - rawX);

            if (distanceX > 300) {
                if (!isVibrated) {
                    isVibrated = true;
                    LPVibratorUtil.Vibrate((Activity) this.getContext(), 50);
                }
            } else {
                isVibrated = false;
            }


            if (mOnBoardTouchListener != null) {

                // Maps the drag distance to progress. Over 300 px reports 100. Between 100 and 300
                // reports (distance - 100) / 4, so 220 px gives 30 and the top of this range gives
                // 50. Under 100 reports 0. isEnd is true when there is no step in the swipe's
                // direction: a left swipe checks hasNextStep and a right swipe checks hasPrevStep.
                if (distanceX > 300) {


                    mOnBoardTouchListener.onBoardTouch(out > 0, 100, !(out < 0 ? hasNextStep : hasPrevStep));
                } else if (distanceX > 100) {

                    mOnBoardTouchListener.onBoardTouch(out > 0, (int) ((distanceX - 100) / 4), !(out < 0 ? hasNextStep : hasPrevStep));

                } else {
                    mOnBoardTouchListener.onBoardTouch(out > 0, 0, !(out < 0 ? hasNextStep : hasPrevStep));

                }

            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            isVibrated = false;
            if (mOnBoardTouchListener != null) {
                mOnBoardTouchListener.onTouchEnd();
            }
            float out = e.getRawX() - rawX;
            // On release, a right swipe of more than 300 px goes back one step, or one page when
            // there is no previous step. A left swipe of more than 300 px does the same forward.
            // Anything shorter changes nothing.
            if (out > 300) {
                if (hasPrevStep)
                    animPPTRouterListener.prevStep();
                else {
                    if (hasPrevPage)
                        animPPTRouterListener.prevPage();
                }
            } else if (out < -300) {
                if (hasNextStep)
                    animPPTRouterListener.nextStep();
                else {
                    if (hasNextPage)
                        animPPTRouterListener.nextPage();
                }
            }
        }

        return mGestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // With touch disabled, events fall back to SurfaceView's default handling.
        if (!isTouchEnable()) {
            return super.onTouchEvent(e);
        }

        // In animated mode, touches go to swipe navigation unless drawing is enabled.
        if (isAnimPPT && !isAnimateTouchEnable()) {
            return onAnimTouchEvent(e);
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {


            // In drawing mode, lifting the finger only ends the stroke. Otherwise the pan offset
            // decides whether the page snaps back, settles vertically or flips.
            if (isAnimateTouchEnable()) {
                mTouchDrawHandler.postMessageDrawEnd();
            } else {
                if (mPageItems == null)
                    return false;

                PageItem pageItem = mPageItems[mPageIndex];
                if (pageItem == null)
                    return mGestureDetector.onTouchEvent(e);
                // maxX and maxY are half the amount by which the scaled page overflows the view,
                // or 0 if it fits. A 1000 px page at scale 1.5 is 1500 px wide; in a 1080 px view
                // that gives (1500 - 1080) / 2 = 210.
                float maxX = Math.max(0, ((int) (pageItem.mDisplayWidth * pageItem.mDisplayScale) - mViewWidth) / 2);
                float maxY = Math.max(0, ((int) (pageItem.mDisplayHeight * pageItem.mDisplayScale) - mViewHeight) / 2);

                if (mCurrentPoint.x < -maxX || mCurrentPoint.x > maxX) {
                    if (mFlipPageRunnable != null) {
                        mFlipPageRunnable.cancelFlip();
                    } else {
                        mFlipPageRunnable = new FlipPageRunnable(this);
                    }

                    // The flip threshold is 20% of the scaled page width: 300 px for a 1500 px
                    // page. A drag inside it settles back on the same page. A drag past it flips
                    // to the neighbour, but only if that neighbour exists.
                    int offset = (int) (pageItem.mDisplayWidth * pageItem.mDisplayScale * 0.2);
                    int direction;
                    if (mCurrentPoint.x > -offset && mCurrentPoint.x < offset) {
                        // When the drag stays inside the threshold but the page is also past its
                        // vertical bound, flingXY brings x back to 0 and y to maxY in one
                        // animation.
                        if (mCurrentPoint.y < -maxY || mCurrentPoint.y > maxY) {
                            mFlipPageRunnable.flingXY(mCurrentPoint.x, 0, mCurrentPoint.y, (int) maxY);
                        } else {
                            mFlipPageRunnable.fling(mCurrentPoint.x, mPageIndex);
                        }
                    } else if (mCurrentPoint.x < -offset && mPageIndex < mPageItems.length - 1) {
                        direction = mPageIndex + 1;
                        mFlipPageRunnable.fling(mCurrentPoint.x, direction);
                    } else if (mCurrentPoint.x > offset && mPageIndex > 0) {
                        direction = mPageIndex - 1;
                        mFlipPageRunnable.fling(mCurrentPoint.x, direction);
                    }
                } else if (mCurrentPoint.y < -maxY || mCurrentPoint.y > maxY) {
                    if (mFlipPageRunnable != null) {
                        mFlipPageRunnable.cancelFlip();
                    } else {
                        mFlipPageRunnable = new FlipPageRunnable(this);
                    }
                    mFlipPageRunnable.flingY(mCurrentPoint.y, (int) maxY);
                }
            }
            mDrawHandler.postMessageDraw();
        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchCounter = 0;
        }
        // touchCounter holds the most pointers seen since ACTION_DOWN. Once a pinch has used two
        // fingers, the single finger left behind is ignored until the next press, so lifting one
        // finger does not turn into a pan.
        touchCounter = Math.max(e.getPointerCount(), touchCounter);
        if (touchCounter == 2 && e.getPointerCount() == 1) return false;

        // Multi-finger events go to the pinch detector, except in animated mode where everything
        // goes to the gesture detector.
        return (e.getPointerCount() != 1 && !isAnimPPT) ? mScaleGestureDetector.onTouchEvent(e) : mGestureDetector.onTouchEvent(e);
    }


    /**
     * Most callbacks return isAnimateTouchEnable(), so the view reports gestures as consumed only
     * while drawing is enabled. onDown always returns true so the detector keeps receiving the
     * rest of the gesture.
     */
    GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private boolean clickable = true;

        @Override
        public boolean onDown(MotionEvent e) {

            if (e.getPointerCount() != 1)
                return true;
            // A single-finger press starts a stroke in drawing mode, unless the eraser is
            // selected. Otherwise it stops any running flip animation so the finger takes over the
            // page.
            if (isAnimateTouchEnable() && mTouchDrawHandler != null && !isErase()) {
                mTouchDrawHandler.postMessageDrawStart((int) e.getX(), (int) e.getY());
            } else {
                if (mFlipPageRunnable != null) {
                    mFlipPageRunnable.cancelFlip();
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isAnimateTouchEnable()) {
                if (isErase())
                    return true;
                int x, y;
                x = (int) e2.getX();
                y = (int) e2.getY();
                // Passes absolute finger positions. TouchDrawHandler converts them to page
                // coordinates on its own thread.
                mTouchDrawHandler.postMessageDrawMove(x, y);
            } else {
                if (!mFlipEnable)
                    return true;
                if (mPageItems == null) return false;
                PageItem pageItem = mPageItems[mPageIndex];
                if (pageItem == null) return false;
                int displayHeight = (int) (pageItem.mDisplayHeight * pageItem.mDisplayScale);
                // Point.x is an int, so each fractional scroll delta is truncated by the compound
                // assignment.
                mCurrentPoint.x -= distanceX;
                // Vertical panning is allowed only when the scaled page is taller than the view,
                // and it is clamped to half the overflow. Otherwise y is pinned to 0.
                if (displayHeight > mViewHeight) {
                    mCurrentPoint.y -= distanceY;
                    float maxY = (displayHeight - mViewHeight) / 2;
                    mCurrentPoint.y = (int) Math.max(-maxY, Math.min(maxY, mCurrentPoint.y));
                } else {
                    mCurrentPoint.y = 0;
                }

                // Edge clamps stop a drag from revealing a page that does not exist. The first
                // page cannot move right (x at most 0), the last page or any page at mMaxPage
                // cannot move left (x at least 0), and a single page is fixed at x = 0.
                if (mPageIndex == 0) {
                    mCurrentPoint.x = Math.min(0, mCurrentPoint.x);
                    if (mPageItems != null && (mPageItems.length == 1 || mPageIndex >= mMaxPage)) {
                        mCurrentPoint.x = 0;
                    }
                } else if (mPageIndex == mPageItems.length - 1 || mPageIndex >= mMaxPage) {
                    mCurrentPoint.x = Math.max(0, mCurrentPoint.x);
                }
                mDrawHandler.postMessageDraw();
            }
            return isAnimateTouchEnable();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return isAnimateTouchEnable();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // In eraser mode, a confirmed tap removes the topmost shape under the finger instead
            // of notifying the tap listener.
            if (isErase()) {
                mTouchDrawHandler.postMessageEraseShape((int) e.getX(), (int) e.getY());
                return true;
            } else {
                // Single taps are throttled: after one is delivered, clickable stays false until
                // the one-second timer fires on the main thread, so at most one tap per second
                // reaches the listener.
                if (mOnSingleTapListener != null && clickable) {
                    mOnSingleTapListener.onSingleTap(LPWhiteBoardView.this);
                    clickable = false;

                    subscriptionOfClick = Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    clickable = true;
                                }
                            });

                }
            }

            return isAnimateTouchEnable();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mOnDoubleTapListener != null) {
                mOnDoubleTapListener.onDoubleTap(LPWhiteBoardView.this);
            }
            return isAnimateTouchEnable();
        }
    };


    ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // A value of 1f is treated as unset and replaced with the fit scale. It is reset to 1f
            // on every page selection.
            if (currentScaleFactor == 1f) {
                currentScaleFactor = picInitialScale;
            }
            // SimpleOnScaleGestureListener.onScale returns false, so the detector does not take
            // the current span as its new baseline, and getScaleFactor stays relative to the start
            // of the pinch. Multiplying the unchanged starting scale therefore gives the absolute
            // target. Starting at 0.5 and spreading the fingers to 3x gives 1.5.
            float tmpScale = currentScaleFactor * detector.getScaleFactor();


            if (tmpScale < MIN_SCALE_SIZE*picInitialScale) {
                tmpScale = MIN_SCALE_SIZE*picInitialScale;
            }

            if (tmpScale > MAX_SCALE_SIZE * picInitialScale) {
                tmpScale = MAX_SCALE_SIZE * picInitialScale;
            }



            PageItem item = getCurrentPageItem();
            if (item != null) {
                // setScale keeps the unscaled size, stores the new scale and asks the draw thread
                // to repaint. The shape bitmap keeps its page-sized resolution and is only
                // stretched when drawn.
                item.setScale(tmpScale);
            }


            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The pinch starts from the page's current display scale. Without a loaded current
            // page item the pinch is ignored.
            PageItem item = getCurrentPageItem();
            if (item == null) {
                return false;
            }
            // Returning false here makes the detector ignore the rest of this gesture.
            currentScaleFactor = item.mDisplayScale;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Stores the final scale, clamped to the same bounds as onScale, so the next pinch
            // begins where this one ended.
            currentScaleFactor *= detector.getScaleFactor();

            if (currentScaleFactor < MIN_SCALE_SIZE*picInitialScale) {
                currentScaleFactor = MIN_SCALE_SIZE*picInitialScale;
            }

            if (currentScaleFactor > MAX_SCALE_SIZE*picInitialScale) {
                currentScaleFactor = MAX_SCALE_SIZE*picInitialScale;
            }

            super.onScaleEnd(detector);
        }

    };


    /**
     * Runs on the draw thread. It gives up without painting until the surface is valid, its size
     * is known and the current page item exists.
     */
    protected void draw() {
        Canvas canvas = null;
        if (!mSurfaceHolder.getSurface().isValid()) {
            return;
        }
        if (mViewWidth == 0 || mViewHeight == 0)
            return;
        if (mPageItems == null)
            return;
        PageItem pageItem = mPageItems[mPageIndex];
        if (pageItem == null)
            return;
        int offsetX = mCurrentPoint.x;
        PageItem leftPageItem = null;
        PageItem rightPageItem = null;
        float maxX = Math.max(0, ((int) (pageItem.mDisplayWidth * pageItem.mDisplayScale) - mViewWidth) / 2);
        // 현재 페이지가 좌우로 밀려나면 옆 페이지도 함께 그린다
        if (offsetX > maxX) {
            if (mPageIndex > 0) {
                leftPageItem = mPageItems[mPageIndex - 1];
                if (leftPageItem == null) {
                    mUIHandler.postMessageInitPageItem(mPageIndex - 1);
                }
            }
        } else if (offsetX < -maxX) {
            if (mPageIndex < mPageItems.length - 1) {
                rightPageItem = mPageItems[mPageIndex + 1];
                if (rightPageItem == null) {
                    mUIHandler.postMessageInitPageItem(mPageIndex + 1);
                }
            }
        }

        try {
            canvas = mSurfaceHolder.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Every frame starts from a cleared surface filled with mBackgroundPaint, and then the
            // current page is drawn at offset 0.
            canvas.drawRect(0, 0, mViewWidth, mViewHeight, mBackgroundPaint);
            pageItem.draw(canvas, 0);

            if (leftPageItem != null) {
                // Neighbours sit one page-width away, or one view-width if that is larger. With a
                // 1500 px scaled page in a 1080 px view, the left page is drawn 1500 px to the
                // left of the current one.
                leftPageItem.draw(canvas, Math.min((int) -(pageItem.mDisplayWidth * pageItem.mDisplayScale), -mViewWidth));
            }
            if (rightPageItem != null) {
                rightPageItem.draw(canvas, Math.max((int) (pageItem.mDisplayWidth * pageItem.mDisplayScale), mViewWidth));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    /**
     * Returns null for a missing array, an out-of-range index or an empty slot, so callers only
     * need one check.
     */
    private PageItem getCurrentPageItem() {
        if (mPageItems == null)
            return null;
        if (mPageIndex < 0 || mPageIndex >= mPageItems.length)
            return null;
        if (mPageItems[mPageIndex] == null)
            return null;
        return mPageItems[mPageIndex];
    }

    /**
     * 현재 페이지의 배경 비트맵입니다.
     *
     * @return 배경 비트맵, 없으면 null
     */
    public Bitmap getCurrentPageItemBackBitmap() {
        PageItem item = getCurrentPageItem();
        if (item == null)
            return null;
        return item.mBackBitmap;
    }

    /**
     * 현재 페이지의 도형 비트맵입니다.
     *
     * @return 도형 비트맵, 없으면 null
     */
    public Bitmap getCurrentPageItemShapeBitmap() {
        PageItem item = getCurrentPageItem();
        if (item == null) return null;
        return item.mShapeBitmap;
    }

    /**
     * 현재 페이지 인덱스
     *
     * @return 현재 페이지 인덱스
     */
    public int getCurrentPageIndex() {
        return mPageIndex;
    }

    /**
     * Returns the page's unscaled width: the bitmap width, times 4 in animated mode. It is not the
     * size on screen.
     */
    public int getCurrentPageWidth() {
        if (mPageItems == null || mPageItems[getCurrentPageIndex()] == null) {
            return 0;
        }
        return mPageItems[getCurrentPageIndex()].mDisplayWidth;
    }

    public int getCurrentPageHeight() {
        if (mPageItems == null || mPageItems[getCurrentPageIndex()] == null) {
            return 0;
        }
        return mPageItems[getCurrentPageIndex()].mDisplayHeight;
    }

    /**
     * 지정한 페이지로 이동합니다.
     */
    public void setCurrentPageIndex(int index) {
        // Asking for the current page is a no-op, so listeners are not notified again.
        if (index == mPageIndex) {
            return;
        }

        if (mPageItems == null)
            return;

        //如果是图片动画PPT
        if (isAnimPPT) {
            // In animated mode the router performs the page change. The draw thread still moves
            // mPageIndex and drops the old page item right away.
            animPPTRouterListener.gotoPage(index);

            if (mDrawHandler != null)
                mDrawHandler.postMessagePageSelectedRecycle(index, false);

        } else {

            if (mUIHandler != null) {
                // Page creation runs on the main thread and the index switch runs on the draw
                // thread, so draw() may run for the new index before its item exists. It simply
                // skips until the item is created.
                mUIHandler.postMessageInitPageItem(index);

            }

            if (mDrawHandler != null) {
                mDrawHandler.postMessagePageSelectedRecycle(index, false);
            }
        }
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public LPConstants.ShapeType getInputShapeType() {
        return mShapeType;
    }

    public boolean isFlipEnable() {
        return mFlipEnable;
    }

    public boolean isErase() {
        return mShapeType == LPConstants.ShapeType.Eraser;
    }

    /**
     * One page's state: the background bitmap from Picasso, which calls back through the Target
     * methods; a page-sized bitmap caching painted shapes; and the shape queues. Picasso keeps
     * only a weak reference to a Target, so the strong reference held in mPageItems keeps the load
     * callback alive.
     */
    private static class PageItem implements Target {
        WeakReference<LPWhiteBoardView> mWhiteBoardView;
        private float mDisplayScale = 1;
        private Bitmap mBackBitmap;
        /**
         * Unscaled page size: the background bitmap's size, times 4 in animated mode. Shape
         * coordinates and mShapeBitmap use this space, and mDisplayScale maps it to the screen.
         */
        private int mDisplayWidth;
        private int mDisplayHeight;
        private ConcurrentLinkedQueue<Shape> mShapeList = new ConcurrentLinkedQueue<>();
        /**
         * Shape models that cannot be converted yet because they need the page size.
         * resetDisplayRect converts them and then empties this queue.
         */
        private ConcurrentLinkedQueue<LPShapeModel> mShapeModelList = new ConcurrentLinkedQueue<>();
        private Bitmap mShapeBitmap;
        /**
         * The stroke being drawn right now. It is painted straight onto the surface until the draw
         * thread commits it into mShapeBitmap and the shape list.
         */
        private Shape mDrawingShape;

        /**
         * Limits onBitmapFailed to a single retry.
         */
        private boolean isBackUrlReloaded = false;
        private String backUrl;

        /**
         * How many shapes were painted into mShapeBitmap on the last pass. A different queue size
         * triggers a full repaint.
         */
        private int countOfShapes = 0;

        public PageItem(LPWhiteBoardView whiteBoardView) {
            mWhiteBoardView = new WeakReference<>(whiteBoardView);
        }

        /**
         * 배경 그림을 로드한 뒤 표시 영역을 다시 설정합니다.
         *
         * @param width  비트 맵 width
         * @param height 비트 맵 height
         */
        private void resetDisplayRect(int width, int height) {
            if(isAnimPPT){
                // In animated mode the page space is four times the reported size, so a 480 x 270
                // report becomes 1920 x 1080. The fit scale is then computed for the larger space.
                width*=4;
                height*=4;
            }
            if (mWhiteBoardView.get() == null) return;
            // Sets mDisplayWidth and mDisplayHeight through setScale before the models below are
            // converted, so the conversion uses the new page size.
            setScaleType(mWhiteBoardView.get().mScaleType, width, height);
            // Shapes already in the list are discarded. Only the pending models survive, converted
            // to the current page size.
            mShapeList.clear();
            if (mShapeModelList != null && mShapeModelList.size() > 0) {
                ArrayList<Shape> list = new ArrayList<>();
                for (LPShapeModel model : mShapeModelList) {
                    Shape shape = LPShapeConverter.getShapeFromModel(model, mDisplayWidth, mDisplayHeight);
                    if (shape != null) {
                        list.add(shape);
                    }
                }
                mShapeList.addAll(list);
                mShapeModelList.clear();
            }
        }

        /**
         * ScaleType 에 따라 배율을 계산합니다.
         */
        public void setScaleType(ScaleType scaleType, int width, int height) {
            if (mWhiteBoardView.get() == null) return;
            LPWhiteBoardView view = mWhiteBoardView.get();
            float scale;
            if (scaleType == ScaleType.FIT_CENTER) {
                scale = (float) view.mViewHeight / (float) height;
                if (width * scale > view.mViewWidth) {
                    scale = (float) view.mViewWidth / (width);
                }
            } else {
                scale = (float) view.mViewWidth / (float) width;
                if (height * scale < view.mViewHeight) {
                    scale = (float) view.mViewHeight / (height);
                }
            }

            // The fit scale is stored on the view, not per page, so pinch limits follow whichever
            // page was fitted last.
            view.picInitialScale = scale;
            setScale(scale, width, height);
        }

        public void setScale(float scale, int displayWidth, int displayHeight) {
            // A zero scale is ignored, so a page never collapses to nothing.
            if (scale == 0) return;
            if (mWhiteBoardView.get() == null) return;
            LPWhiteBoardView view = mWhiteBoardView.get();

            mDisplayScale = scale;

            mDisplayHeight = displayHeight;
            mDisplayWidth = displayWidth;

            if (view.mDrawHandler != null) {
                view.mDrawHandler.postMessageDraw();
            }
        }

        public void setScale(float scale) {
            setScale(scale, mDisplayWidth, mDisplayHeight);
        }

        /**
         * 도형 비트맵을 버립니다 (recycle 은 하지 않음)
         */
        public void recycleShapeBitmap() {
            if (mShapeBitmap != null) {
                mShapeBitmap.isRecycled();
            }
            // Once the reference is gone, the next draw allocates a new blank bitmap and resets
            // countOfShapes, which makes every shape repaint onto it.
            mShapeBitmap = null;
        }


        /**
         * Paint 그림 그리기
         *
         * @param canvas  캔버스
         * @param offsetX 가로 오프셋
         */
        public void draw(Canvas canvas, int offsetX) {

            LPWhiteBoardView view = mWhiteBoardView.get();
            if (view == null) return;

            // left and top are the pan offset plus the neighbour offset passed in by
            // LPWhiteBoardView.draw.
            float left = view.mCurrentPoint.x + offsetX, top = view.mCurrentPoint.y;
            // Until a size is known, from the bitmap or from resetDisplayRect, only the
            // placeholder is drawn.
            if (mDisplayHeight == 0 || mDisplayWidth == 0) {
                if (view.getPlaceHolderView() != null) {
                    view.getPlaceHolderView().onDraw(canvas, left, top);
                }
                return;
            }

            if (mDisplayScale != 0f) {
                // 페이지를 화면 가운데에 두기 위한 오프셋
                int dx = (int) ((view.mViewWidth - mDisplayWidth * mDisplayScale) / 2);
                int dy = (int) ((view.mViewHeight - mDisplayHeight * mDisplayScale) / 2);

                if (mShapeBitmap == null) {
                    countOfShapes = 0;
                    // Allocated at the unscaled page size, so zooming does not reallocate it.
                    // Resetting countOfShapes forces a full repaint below.
                    mShapeBitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.ARGB_4444);
                }

                // Works from a snapshot because other threads may add to or remove from the queue
                // while this pass paints.
                ArrayList<Shape> shapeList = new ArrayList<>(mShapeList);
                Canvas shapeCanvas = new Canvas(mShapeBitmap);
                // Shapes are painted onto mShapeBitmap only when the queue size differs from the
                // count painted last time, and the bitmap is cleared first. A change that
                // removes or edits a shape must therefore drop the bitmap with recycleShapeBitmap,
                // so the next pass repaints every shape onto a fresh one.
                if (shapeList.size() != countOfShapes) {
                    mShapeBitmap.eraseColor(Color.TRANSPARENT);
                    for (Shape shape : shapeList) {
                        // Shapes are painted in page coordinates, at scale 1 and offset 0. The
                        // bitmap as a whole is then scaled into rect.
                        shape.onDraw(shapeCanvas, 1, 0, 0);
                    }
                }
                countOfShapes = shapeList.size();

                //make Rect && display this Bitmap

                Rect rect = new Rect();
                // Destination of the scaled page on screen. With the example above and a pan of x
                // = -200, it spans x from -200 to 880 and y from 555 to 1365.
                rect.left = (int) (left + dx);
                rect.top = (int) (top + dy);
                rect.right = (int) (left + dx + mDisplayWidth * mDisplayScale);
                rect.bottom = (int) (top + dy + mDisplayHeight * mDisplayScale);


                // In animated mode only the shape layer is painted. Otherwise nothing but the
                // placeholder shows until the background has loaded, and shapes are painted only
                // on top of a loaded background.
                if(isAnimPPT){
                    if (mShapeBitmap != null && !mShapeBitmap.isRecycled()) {
                        canvas.drawBitmap(mShapeBitmap, null, rect, view.mShapePaint);
                    }
                }else {
                    if (mBackBitmap != null && !mBackBitmap.isRecycled()) {
                        canvas.drawBitmap(mBackBitmap, null, rect, view.mShapePaint);
                        if (mShapeBitmap != null && !mShapeBitmap.isRecycled()) {
                            canvas.drawBitmap(mShapeBitmap, null, rect, view.mShapePaint);
                        }
                    } else if (view.getPlaceHolderView() != null) {
                        view.getPlaceHolderView().onDraw(canvas, left, top);
                    }

                }
                if (mDrawingShape != null) {
                    // The live stroke is drawn directly at screen scale from the same origin as
                    // the page, so it lines up with committed shapes before it is baked into the
                    // bitmap.
                    mDrawingShape.onDraw(canvas, mDisplayScale, left + dx, top + dy);
                }
            } else if (view.getPlaceHolderView() != null) {
                view.getPlaceHolderView().onDraw(canvas, left, top);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Picasso delivers this on the main thread. The bitmap's size becomes the page size,
            // and pending shape models are converted to it.
            mBackBitmap = bitmap;
            resetDisplayRect(bitmap.getWidth(), bitmap.getHeight());
            if (mWhiteBoardView.get() != null) {
                // Once a page's background has arrived, the two pages on each side are fetched
                // into Picasso's cache.
                mWhiteBoardView.get().preload();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (mWhiteBoardView.get() == null) return;
            // A failed http load is retried once, with the URL rewritten for DEFAULT_PPT_WIDTH in
            // both dimensions. The retry delivers to this same target.
            if (!isBackUrlReloaded && backUrl.startsWith("http")) {
                Picasso.with(mWhiteBoardView.get().getContext()).load(generateAliCloudImage(backUrl, DEFAULT_PPT_WIDTH, DEFAULT_PPT_WIDTH)).into(this);
                isBackUrlReloaded = true;
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * 페이지 선택 이벤트
     */
    public interface OnPageSelectedListener {
        /**
         * 손으로 넘겨서 페이지가 선택되었을 때
         *
         * @param view      whiteboard
         * @param nextIndex 선택된 페이지 인덱스
         */
        void onPageHandSelected(LPWhiteBoardView view, int nextIndex);

        /**
         * 페이지가 선택되었을 때
         *
         * @param view      whiteboard
         * @param nextIndex 선택된 페이지 인덱스
         */
        void onPageSelected(LPWhiteBoardView view, int nextIndex);
    }

    /**
     * Because of the one-second throttle in the gesture listener, this fires at most once per
     * second.
     */
    public interface OnSingleTapListener {
        /**
         * 点击事件의 callback
         *
         * @param view this
         */
        void onSingleTap(LPWhiteBoardView view);
    }

    /**
     * Called on every double tap recognised by the gesture detector, including in drawing mode.
     */
    public interface OnDoubleTapListener {
        /**
         * 더블 탭 callback
         *
         * @param view this
         */
        void onDoubleTap(LPWhiteBoardView view);
    }


    /**
     * 화이트보드 터치 callback
     */
    public interface OnBoardTouchListener {
        /**
         * 드래그 중 callback
         */
        void onBoardTouch(boolean next, int percent,boolean isEnd);

        /**
         * 터치가 끝났을 때 callback
         */
        void onTouchEnd();
    }


    /**
     * Rewrites an image URL to request a resized version. If either side is over 720, both become
     * 720, so 1920 x 1080 asks for 720 x 720 while 640 x 480 is left alone.
     */
    private static String generateAliCloudImage(String oldUrl, int docWidth, int docHeight) {

        Log.i("mineimage",docWidth + "+:" + docHeight);
        if (Math.max(docWidth, docHeight) > DEFAULT_PPT_WIDTH) {
            docWidth = docHeight = DEFAULT_PPT_WIDTH;
        }

        String url = oldUrl;
        if (url.contains("@")) {
            // Any suffix after the first @ is removed, so a URL that was already rewritten is
            // rebuilt from its base instead of gaining a second suffix.
            url = url.split("@")[0];
        }
        // The size parameters are appended only for known image extensions on matching hosts.
        // Height comes first: a 640 x 480 page on a matching host with a .png path gets
        // "@480h_640w_0e_1l_2o.webp". Any other URL is returned with only the @ suffix removed.
        if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".webp") || url.endsWith(".bmp") || url.endsWith(".gif")) {
            if (isFromAliCloud(url)) {
                url = url + "@" + docHeight + "h_" + docWidth + "w_0e_1l_2o" + imageUrlSuffix();
            }
        }
        return url;
    }

    private static String imageUrlSuffix() {
        // API 14 이상은 webp
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ".webp" : ".png";
    }

    /**
     * Matches by host suffix only, using the host parsed by LPBJUrl.
     */
    private static boolean isFromAliCloud(String url) {
        String host = LPBJUrl.parse(url).getHost();
        return host.endsWith(".img-a.example")
                || host.endsWith(".img-b.example")
                || host.endsWith(".img-c.example")
                || host.endsWith(".img-d.example")
                || host.endsWith(".img-e.example");
    }


    /**
     * Runs on the draw thread. Repainting and the changes that must not overlap it all go through
     * this handler, so they happen one at a time: dropping the shape bitmap, clearing shapes,
     * switching pages, and committing the live stroke.
     */
    private static class DrawHandler extends InnerHandler {
        private static final int MSG_DRAW_WHITE_BOARD = 1;
        private static final int MSG_RECYCLE_SHAPE_BITMAP = 2;
        private static final int MSG_RECYCLE_SHAPE_LIST = 3;
        private static final int MSG_PAGE_SELECTED_RECYCLE = 4;
        private static final int MSG_PAGE_SYNC_DRAWING_SHAPE_WITH_SHAPE_BITMAP = 5;
        private static final int MSG_PAGE_ITEM_RECYCLE=6;

        /**
         * Guards against a paint starting while another is still in progress.
         */
        private final AtomicBoolean isDrawing = new AtomicBoolean();

        DrawHandler(LPWhiteBoardView view, Looper looper) {
            super(view, looper);
        }

        void postMessageDraw() {
            // Removing the pending draw first collapses a burst of requests into a single
            // immediate paint.
            removeMessages(MSG_DRAW_WHITE_BOARD);
            sendEmptyMessage(MSG_DRAW_WHITE_BOARD);
        }

        void postMessageDrawDelay() {
            // Used only by the loop itself. handleMessage removes pending draws before calling
            // this, so at most one loop tick is queued.
            sendEmptyMessageDelayed(MSG_DRAW_WHITE_BOARD, 150L);
        }

        void postMessageRecycleShapeBitmap() {
            sendEmptyMessage(MSG_RECYCLE_SHAPE_BITMAP);
        }

        void postMessageRecyclePageItemOnAnimPPT() {
            sendEmptyMessage(MSG_PAGE_ITEM_RECYCLE);
        }

        void postMessageClearShapeList() {
            sendEmptyMessage(MSG_RECYCLE_SHAPE_LIST);
        }

        void postMessageSyncDrawingShapeWithShapeBitmap() {
            sendEmptyMessage(MSG_PAGE_SYNC_DRAWING_SHAPE_WITH_SHAPE_BITMAP);
        }

        void postMessagePageSelectedRecycle(int nextIndex, boolean isHand) {
            Message msg = new Message();
            msg.what = MSG_PAGE_SELECTED_RECYCLE;
            msg.arg1 = nextIndex;
            // arg2 records whether a finger drag caused the switch, which selects the hand-scroll
            // callback.
            msg.arg2 = isHand ? 1 : 0;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWhiteBoardView.get() == null) return;
            LPWhiteBoardView view = mWhiteBoardView.get();
            // Every message is dropped while the current page item is missing. Returning here also
            // skips the repost at the end of the draw branch, so the 150 ms loop stops until
            // postMessageDraw is called again, for example by UIHandler after it creates the item.
            if (view.mPageItems == null || view.mPageIndex >= view.mPageItems.length || view.mPageItems[view.mPageIndex] == null) {
                return;
            }
            if (msg.what == MSG_DRAW_WHITE_BOARD) {
                if (view.mNeedDraw.get()) {
                    if (isDrawing.get()) {
                        return;
                    }
                    isDrawing.set(true);
                    try {
                        view.draw();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isDrawing.set(false);
                    }
                }
                // The loop continues whether or not this tick painted, so resume() takes effect
                // within 150 ms.
                removeMessages(MSG_DRAW_WHITE_BOARD);
                postMessageDrawDelay();
            } else if (msg.what == MSG_RECYCLE_SHAPE_BITMAP) {
                PageItem item = view.mPageItems[view.mPageIndex];
                if (item == null)
                    return;
                item.recycleShapeBitmap();
            } else if (msg.what == MSG_RECYCLE_SHAPE_LIST) {
                PageItem item = view.mPageItems[view.mPageIndex];
                if (item == null)
                    return;
                item.mShapeList.clear();
            } else if (msg.what == MSG_PAGE_SELECTED_RECYCLE) {
                // The index and pan change first. If the old slot is already empty, the method
                // stops there and no selection callback is sent.
                int oldIndex = view.mPageIndex;
                view.mPageIndex = msg.arg1;
                view.mCurrentPoint = new Point(0, 0);
                if (view.mPageItems == null)
                    return;
                if (oldIndex == view.mPageIndex) {
                    return;
                }
                PageItem item = view.mPageItems[oldIndex];
                if (item == null)
                    return;
                // The page being left is dropped completely. Coming back to it creates a new
                // PageItem and reloads its background.
                item.recycleShapeBitmap();
                item.mShapeList.clear();
                view.mPageItems[oldIndex] = null;

                Log.i("LPWhiteBoardView","handleMessage");

                // The listener runs on the main thread: onPageHandSelected for a finger flip,
                // onPageSelected otherwise.
                if (msg.arg2 == 1)
                    view.mUIHandler.postMessagePageHandScrollSelected();
                else
                    view.mUIHandler.postMessagePageSelected();
            }else if (msg.what == MSG_PAGE_ITEM_RECYCLE) {
                // Animated-mode page change: drops the current item but leaves the index alone,
                // because onAnimPageChangeFinish sets the new index.
                int oldIndex = view.mPageIndex;
                PageItem item = view.mPageItems[oldIndex];
                if (item == null) return;
                item.recycleShapeBitmap();
                item.mShapeList.clear();
                view.mPageItems[oldIndex] = null;
            }  else if (msg.what == MSG_PAGE_SYNC_DRAWING_SHAPE_WITH_SHAPE_BITMAP) {
                PageItem item = view.mPageItems[view.mPageIndex];
                if (item == null)
                    return;
                Shape shape = item.mDrawingShape;
                if (shape == null) return;
                // Paints the finished stroke into the cached bitmap and clears the live stroke.
                // insertShape then adds it to the list, which changes the count and triggers a
                // full repaint that includes it. If there is no bitmap, the shape is still
                // inserted but mDrawingShape stays set.
                if (item.mShapeBitmap != null && !item.mShapeBitmap.isRecycled()) {
                    Canvas canvas = new Canvas(item.mShapeBitmap);
                    shape.onDraw(canvas, 1, 0, 0);
                    item.mDrawingShape = null;
                }
                view.insertShape(shape);
            }
        }
    }

    /**
     * Runs on the main looper. It creates PageItems and starts their background loads, delivers
     * page-selection callbacks, and applies page sizes sent from the animation router.
     */
    static class UIHandler extends InnerHandler {
        private final int MSG_GET_CURRENT_PAGE_ITEM = 0;
        private final int MSG_PAGE_SELECTED = 1;
        private final int MSG_NOTIFY_LOAD_SHAPE_FROM_H5 = 2;
        private final int MSG_PAGE_HAND_SCROLL_SELECTED = 3;

        public UIHandler(LPWhiteBoardView view, Looper looper) {
            super(view, looper);
        }

        public void postMessageInitPageItem(int index) {
            Message msg = new Message();
            msg.what = MSG_GET_CURRENT_PAGE_ITEM;
            msg.arg1 = index;
            sendMessage(msg);
        }

        public void postMessagePageSelected() {
            Log.i("LPWhiteBoardView","postMessagePageSelected");
            sendEmptyMessage(MSG_PAGE_SELECTED);
        }

        public void postMessagePageHandScrollSelected() {
            Log.i("LPWhiteBoardView","postMessagePageHandScrollSelected");
            sendEmptyMessage(MSG_PAGE_HAND_SCROLL_SELECTED);
        }

        /**
         * The handler applies the size to whichever page is current when the message runs. index
         * is not carried in the message.
         */
        public void postMessageLoadShape(int index, int width, int height) {
            Message msg = new Message();
            msg.what = MSG_NOTIFY_LOAD_SHAPE_FROM_H5;
            msg.arg1 = width;
            msg.arg2 = height;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWhiteBoardView.get() == null) return;
            LPWhiteBoardView view = mWhiteBoardView.get();
            // Rebuilds an empty page array when release has cleared it but an adapter is still
            // set.
            if (view.mPageItems == null && view.mPageAdapter != null)
                view.mPageItems = new PageItem[view.mPageAdapter.getCount()];
            if (msg.what == MSG_GET_CURRENT_PAGE_ITEM) {
                int index = msg.arg1;
                if (view.mPageItems == null || index < 0 || index >= view.mPageItems.length) {
                    return;
                }
                if (view.mPageItems[index] == null) {
                    PageItem item = new PageItem(view);
                    String url = view.mPageAdapter.getBackground(index);
                    int pptWidth = view.mPageAdapter.getDocWidth(index);
                    int pptHeight = view.mPageAdapter.getDocHeight(index);
                    // An empty background URL leaves the slot null, so this page is never painted
                    // and the draw loop waits.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    if (url.startsWith("file://")) {
                        Picasso.with(view.getContext()).load(url).into(item);
                    } else {
                        url = generateAliCloudImage(url, pptWidth, pptHeight);
                        Log.i("lpwhiteboardview", url);
                        if(!isAnimPPT){
                            Picasso.with(view.getContext()).load(url).into(item);
                        }
                    }
                    item.backUrl = url;
                    view.mPageItems[index] = item;
                }
                // Requests a repaint even when the item already existed, which also restarts a
                // stopped draw loop.
                if (view.mDrawHandler != null) {
                    view.mDrawHandler.postMessageDraw();
                }
            } else if (msg.what == MSG_PAGE_SELECTED) {
                // Puts the pinch scale back to its unset value of 1f on every page change.
                view.currentScaleFactor = 1f;
                if (view.mOnPageSelectedListener != null) {
                    view.mOnPageSelectedListener.onPageSelected(view, view.mPageIndex);
                }
            } else if (msg.what == MSG_PAGE_HAND_SCROLL_SELECTED) {
                view.currentScaleFactor = 1f;
                if (view.mOnPageSelectedListener != null) {
                    view.mOnPageSelectedListener.onPageHandSelected(view, view.mPageIndex);
                }
            } else if (msg.what == MSG_NOTIFY_LOAD_SHAPE_FROM_H5) {
                if (view.mPageItems == null || view.mPageItems[view.mPageIndex] == null) {
                    return;
                }
                view.mPageItems[view.mPageIndex].resetDisplayRect(msg.arg1, msg.arg2);
            }
        }
    }

    /**
     * Returns the number of shapes painted into the bitmap on the last pass, not the current queue
     * size.
     */
    public int getCurrentPageShapeCount() {
        if (getCurrentPageItem() == null) {
            return 0;
        }
        return getCurrentPageItem().countOfShapes;
    }

    /**
     * Returns null outside the adapter's range, so preload skips pages that do not exist.
     */
    private String preloadUrl(int index) {
        if (index < 0 || index >= mPageAdapter.getCount())
            return null;
        return generateAliCloudImage(mPageAdapter.getBackground(index), mPageAdapter.getDocWidth(index), mPageAdapter.getDocHeight(index));
    }

    /**
     * Warms Picasso's cache for the pages one and two positions before and after the current one,
     * using fetch, which loads without displaying. The requests are tagged with the context.
     */
    private void preload() {
        String backgroundUrl;
        backgroundUrl = preloadUrl(mPageIndex + 1);
        String lastBackgroundUrl;
        lastBackgroundUrl = preloadUrl(mPageIndex - 1);
        String backgroundUrl1;
        backgroundUrl1 = preloadUrl(mPageIndex + 2);
        String lastBackgroundUrl1;
        lastBackgroundUrl1 = preloadUrl(mPageIndex - 2);
        if (!TextUtils.isEmpty(backgroundUrl)) {
            Picasso.with(getContext())
                    .load(backgroundUrl)
                    .tag(getContext())
                    .fetch();
        }
        if (!TextUtils.isEmpty(lastBackgroundUrl)) {
            Picasso.with(getContext())
                    .load(lastBackgroundUrl)
                    .tag(getContext())
                    .fetch();
        }
        if (!TextUtils.isEmpty(lastBackgroundUrl1)) {
            Picasso.with(getContext())
                    .load(lastBackgroundUrl1)
                    .tag(getContext())
                    .fetch();
        }
        if (!TextUtils.isEmpty(backgroundUrl1)) {
            Picasso.with(getContext())
                    .load(backgroundUrl1)
                    .tag(getContext())
                    .fetch();
        }
    }

    /**
     * Runs on the touch thread. It builds shapes from touch points through a NONE, START, MOVE
     * state machine, erases shapes on tap, and steps the flip scroll animations. mDrawState is
     * changed on the caller's thread before each message is queued, so out-of-order events are
     * dropped early.
     */
    static class TouchDrawHandler extends InnerHandler {
        private final int MSG_TOUCH_DRAW_NONE = -1;
        private final int MSG_TOUCH_DRAW_START = 0;
        private final int MSG_TOUCH_DRAW_MOVE = 1;
        private final int MSG_TOUCH_DRAW_END = 2;
        private final int MSG_PAGE_COMPUTE_SCROLL = 3;
        private final int MSG_COMPUTE_SCROLL = 4;
        private final int MSG_TOUCH_ERASE = 5;

        private int mDrawState = MSG_TOUCH_DRAW_NONE;
        private Shape shape;

        public TouchDrawHandler(LPWhiteBoardView view, Looper looper) {
            super(view, looper);
        }

        public void postMessageDrawStart(int x, int y) {
            // A new stroke can start only from NONE, so a second press is ignored while a stroke
            // is open.
            if (mDrawState == MSG_TOUCH_DRAW_NONE) {
                mDrawState = MSG_TOUCH_DRAW_START;
                Message msg = new Message();
                msg.what = MSG_TOUCH_DRAW_START;
                msg.arg1 = x;
                msg.arg2 = y;
                sendMessage(msg);
            }
        }

        public void postMessageDrawMove(int x, int y) {
            // Moves are accepted only in START or MOVE.
            if (mDrawState < MSG_TOUCH_DRAW_START || mDrawState > MSG_TOUCH_DRAW_MOVE) {
                return;
            }
            mDrawState = MSG_TOUCH_DRAW_MOVE;
            Message msg = new Message();
            msg.what = MSG_TOUCH_DRAW_MOVE;
            msg.arg1 = x;
            msg.arg2 = y;
            sendMessage(msg);
        }

        public void postMessageDrawEnd() {
            // The stroke ends only if at least one move arrived. A press with no movement leaves
            // the state at START.
            if (mDrawState != MSG_TOUCH_DRAW_MOVE) {
                return;
            }
            mDrawState = MSG_TOUCH_DRAW_NONE;
            sendEmptyMessage(MSG_TOUCH_DRAW_END);
        }

        public void postMessageEraseShape(int x, int y) {
            Message msg = new Message();
            msg.what = MSG_TOUCH_ERASE;
            msg.arg1 = x;
            msg.arg2 = y;
            sendMessage(msg);
            // An erase also resets the stroke state to NONE.
            mDrawState = MSG_TOUCH_DRAW_NONE;
        }

        public void postMessageComputeScrollPage(int nextIndex) {
            Log.i("LPWhiteBoardView","postMessageComputeScrollPage");
            Message msg = new Message();
            msg.what = MSG_PAGE_COMPUTE_SCROLL;
            msg.arg1 = nextIndex;
            sendMessage(msg);
        }

        public void postMessageComputeScroll() {
            sendEmptyMessage(MSG_COMPUTE_SCROLL);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWhiteBoardView.get() == null) return;
            LPWhiteBoardView view = mWhiteBoardView.get();
            if (view.mPageItems == null)
                return;
            PageItem item = view.mPageItems[view.mPageIndex];
            if (item == null)
                return;
            if (msg.what == MSG_TOUCH_DRAW_START) {
                Paint paint = new Paint(view.mShapePaint);
                // The stroke width is multiplied by the display scale, so a width of 6 at scale 2
                // becomes 12 for the shape being drawn.
                paint.setStrokeWidth(paint.getStrokeWidth() * item.mDisplayScale);
                shape = ShapeUtils.createShape(view.mShapeType, paint);
                Point point = computePosition(msg.arg1, msg.arg2);
                shape.setSourcePoint(point);
            } else if (msg.what == MSG_TOUCH_DRAW_MOVE) {
                Point point = computePosition(msg.arg1, msg.arg2);
                if (shape == null)
                    return;
                shape.appendPoint(point);
                // Once the shape is valid and not yet in the committed list, it becomes the page's
                // live stroke, which PageItem.draw paints directly.
                if (shape.isValid() && !item.mShapeList.contains(shape)) {
                    item.mDrawingShape = shape;
                }
            } else if (msg.what == MSG_TOUCH_DRAW_END) {
                if (shape == null)
                    return;
                // Computes the bounds that the eraser's hit test uses through getRect.
                shape.measureRect();
                if (item.mDrawingShape != null) {
                    // The committed shape is given the shared paint and its unscaled width. The
                    // commit itself runs on the draw thread.
                    item.mDrawingShape.setPaint(view.mShapePaint);
                    view.mDrawHandler.postMessageSyncDrawingShapeWithShapeBitmap();
                }

            } else if (msg.what == MSG_PAGE_COMPUTE_SCROLL) {
                computeScrollPage(msg.arg1);
            } else if (msg.what == MSG_TOUCH_ERASE) {

                eraseLastShapeAtPosition(computePosition(msg.arg1, msg.arg2));

            }

            // Every touch message ends by asking for a repaint.
            if (view.mDrawHandler != null) {
                view.mDrawHandler.postMessageDraw();
            }
        }

        private void eraseLastShapeAtPosition(Point position) {
            LPWhiteBoardView view = mWhiteBoardView.get();
            ArrayList<Shape> list = new ArrayList<Shape>();
            list.addAll(view.mPageItems[view.mPageIndex].mShapeList);
            // Searches from the newest shape backwards, so the topmost shape whose bounds contain
            // the point is the one removed, and only that one.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getRect().contains(position.x, position.y)) {
                    Shape lastShapes = list.get(i);
                    view.mPageItems[view.mPageIndex].mShapeList.remove(lastShapes);
                    break;
                }
            }
            // Removing a shape can leave the count equal to an earlier value, so the bitmap is
            // dropped to force a full repaint.
            view.mDrawHandler.postMessageRecycleShapeBitmap();
            view.mDrawHandler.postMessageDraw();
        }

        /**
         * One frame of a flip or settle animation. While a scroller is running, this copies its
         * position into mCurrentPoint and queues the next frame immediately.
         */
        private void computeScrollPage(int nextIndex) {
            LPWhiteBoardView view = mWhiteBoardView.get();
            if (view == null)
                return;

            FlipPageRunnable flipPage = view.mFlipPageRunnable;
            if (flipPage == null)
                return;
            OverScroller scroller = flipPage.mScroller;
            OverScroller stickyScroller = flipPage.mStickyScroller;

            if (scroller.computeScrollOffset()) {
                if (Math.abs(scroller.getFinalX() - scroller.getCurrX()) < 50 && Math.abs(scroller.getFinalX() - scroller.getCurrX()) != 0) {
                    // flipping the page, finishing the flip
                    scroller.forceFinished(true);
                    flipPage.fling(scroller.getCurrX(), nextIndex);
                } else {
                    view.mCurrentPoint.x = scroller.getCurrX();
                    view.mCurrentPoint.y = scroller.getCurrY();
                    postMessageComputeScrollPage(nextIndex);
                }
            }
            // The sticky scroller moves the page toward its resting offset.
            if (stickyScroller.computeScrollOffset()) {
                view.mCurrentPoint.x = stickyScroller.getCurrX();
                view.mCurrentPoint.y = stickyScroller.getCurrY();
                postMessageComputeScrollPage(nextIndex);
            }

            if (view.mDrawHandler == null)
                return;

            view.mDrawHandler.postMessageDraw();

            // When both scrollers are done and the target differs from the current page, the page
            // is switched as a finger flip. The flip ended one page-width away, exactly where the
            // neighbour was drawn, so the new page appears in the same place once the pan resets
            // to 0.
            if (!scroller.computeScrollOffset() && stickyScroller.isFinished()
                    && view.mDrawHandler != null && nextIndex != view.mPageIndex) {
                view.mDrawHandler.postMessagePageSelectedRecycle(nextIndex, true);
                flipPage.cancelFlip();
            }
        }

        /**
         * Converts screen coordinates to page coordinates: clamp to the scaled page, subtract the
         * pan, then divide by the scale. With a 1000 x 750 page at 1.08 in a 1080 x 1920 view, top
         * = 555, so a touch at (540, 960) becomes (540, 405) and then (500, 375).
         */
        private Point computePosition(int arg1, int arg2) {

            LPWhiteBoardView view = mWhiteBoardView.get();
            PageItem item = view.mPageItems[view.mPageIndex];

            if (item == null) {
                return null;
            }

            int left = (int) ((view.mViewWidth - item.mDisplayWidth * item.mDisplayScale) / 2);
            int top = (int) ((view.mViewHeight - item.mDisplayHeight * item.mDisplayScale) / 2);

            int dx = Math.max(0, Math.min(arg1 - left, (int) (item.mDisplayWidth * item.mDisplayScale)));
            int dy = Math.max(0, Math.min(arg2 - top, (int) (item.mDisplayHeight * item.mDisplayScale)));

            dx = dx - view.mCurrentPoint.x;
            dy = dy - view.mCurrentPoint.y;

            if (item.mDisplayScale != 0) {
                dx = (int) (dx / item.mDisplayScale);
                dy = (int) (dy / item.mDisplayScale);
            }

            return new Point(dx, dy);
        }

    }

    /**
     * Holds the two scrollers for a flip or settle animation. The scrollers are only configured
     * here; TouchDrawHandler.computeScrollPage advances them on the touch thread.
     */
    private static class FlipPageRunnable {
        private WeakReference<LPWhiteBoardView> mWhiteBoardView;
        private OverScroller mScroller;
        private OverScroller mStickyScroller;

        FlipPageRunnable(LPWhiteBoardView view) {
            mWhiteBoardView = new WeakReference<>(view);
            mScroller = new OverScroller(mWhiteBoardView.get().getContext());
            mStickyScroller = new OverScroller(mWhiteBoardView.get().getContext());
        }

        public void cancelFlip() {
            if (mScroller != null) {
                mScroller.forceFinished(true);
            }
            if (mStickyScroller != null) {
                mStickyScroller.forceFinished(true);
            }
        }

        public void fling(int startX, int nextIndex) {
            if (mWhiteBoardView.get() == null)
                return;
            int endY = 0;
            LPWhiteBoardView view = mWhiteBoardView.get();
            // The travel distance is one page-width, or one view-width if larger, which matches
            // the neighbour offsets used in draw().
            int maxX = Math.max((int) (view.mPageItems[view.mPageIndex].mDisplayWidth * view.mPageItems[view.mPageIndex].mDisplayScale), view.mViewWidth);
            if (nextIndex > view.mPageIndex) {
                // A flip to the next page scrolls x to -maxX and one to the previous page scrolls
                // x to +maxX, both over 1000 ms while y returns to 0. Starting at x = -400 with
                // maxX = 1080, the scroll moves by -680 and ends at -1080.
                mStickyScroller.startScroll(startX, view.mCurrentPoint.y, -(maxX - Math.abs(startX)), endY - view.mCurrentPoint.y, 1000);
            } else if (nextIndex < view.mPageIndex) {
                mStickyScroller.startScroll(startX, view.mCurrentPoint.y, maxX - Math.abs(startX), endY - view.mCurrentPoint.y, 1000);
            } else if (nextIndex == view.mPageIndex) {
                // Settling on the same page returns x to 0 over 500 ms and leaves y where it is.
                mStickyScroller.startScroll(startX, view.mCurrentPoint.y, -startX, endY, 500);
            }

            view.mTouchDrawHandler.postMessageComputeScrollPage(nextIndex);
        }

        public void flingXY(int startX, int endX, int startY, int endY) {
            if (mWhiteBoardView.get() == null)
                return;
            LPWhiteBoardView view = mWhiteBoardView.get();
            // Uses OverScroller's default duration. The target index is the current page, so no
            // page switch follows.
            mStickyScroller.startScroll(startX, startY, endX - startX, endY - startY);
            view.mTouchDrawHandler.postMessageComputeScrollPage(view.mPageIndex);
        }

        public void flingY(int startY, int endY) {
            if (mWhiteBoardView.get() == null)
                return;
            LPWhiteBoardView view = mWhiteBoardView.get();
            // Moves only y and keeps the current x.
            mStickyScroller.startScroll(view.mCurrentPoint.x, startY, 0, endY - startY);
            view.mTouchDrawHandler.postMessageComputeScrollPage(view.mPageIndex);
        }
    }

    /**
     * Keeps only a weak reference to the view so queued messages do not hold it. Each
     * handleMessage returns early once the view is gone.
     */
    static class InnerHandler extends Handler {
        WeakReference<LPWhiteBoardView> mWhiteBoardView;

        InnerHandler(LPWhiteBoardView whiteBoardView, Looper looper) {
            super(looper);
            mWhiteBoardView = new WeakReference<>(whiteBoardView);
        }
    }

    /**
     * Matches local shapes by number and copies the incoming id onto every match. With no match,
     * the shape is appended and measured so the eraser can hit it; the running draw loop paints it
     * on its next tick because the count changes.
     */
    public void updateShapeId(int indexes, Shape shape) {
        if (mPageItems == null) return;
        if (indexes >= 0 && indexes < mPageItems.length) {
            if (mPageItems[indexes] != null) {
                boolean isNeedAdd = true;
                for (Shape shape1 : mPageItems[indexes].mShapeList) {
                    if (shape.number.equals(shape1.number)) {
                        shape1.id = shape.id;
                        isNeedAdd = false;
                    }
                }
                if (isNeedAdd) {
                    mPageItems[indexes].mShapeList.offer(shape);
                    shape.measureRect();
                } else {
                    // When the number already exists, only a laser shape updates its contents,
                    // through updateShape.
                    if (shape instanceof LaserShape) {
                        updateShape(indexes, shape);
                    }
                }
            }
        }
    }

    /**
     * Replaces the page's whole shape list. It does not request a repaint itself and relies on the
     * running draw loop.
     */
    public void drawShapes(int indexes, ArrayList<Shape> shapes) {
        if (mPageItems == null) return;
        if (indexes < mPageItems.length) {
            if (mPageItems[indexes] != null) {
                mPageItems[indexes].mShapeList.clear();
                mPageItems[indexes].mShapeList.addAll(shapes);
            }
        }
    }

    /**
     * The models are held until resetDisplayRect converts them at the page's size. If the page
     * item does not exist yet, they are not stored.
     */
    public void setShapeModels(int indexes, List<LPShapeModel> shapes) {
        if (mPageItems == null) return;
        if (indexes < mPageItems.length) {
            if (mPageItems[indexes] != null) {
                mPageItems[indexes].mShapeModelList.addAll(shapes);
            }
        }
    }

    public void addShapeModel(int indexes, LPShapeModel shape) {
        if (mPageItems == null) return;
        if (indexes < mPageItems.length) {
            if (mPageItems[indexes] != null) {
                mPageItems[indexes].mShapeModelList.add(shape);
            }
        }
    }

    public void updateShape(int indexes, Shape shape) {
        if (mPageItems == null) return;
        if (indexes < mPageItems.length && mPageItems[indexes] != null) {
            for (Shape shape1 : mPageItems[indexes].mShapeList) {
                // Copies into the first shape with the same id. The bitmap is then dropped because
                // an edit leaves the count unchanged, which would otherwise skip the repaint.
                if (shape.id.equals(shape1.id)) {
                    shape1.copy(shape);
                    break;
                }
            }

            mPageItems[indexes].recycleShapeBitmap();

            mDrawHandler.postMessageDraw();
        }

    }

    public void deleteShape(int indexes, String ids) {
        // Accepts a comma-separated id list and skips empty entries, so "a,,b" deletes a and b. A
        // string without commas is used as one id.
        if (ids.contains(",")) {
            String[] temp = ids.split(",");
            for (String tid : temp) {
                if (!TextUtils.isEmpty(tid)) {
                    deleteShapeById(indexes, tid);
                }
            }
        } else {
            deleteShapeById(indexes, ids);
        }
    }

    private void deleteShapeById(int indexes, String id) {
        if (mPageItems == null) return;
        if (indexes < mPageItems.length && mPageItems[indexes] != null) {
            Iterator<Shape> it = mPageItems[indexes].mShapeList.iterator();
            while (it.hasNext()) {
                Shape shape = it.next();
                // Removes only the first shape with this id, then drops the bitmap so the
                // remaining shapes are repainted.
                if (shape.id.equals(id)) {
                    it.remove();
                    break;
                }
            }

            mPageItems[indexes].recycleShapeBitmap();

            mDrawHandler.postMessageDraw();
        }
    }

    public enum ScaleType {
        /**
         * 가로를 채우고, 세로가 모자라면 세로를 채운다
         */
        FIT_XY,
        /**
         * 페이지 전체가 화면 안에 들어오도록 등비율로 맞춘다
         */
        FIT_CENTER
    }

}
