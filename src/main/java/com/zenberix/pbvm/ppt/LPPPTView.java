/*
 * Shows a room's slides and whiteboard strokes by connecting a PBRoom's doc-list, PPT and shape
 * view models to an LPWhiteBoardView. attachPBRoom creates the view models, inflates the layout
 * and starts shape delivery. The lifecycle start event then builds the board, and the board's
 * first surface creation loads the doc list and page. Page changes come in from the PPT view model
 * through updatePage, and go back out through the board's page callbacks, which refresh the page
 * text and request that page's shapes. Shape callbacks map a (docId, page) pair to a board page
 * through mDocList, and board emptiness is published through a subject. Stop drops the board, so
 * most board calls check for null first.
 */
package com.zenberix.pbvm.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.PBRoom;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.LPShapeModel;
import com.zenberix.pbvm.ppt.util.LPShapeConverter;
import com.zenberix.pbvm.ppt.views.GifPlaceHolderView;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel;
import com.zenberix.pbvm.ppt.whiteboard.LPWhiteBoardView;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTView;
import com.zenberix.pbvm.ppt.whiteboard.shape.Shape;
import com.zenberix.wzzbvideoplayer.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class LPPPTView extends RelativeLayout implements PPTVM.LPPPTFragmentInterface, ShapeVM.LPShapeReceiverListener, LPWhiteBoardView.LPShapeSenderListener, LPWhiteBoardView.OnBoardTouchListener, LifecycleObserver {

    // View
    protected LPWhiteBoardView mWhiteBoardView;
    protected TextView mPageTv;
    /**
     * Side arrows whose alpha follows the swipe progress reported in onBoardTouch and is reset in
     * onTouchEnd.
     */
    protected ImageView mArrowLeft;
    protected ImageView mArrowRight;
    /**
     * Animated slide view; setAnimPPTEnable only turns animation on while this is non-null, and
     * onDestroyView destroys and clears it.
     */
    protected LPAnimPPTView animPPTView;
    /**
     * Read by onStart only when a new board is built, so a change shapes the board only after the
     * next stop/start cycle; updatePage reads it live.
     */
    protected boolean isAnimPPTEnable = false;
    PPTVM pptViewModel;
    ShapeVM shapeViewModel;
    DocListVM docListViewModel;

    private LPWhiteBoardView.PageAdapter mAdapter;
    private FrameLayout mWhiteBoardFrameLayout;

    /**
     * Starts empty so the size checks in updatePage and the adapter work before any doc list
     * arrives; setDocList replaces the reference rather than copying entries.
     */
    private List<LPDocListViewModel.DocModel> mDocList = new ArrayList<>();

    private LPWhiteBoardView.OnSingleTapListener onSingleTapListener;
    private LPWhiteBoardView.OnDoubleTapListener onDoubleTapListener;
    /**
     * Applied to the board by setPPTShowWay and again when the board's surface is created, so it
     * survives the board being rebuilt.
     */
    private LPConstants.LPPPTShowWay mPPTShowWay = LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN;//白板显示模式
    /**
     * Toggled by changePPTCanvasMode and pushed to the board as animate-touch when the surface is
     * created.
     */
    private boolean isEditable = false;//是否允许画笔编辑
    private boolean isAttached;
    private PBRoom pbRoom;
    /**
     * Remembered so a board rebuilt in onStart gets the same setting; in animated mode onStart
     * forces flipping off regardless.
     */
    private boolean flipEnable = true;
    /**
     * Stays -1 until the board selects a page; onPageHandSelected refuses manual switches while it
     * is outside the doc list range.
     */
    protected int currentPageIndex = -1;
    protected int maxIndex = 0;
    /**
     * Holds the board's page at onStop and is reset to -1 after a forced animated gotoPage.
     */
    private int previousPage = -1;
    private View view;
    /**
     * Stored so every board built in onStart starts with the last touch setting from
     * changePPTTouchAble.
     */
    private boolean mWhiteBoardViewTouchable = false;

    public LPPPTView(Context context) {
        super(context);
    }

    public LPPPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LPPPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LPPPTView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPbRoom(PBRoom pbRoom) {
        this.pbRoom = pbRoom;
    }

    /**
     * The flag is read live by updatePage, but it only decides the board's mode when onStart
     * builds a new board.
     */
    public void setAnimPPTEnable(boolean animPPTEnable) {
        // Animated slides need the animated view; without one the plain whiteboard stays.
        isAnimPPTEnable = animPPTEnable && animPPTView != null;
    }

    /**
     * The order matters: view models must exist before init(), which starts the shape view model,
     * and the layout must be inflated before initViews looks up its children. Passing this
     * registers the view as the receiver for PPT and shape callbacks.
     */
    public void attachPBRoom(PBRoom pbRoom) {
        this.pbRoom = pbRoom;
        docListViewModel = pbRoom.getDocListVM();
        shapeViewModel = pbRoom.newShapeVM(this);
        pptViewModel = pbRoom.newPPTVM(this);

        view = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        init();
        isAttached = true;
    }

    public boolean isAttached() {
        return isAttached;
    }

    /**
     * Destroys and nulls each view model. Callbacks such as refreshPageInfo and
     * requestPageAllShape dereference them without checks, so they must not run after this.
     */
    public void detachPBRoom() {
        if (docListViewModel != null) {
            docListViewModel.destroy();
            docListViewModel = null;
        }
        if (shapeViewModel != null) {
            shapeViewModel.destroy();
            shapeViewModel = null;
        }
        if (pptViewModel != null) {
            pptViewModel.destroy();
            pptViewModel = null;
        }
        pbRoom = null;
    }

    /**
     * Subclasses may return another layout, but it must still contain every id that initViews
     * looks up.
     */
    public int getLayoutId() {
        return R.layout.live_fragment_ppt;
    }

    /**
     * Rebuilds the adapter for the new list. It keeps the PPT view model's current page if that
     * page still fits, otherwise it falls back to page 0. Example: with a 5-entry list and current
     * page 7, the adapter is set at 0 and updatePage(0, true) runs.
     */
    @Override
    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        mDocList = docList;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.getCurrentPageIndex();
            int time = pptViewModel.getCurrentPage();
            if (time < mDocList.size()) {
                mWhiteBoardView.setPageAdapter(getNewAdapter(), false, time);
                updatePage(time, true);
            } else {
                mWhiteBoardView.setPageAdapter(getNewAdapter(), false, 0);
                updatePage(0, true);
            }

        }
    }

    /**
     * Each adapter method reads mDocList when it is called, so reassigning the field later changes
     * what the adapter reports. Out-of-range indexes yield an empty background and zero size.
     */
    private LPWhiteBoardView.PageAdapter getNewAdapter() {
        if (mAdapter != null) {
            mAdapter = null;
        }
        mAdapter = new LPWhiteBoardView.PageAdapter() {

            @Override
            public int getCount() {
                return mDocList.size();
            }

            @Override
            public String getBackground(int paramInt) {
                if (paramInt >= mDocList.size() || paramInt < 0) {
                    return "";
                }
                // Offline rooms try to point the background at a downloaded copy of the slide
                // file.
                if (pbRoom != null && pbRoom.isOffline()) {
                    return convertUrlToLocal(mDocList.get(paramInt));
                } else {
                    return mDocList.get(paramInt).url;
                }
            }

            @Override
            public int getDocWidth(int index) {
                if (index >= mDocList.size() || index < 0) {
                    return 0;
                }
                return mDocList.get(index).width;
            }

            @Override
            public int getDocHeight(int index) {
                if (index >= mDocList.size() || index < 0) {
                    return 0;
                }
                return mDocList.get(index).height;
            }
        };
        return mAdapter;
    }

    private String convertUrlToLocal(LPDocListViewModel.DocModel doc) {
        String url = doc.url;
        String originalFileName;
        if (url.contains("@")) {
            originalFileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("@"));
        } else {
            originalFileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if (pbRoom.tryLocalPPTFile() != null && pbRoom.tryLocalPPTFile().containsKey(originalFileName)) {
            url = "file://" + pbRoom.tryLocalPPTFile().get(originalFileName);
        }
        return url;
    }

    public LPConstants.LPPPTShowWay getPPTShowWay() {
        return mPPTShowWay;
    }

    /**
     * 设置白板显示模式
     *
     * @param pptShowWay
     */
    @Override
    @Deprecated
    public void setPPTShowWay(LPConstants.LPPPTShowWay pptShowWay) {
        // An unchanged mode returns early. With no board, only the field changes, and the surface
        // callback in onStart applies it later.
        if (mPPTShowWay == pptShowWay) {
            return;
        }
        mPPTShowWay = pptShowWay;
        // FULL_SCREEN maps to FIT_CENTER and COVERED maps to FIT_XY; any other mode leaves the
        // board's scale type as it is.
        if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN) {
            if (mWhiteBoardView != null) {
                mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_CENTER);
            }
        } else if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_COVERED) {
            if (mWhiteBoardView != null) {
                mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * 更新当前页码
     *
     * @param currentPage
     */
    @Override
    public void updatePage(int currentPage, boolean forcedUpdate) {
        // Pages at or beyond the doc list size are ignored.
        if (currentPage >= mDocList.size()) {
            return;
        }
        // In animated mode only forced updates move the animated view, and previousPage is cleared
        // afterwards; plain mode sets the board page directly.
        if (isAnimPPTEnable) {
            if (mWhiteBoardView != null && forcedUpdate) {
                if (previousPage != -1 || previousPage != mWhiteBoardView.getCurrentPageIndex()) {
                    animPPTView.gotoPage(currentPage);
                    previousPage = -1;
                }
            }
        } else {
            if (mWhiteBoardView != null) {
                mWhiteBoardView.setCurrentPageIndex(currentPage);
            }
        }
    }

    /**
     * Shapes for the page are requested first. Page 0 is the blank board and shows a fixed label;
     * other pages show index/(count-1). Example: 4 entries at index 2 show "2/3". The same text is
     * pushed to the PPT view model.
     */
    private void refreshPageInfo(int currentPageIndex) {
        requestPageAllShape(currentPageIndex);
        String pageInfo;
        if (currentPageIndex == 0) {
            pageInfo = "白板";
        } else {
            pageInfo = currentPageIndex + "/" + (mDocList.size() - 1);
        }
        mPageTv.setText(pageInfo);
        pptViewModel.updatePageInfo(pageInfo);
    }

    /**
     * 设置最大页码数
     *
     * @param maxPage
     */
    @Override
    public void setMaxPage(int maxPage) {
        // maxIndex is only updated while a board exists; otherwise the surface callback later
        // reads the max page from the PPT view model.
        if (mWhiteBoardView != null) {
            this.maxIndex = maxPage;
            mWhiteBoardView.setMaxPage(maxPage);
        }
    }

    /**
     * initViews must run before initData, which hides the page text; shape delivery starts only
     * after the views exist.
     */
    public void init() {
        initViews();
        initData();

        shapeViewModel.start();
    }

    private void initViews() {
        mPageTv = (TextView) view.findViewById(R.id.lp_fragment_ppt_page_tv);
        mArrowLeft = (ImageView) view.findViewById(R.id.lp_fragment_ppt_left);
        mArrowRight = (ImageView) view.findViewById(R.id.lp_fragment_ppt_right);
        mWhiteBoardFrameLayout = (FrameLayout) view.findViewById(R.id.fragment_ppt_whiteboard_fl);
    }

    /**
     * Forwards pause and resume to the animated view when there is one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (animPPTView != null) {
            animPPTView.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (animPPTView != null) {
            animPPTView.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The board is created lazily, once per start after onStop has dropped it. The class-wide
        // isAnimPPT flag is set before it is constructed so that it matches this view's mode.
        if (mWhiteBoardView == null) {
            LPWhiteBoardView.isAnimPPT = isAnimPPTEnable;
            mWhiteBoardView = new LPWhiteBoardView(getContext());
            if (isAnimPPTEnable) {
                // 动画ppt时关闭白板自身的翻页
                mWhiteBoardView.setOnBoardTouchListener(this);
                // In animated mode routing goes both ways: the board forwards to animPPTView here,
                // and animPPTView routes back to the board further down.
                mWhiteBoardView.setAnimPPTRouterListener(animPPTView);
                mWhiteBoardView.setFlipEnable(false);
            } else {
                mWhiteBoardView.setFlipEnable(flipEnable);
            }
            mWhiteBoardView.setTouchEnable(mWhiteBoardViewTouchable);
            mWhiteBoardView.setOnShapeListener(this);
            mWhiteBoardView.setOnPageSelectedListener(new LPWhiteBoardView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(LPWhiteBoardView boardView, int paramInt) {
                    // Programmatic selection accepts any in-range page, records it and refreshes
                    // the page text and shapes.
                    if (paramInt < mDocList.size()) {
                        if (currentPageIndex != paramInt) {
                            currentPageIndex = paramInt;
                        }
                        refreshPageInfo(paramInt);
                    }
                }

                @Override
                public void onPageHandSelected(LPWhiteBoardView boardView, int paramInt) {
                    // A user-initiated switch is dropped while currentPageIndex is still -1 or
                    // past the list; reselecting the same page just refreshes.
                    if (paramInt < mDocList.size()) {
                        if (currentPageIndex != paramInt) {
                            // 仅当原页码有效时才接受手动切换
                            if (currentPageIndex < mDocList.size() && currentPageIndex >= 0) {
                                currentPageIndex = paramInt;
                            } else {
                                return;
                            }
                        }
                        refreshPageInfo(paramInt);
                    }
                }

            });
            // Animated mode makes the board transparent and places animPPTView in the frame; plain
            // mode uses an opaque background with a GIF placeholder.
            if (isAnimPPTEnable) {
                mWhiteBoardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lp_ppt_transparent));
                animPPTView.setRouterListener(mWhiteBoardView);
                if (animPPTView.getParent() != null) {
                    mWhiteBoardFrameLayout.removeView(animPPTView);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mWhiteBoardFrameLayout.addView(animPPTView, lp);
            } else {
                mWhiteBoardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lp_ppt_bg));
                GifPlaceHolderView gifPlaceHolderView = new GifPlaceHolderView(getContext());
                gifPlaceHolderView.setGifResources(new int[]{R.drawable.live_bg_ppt_place_holder});
                mWhiteBoardView.setPlaceHolderView(gifPlaceHolderView);
            }
        }
        // The tap listeners are applied on every start, so a board kept from an earlier start also
        // gets the latest ones.
        mWhiteBoardView.setOnSingleTapListener(onSingleTapListener);
        mWhiteBoardView.setOnDoubleTapListener(onDoubleTapListener);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // ViewGroup.addView throws if the child already has a parent, so the board is removed
        // first.
        if (mWhiteBoardView.getParent() != null) {
            mWhiteBoardFrameLayout.removeView(mWhiteBoardView);
        }
        mWhiteBoardFrameLayout.addView(mWhiteBoardView, lp);
        mWhiteBoardView.resume();

        // The PPT view model is started and the docs are loaded only once the board's surface
        // exists. The callback removes itself at the end so a recreated surface does not run this
        // again.
        mWhiteBoardView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                pptViewModel.start();
                mDocList = docListViewModel.getDocList();
                // An empty doc list skips the adapter setup; setDocList can still install it later
                // when the view model pushes a list.
                if (mDocList.size() > 0) {
                    // 设置原始页码
                    setDocList(mDocList);
                    // After setDocList has chosen a page from the PPT view model, the doc-list
                    // view model's saved page index overrides it.
                    mWhiteBoardView.setCurrentPageIndex(docListViewModel.getDocPageIndex());
                }
                mWhiteBoardView.setAnimateTouchEnable(isEditable);
                mWhiteBoardView.setMaxPage(pptViewModel.getMaxPage());

                if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN) {
                    if (mWhiteBoardView != null) {
                        mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_CENTER);
                    }
                } else if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_COVERED) {
                    if (mWhiteBoardView != null) {
                        mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_XY);
                    }
                }

                // Restores the animation state that onStop saved.
                if (isAnimPPTEnable && LPWhiteBoardView.isAnimStatusSaved) {
                    mWhiteBoardView.loadAnimStatus();
                }
                holder.removeCallback(this);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Records the current page, pauses the board and clears the frame, which also detaches
     * animPPTView. It then saves the animation state and unhooks routing, and drops the board so
     * the next onStart builds a fresh one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (mWhiteBoardView != null) {
            previousPage = mWhiteBoardView.getCurrentPageIndex();
            mWhiteBoardView.pause();
            mWhiteBoardFrameLayout.removeAllViews();
            if (animPPTView != null) {
                mWhiteBoardView.saveAnimStatus();
                animPPTView.setRouterListener(null);
            }
            mWhiteBoardView = null;
        }
        if (pptViewModel != null) {
            pptViewModel.stop();
        }
    }

    /**
     * Listeners are stored so onStart can attach them to any board built later.
     */
    public void setOnSingleTapListener(LPWhiteBoardView.OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setOnSingleTapListener(onSingleTapListener);
        }
    }

    public void setOnDoubleTapListener(LPWhiteBoardView.OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setOnDoubleTapListener(onDoubleTapListener);
        }
    }

    /**
     * 设置白板当前页码
     *
     * @param currentPage
     */
    private void setPageIndex(int currentPage) {
        mWhiteBoardView.setCurrentPageIndex(currentPage);
    }

    private void initData() {
        // The page text starts hidden, and each visibility change is also reported to VdsAgent.
        mPageTv.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) mPageTv, GONE);
    }

    @Override
    public void requestPageAllShape(int paramInt) {
        // Uses the doc-list view model's own list, not mDocList. Indexes outside it and null
        // entries request nothing; otherwise shapes are requested by the entry's docId and index.
        if (docListViewModel.getDocList().size() > 0
                && paramInt < docListViewModel.getDocList().size()
                && paramInt >= 0) {
            if (docListViewModel.getDocList().get(paramInt) != null) {
                shapeViewModel.requestPageAllShape(docListViewModel.getDocList().get(paramInt).docId, docListViewModel.getDocList().get(paramInt).index);
            }
        }
    }

    public void showPPTPageView() {
        mPageTv.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) mPageTv, VISIBLE);
    }

    public void hidePPTPageView() {
        mPageTv.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) mPageTv, GONE);
    }

    /**
     * Touches the board without a null check, so this must only be called between onStart and the
     * following onStop.
     */
    public void changePPTCanvasMode() {
        isEditable = !isEditable;
        if (isEditable) {
            mWhiteBoardView.setAnimateTouchEnable(true);
        } else {
            mWhiteBoardView.setAnimateTouchEnable(false);
        }
    }

    public void changePPTTouchAble(boolean editable) {
        mWhiteBoardViewTouchable = editable;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setTouchEnable(editable);
        }
    }

    /**
     * Returns the board's live setting when a board exists, otherwise the remembered value.
     */
    public boolean isFlingEnable() {
        if (mWhiteBoardView != null) {
            return mWhiteBoardView.isFlipEnable();
        } else {
            return flipEnable;
        }
    }

    public void setFlingEnable(boolean flingEnable) {
        flipEnable = flingEnable;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setFlipEnable(flingEnable);
        }
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * 清除当前画布
     */
    private void clearCanvas() {
        if (mWhiteBoardView == null)
            return;
        mWhiteBoardView.clearWhiteBoard();
    }

    /**
     * Completing the subject ends every empty-board stream; RxJava ignores any later onNext on a
     * completed PublishSubject.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroyView() {
        if (animPPTView != null) {
            animPPTView.destroy();
            animPPTView = null;
        }
        if (shapeViewModel != null) {
            shapeViewModel.destroy();
        }
        if (pptViewModel != null) {
            pptViewModel.destroy();
        }
        if (pbRoom != null) {
            pbRoom = null;
        }
        publishSubjectOfEmptyBoard.onComplete();
    }

    /**
     * 笔迹更新
     *
     * @param data
     */
    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel data) {
        if (mWhiteBoardView == null) {
            return;
        }
        // Strokes for a (docId, page) pair not in mDocList are dropped.
        int currentPage = getPageIndex(data.docId, data.page);
        if (currentPage < 0) {
            return;
        }
        // A zero page width means the page has no pixel size yet, so the raw model is stored.
        // Otherwise it is converted at the current page size before its id is updated.
        if (mWhiteBoardView.getCurrentPageWidth() == 0) {
            mWhiteBoardView.addShapeModel(currentPage, data.shape);
        } else {
            Shape shape = LPShapeConverter.getShapeFromModel(data.shape, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
            mWhiteBoardView.updateShapeId(currentPage, shape);
        }
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel data) {
        if (mWhiteBoardView == null) {
            return;
        }
        // Each shape is converted at the current page size. The page lookup uses the same docId
        // and page for every shape, so an unknown page ends the loop at the first shape.
        for (LPShapeModel shapeModel : data.shapeList) {
            Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
            int currentPage = getPageIndex(data.docId, data.page);

            if (currentPage < 0)
                return;

            mWhiteBoardView.updateShape(currentPage, shape);
        }
    }

    /**
     * 删除全部笔迹
     */
    @Override
    public void deleteAllShape() {
        // When the doc list holds at most one entry, the board counts as empty and listeners are
        // told so.
        clearCanvas();
        if (mDocList.size() <= 1) {
            notifyPPTBoardStatus(true);
        }
    }

    /**
     * 删除单个笔迹
     *
     * @param docId
     * @param shapeId
     */
    @Override
    public void deleteShape(int docId, String shapeId) {
        if (mWhiteBoardView == null) {
            return;
        }
        mWhiteBoardView.deleteShape(docId, shapeId);
        // Emptiness is reported only when the current page has no shapes left and the doc list
        // holds at most one entry.
        if (mWhiteBoardView.getCurrentPageShapeCount() == 0 && mDocList.size() <= 1) {
            notifyPPTBoardStatus(true);
        }
    }

    /**
     * 绘制全部笔迹
     *
     * @param data
     */
    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel data) {
        if (mWhiteBoardView == null) {
            return;
        }

        // An empty shape list returns before anything is sent to the board.
        if (data.shapeList.size() == 0) {
            return;
        }
        int currentPage = getPageIndex(data.docId, data.page);
        if (currentPage < 0) {
            return;
        }
        // Same rule as updateShapeInfo: raw models are stored while the page has no width,
        // otherwise converted shapes are drawn and null conversions are skipped.
        if (mWhiteBoardView.getCurrentPageWidth() == 0) {
            mWhiteBoardView.setShapeModels(currentPage, data.shapeList);
        } else {
            ArrayList<Shape> list = new ArrayList<>();
            for (LPShapeModel model : data.shapeList) {
                Shape shape = LPShapeConverter.getShapeFromModel(model, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
                if (shape != null) {
                    list.add(shape);
                }
            }
            mWhiteBoardView.drawShapes(currentPage, list);
        }
    }

    /**
     * Emits true when deletions leave a single-page board empty; getObservableOfEmptyBoard removes
     * repeats.
     */
    private PublishSubject<Boolean> publishSubjectOfEmptyBoard = PublishSubject.create();

    @Override
    public void notifyPPTBoardStatus(boolean isEmpty) {
        publishSubjectOfEmptyBoard.onNext(isEmpty);
    }

    /**
     * 返回页码
     *
     * @param docId
     * @param page
     * @return
     */
    private int getPageIndex(String docId, int page) {
        for (LPDocListViewModel.DocModel info : mDocList) {
            if (info.docId.equals(docId) && page == info.index) {
                return info.page;
            }
        }
        return -1;
    }

    /**
     * Each call wraps the subject in a new distinctUntilChanged stream, so repeated true values
     * from successive deletions reach a subscriber once. Only values emitted after subscribing
     * arrive.
     */
    public Observable<Boolean> getObservableOfEmptyBoard() {
        return publishSubjectOfEmptyBoard.distinctUntilChanged();
    }

    /**
     * Needs a live board; it compares the board's current page with its max page.
     */
    public boolean isCurrentMaxPage() {
        return mWhiteBoardView.getCurrentPageIndex() == mWhiteBoardView.getMaxPage();
    }

    @Override
    public void onBoardTouch(boolean left, int ratio, boolean isUserInteraction) {
        if (left) {
            mArrowLeft.setAlpha(ratio / 100f);
        } else {
            mArrowRight.setAlpha(ratio / 100f);
        }
    }

    @Override
    public void onTouchEnd() {
        // Both arrows are hidden when the touch ends, whatever alpha they had reached.
        mArrowLeft.setAlpha(0f);
        mArrowRight.setAlpha(0f);
    }
}
