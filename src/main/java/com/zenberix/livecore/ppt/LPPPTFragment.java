/*
 * Hosts the courseware and whiteboard display for a playback room: an LPWhiteBoardView draws
 * document pages and doodle shapes, optionally layered over an LPAnimPPTView that renders animated
 * slides. The room passed to newInstance supplies the document-list, shape and page view models;
 * onCreateView wires them up, onStart builds and attaches the board, and a one-shot surface
 * callback then loads the document list and the current page. Incoming shape updates are mapped
 * from a (docId, page) pair to a board page and converted to pixels using the current page size.
 * User page turns flow back through the page-selected listener, and whether the board is empty is
 * published on a de-duplicated stream.
 */
package com.zenberix.livecore.ppt;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.graffiti.util.LPShapeConverter;
import com.zenberix.livecore.ppt.whiteboard.LPWhiteBoardView;
import com.zenberix.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.PPTVM;
import com.zenberix.livecore.viewmodels.ShapeVM;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;
import com.zenberix.pbvm.ppt.views.GifPlaceHolderView;
import com.zenberix.player.playback.PBRoom;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LPPPTFragment extends Fragment implements LPWhiteBoardView.ShapeListener, LPWhiteBoardView.BoardTouchListener, PPTVM.LPPPTFragmentInterface, ShapeVM.LPShapeReceiverListener {

    protected TextView mPageTv;
    protected ImageView mArrowLeft;
    protected ImageView mArrowRight;
    /**
     * Set in newInstance; initViews, onStart and updatePage branch on it to choose between the
     * animated-slide layer and plain page images.
     */
    protected boolean isAnimPPTEnable = true;

    private PBRoom liveRoom; // LiveRoom, 需要外部注入
    private FrameLayout mWhiteBoardFrameLayout;
    protected LPAnimPPTView animPPTView;
    protected LPWhiteBoardView mWhiteBoardView;
    /**
     * Pages in board order, where index 0 is the whiteboard page that refreshPageInfo labels
     * separately. The adapter reads this field on every call, so replacing the list changes what
     * the installed adapter reports.
     */
    private List<LPDocListViewModel.DocModel> mDocList = new ArrayList<>();
    private LPConstants.LPPPTShowWay mPPTShowWay = LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN;
    PPTVM viewModel;
    private View view;
    private boolean isEditable = false;
    /**
     * onStart applies this to a new board only when animation is off; in anim mode onStart turns
     * the board's flipping off instead.
     */
    private boolean flipEnable = true;
    /**
     * Starts at -1 before any page is selected; onPageHandSelected compares against it so that
     * reselecting the same page sends no second changePage.
     */
    protected int currentPageIndex = -1;
    protected int maxIndex = 0;
    private LPWhiteBoardView.OnSingleTapListener onSingleTapListener;
    private LPWhiteBoardView.OnDoubleTapListener onDoubleTapListener;
    private LPWhiteBoardView.PageAdapter mAdapter;
    /**
     * Board page saved in onStop, or -1 when there is none; updatePage clears it after one
     * animated jump.
     */
    private int previousPage = -1;
    /**
     * Stored here so the setting survives onStop dropping the board and is reapplied to the next
     * board in onStart.
     */
    private boolean mWhiteBoardViewTouchable = true;

    ShapeVM shapeViewModel;
    DocListVM docListViewModel;
    /**
     * Backs getObservableOfEmptyBoard and is completed in onDestroyView.
     */
    private PublishSubject<Boolean> publishSubjectOfEmptyBoard = PublishSubject.create();

    public void setLiveRoom(PBRoom room) {
        this.liveRoom = room;
    }

    public void setAnimPPTEnable(boolean animPPTEnable) {
        isAnimPPTEnable = animPPTEnable;
    }

    public void eraseAllShape() {
        shapeViewModel.eraseAllShape();
    }


    /**
     * The room is held in a field, not in the empty argument Bundle. Animation is enabled only
     * when the partner config's PPTAnimationDisable is 0 and the device runs Lollipop or later;
     * any other value, such as 1, selects plain pages.
     */
    public static LPPPTFragment newInstance(PBRoom room) {
        Bundle args = new Bundle();
        LPPPTFragment fragment = new LPPPTFragment();
        fragment.setLiveRoom(room);
        fragment.setAnimPPTEnable(room.getPartnerConfig().PPTAnimationDisable == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a room nothing is inflated and null is returned. The view models must exist
        // before init runs, because init starts the shape view model.
        if (liveRoom != null) {
            docListViewModel = liveRoom.getDocListVM();
            shapeViewModel = liveRoom.newShapeVM(this);
            viewModel = liveRoom.newPPTVM(this);
            view = inflater.inflate(getLayoutId(), container, false);
            init(savedInstanceState);
        }

        return view;
    }

    public int getLayoutId() {
        return R.layout.live_fragment_ppt;
    }

    @Override
    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        mDocList = docList;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.getCurrentPageIndex();
            // Keeps the view model's current page if it falls inside the new list and otherwise
            // falls back to 0; for example, page 7 with a 5-entry list lands on 0. A fresh adapter
            // is installed before updatePage so that the jump targets the new pages.
            int pageIndex = viewModel.getCurrentPage();
            if (pageIndex < mDocList.size()) {
                mWhiteBoardView.setPageAdapter(getNewAdapter(), false, pageIndex);
                updatePage(pageIndex, true);
            } else {
                mWhiteBoardView.setPageAdapter(getNewAdapter(), false, 0);
                updatePage(0, true);
            }

        }
    }

    /**
     * Builds an adapter over mDocList; an index outside the list yields an empty URL and zero
     * width and height instead of throwing.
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
            public String getPageUrl(int index) {
                if (index < mDocList.size() && index >= 0) {
                    // Offline playback prefers a downloaded copy of the page image when one
                    // exists.
                    if (liveRoom.isPlayBackOffline()) {
                        return convertUrlToLocal(mDocList.get(index));
                    } else {
                        return mDocList.get(index).url;
                    }
                }
                return "";
            }

            @Override
            public int getPageWidth(int index) {
                if (index < mDocList.size() && index >= 0) {
                    return mDocList.get(index).width;
                }
                return 0;
            }

            @Override
            public int getPageHeight(int index) {
                if (index < mDocList.size() && index >= 0) {
                    return mDocList.get(index).height;
                }
                return 0;
            }
        };
        return mAdapter;
    }

    private String convertUrlToLocal(LPDocListViewModel.DocModel docModel) {
        String url = docModel.url;
        String pptName;
        // 文件名取最后一个 "/" 之后、"@" 之前的部分
        if (url.contains("@")) {
            pptName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("@"));
        } else {
            pptName = url.substring(url.lastIndexOf("/") + 1);
        }
        if (liveRoom.tryLocalPPTFile().containsKey(pptName)) {
            String localPath = liveRoom.tryLocalPPTFile().get(pptName);
            return "file://" + localPath;
        } else {
            return url;
        }
    }

    public LPConstants.LPPPTShowWay getPPTShowWay() {
        return mPPTShowWay;
    }

    @Override
    @Deprecated
    public void setPPTShowWay(LPConstants.LPPPTShowWay state) {
        // Acts only when the mode changes: full screen maps to FIT_CENTER and covered to FIT_XY.
        // Without a board the mode is only stored, and the surface callback in onStart applies it
        // later.
        if (mPPTShowWay != state) {
            mPPTShowWay = state;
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
    }

    @Override
    public void updatePage(int index, boolean needSmooth) {
        // Indexes at or past the end of the list are ignored. In anim mode the animated layer
        // jumps only when a board exists and smoothing is requested, and the condition fails only
        // when previousPage and the board's current index are both -1; previousPage is then
        // cleared. Without animation the board is set directly and needSmooth has no effect.
        if (index < mDocList.size()) {
            if (isAnimPPTEnable) {
                if (mWhiteBoardView != null && needSmooth && (previousPage != -1 || previousPage != mWhiteBoardView.getCurrentPageIndex())) {
                    animPPTView.gotoPage(index);
                    previousPage = -1;
                }
            } else {
                if (mWhiteBoardView != null) {
                    mWhiteBoardView.setCurrentPageIndex(index);
                }
            }

        }
    }

    /**
     * Reloads the page's shapes, then builds the label: page 0 reads as the whiteboard, and any
     * other page shows its index over the number of document pages excluding the whiteboard, so
     * index 2 of a 5-entry list gives 2/4. The label goes to both the page TextView and the view
     * model.
     */
    private void refreshPageInfo(int index) {
        requestPageAllShape(index);
        String pageInfo = (index == 0) ? "白板" : index + "/" + (mDocList.size() - 1);
        mPageTv.setText(pageInfo);
        viewModel.updatePageInfo(pageInfo);
    }

    @Override
    public void setMaxPage(int maxPage) {
        // Ignored while no board exists, so maxIndex changes only together with a board; the
        // surface callback later sets the board's maximum from the view model.
        if (mWhiteBoardView != null) {
            maxIndex = maxPage;
            mWhiteBoardView.setMaxPage(maxPage);
        }
    }

    /**
     * Views must be found before initData hides the page label, and the shape view model is
     * started last.
     */
    public void init(Bundle savedInstanceState) {
        initViews();
        initData();
        shapeViewModel.start();
    }

    private void initViews() {
        mPageTv = view.findViewById(R.id.lp_fragment_ppt_page_tv);
        mArrowLeft = view.findViewById(R.id.lp_fragment_ppt_left);
        mArrowRight = view.findViewById(R.id.lp_fragment_ppt_right);
        mWhiteBoardFrameLayout = view.findViewById(R.id.fragment_ppt_whiteboard_fl);

        // The animated view is created even if building or loading its URL throws, because the
        // exception only skips loadUrl. The token parameter carries the room id, the same value
        // appended right after the base URL.
        if (isAnimPPTEnable) {
            animPPTView = new LPAnimPPTView(getContext(), liveRoom);
            try {
                String animLocalUrl;
                // The avatar and the name are URL-encoded. Any exception, including one from
                // encode, skips loading the page and is only printed.
                if (LiveSDK.getDeploySource() == LPConstants.LPDeploySource.WENZAIZHIBO) {
                    animLocalUrl = LPConstants.BASE_ANIM_PPT_URL;
                } else {
                    animLocalUrl = LPConstants.BASE_BAIJIAYUN_ANIM_PPT_URL +
                            liveRoom.getRoomId() +
                            "&token=" +
                            liveRoom.getRoomId() +
                            "&user_avatar=" +
                            URLEncoder.encode(liveRoom.getCurrentUser().getAvatar(), "UTF-8") +
                            "&user_name=" +
                            URLEncoder.encode(liveRoom.getCurrentUser().getName(), "UTF-8") +
                            "&user_number=" +
                            liveRoom.getCurrentUser().getNumber() +
                            "&user_type=" +
                            liveRoom.getCurrentUser().getType().getType();
                }
                animPPTView.loadUrl(animLocalUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (animPPTView != null) {
            animPPTView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animPPTView != null) {
            animPPTView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A board is built only when none exists. onStop clears it, so each start after a stop
        // creates a fresh board with fresh listeners. translucent is a static flag on the board
        // class and is set to the current mode before construction.
        if (mWhiteBoardView == null) {
            LPWhiteBoardView.translucent = isAnimPPTEnable;
            mWhiteBoardView = new LPWhiteBoardView(getActivity());
            // In anim mode, touches are reported to this fragment for fading the arrows and are
            // routed to the animated view, and the board's own flipping is turned off regardless
            // of flipEnable.
            if (isAnimPPTEnable) {
                mWhiteBoardView.setOnBoardTouchListener(this);
                mWhiteBoardView.setAnimPPTRouterListener(animPPTView);
                mWhiteBoardView.setFlipEnable(false);
            } else {
                mWhiteBoardView.setFlipEnable(flipEnable);
            }
            mWhiteBoardView.setTouchEnable(mWhiteBoardViewTouchable);
            mWhiteBoardView.setOnShapeListener(this);
            mWhiteBoardView.setOnPageSelectedListener(new LPWhiteBoardView.PageSelectedListener() {
                @Override
                public void onPageSelected(LPWhiteBoardView WhiteBoardView, int index) {
                    if (index < mDocList.size()) {
                        if (currentPageIndex != index) {
                            currentPageIndex = index;
                        }
                        refreshPageInfo(index);
                    }
                }

                @Override
                public void onPageHandSelected(LPWhiteBoardView WhiteBoardView, int index) {
                    if (index < mDocList.size()) {
                        if (currentPageIndex != index) {
                            LPDocListViewModel.DocModel model = mDocList.get(index);
                            if (!isAnimPPTEnable) {
                                viewModel.changePage(model.docId, model.index);
                            }
                            currentPageIndex = index;
                        }
                        refreshPageInfo(index);
                    }
                }
            });
            if (isAnimPPTEnable) {
                mWhiteBoardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lp_ppt_transparent));
                animPPTView.setRouterListener(mWhiteBoardView);
                // The animated view is detached and then added before the board, so the
                // transparent board is added later and sits on top of it in the FrameLayout.
                if (animPPTView.getParent() != null) {
                    mWhiteBoardFrameLayout.removeView(animPPTView);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mWhiteBoardFrameLayout.addView(animPPTView, lp);
            } else {
                mWhiteBoardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lp_ppt_bg));
                GifPlaceHolderView placeHolderView = new GifPlaceHolderView(getContext());
                placeHolderView.setGifResources(new int[]{R.drawable.live_bg_ppt_place_holder});
                mWhiteBoardView.setPlaceHolderView(placeHolderView);
            }
        }

        // Tap listeners are reapplied on every start because the board may be a new one.
        mWhiteBoardView.setOnSingleTapListener(onSingleTapListener);
        mWhiteBoardView.setOnDoubleTapListener(onDoubleTapListener);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The board is detached first, because addView throws for a view that already has a
        // parent.
        if (mWhiteBoardView.getParent() != null) {
            mWhiteBoardFrameLayout.removeView(mWhiteBoardView);
        }
        mWhiteBoardFrameLayout.addView(mWhiteBoardView, lp);

        mWhiteBoardView.resume();

        mWhiteBoardView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // An empty document list skips setDocList, so no adapter is installed on this
                // board.
                viewModel.start();
                mDocList = docListViewModel.getDocList();
                if (mDocList.size() > 0) {
                    setDocList(mDocList);
                    mWhiteBoardView.setCurrentPageIndex(docListViewModel.getDocPageIndex());
                }
                mWhiteBoardView.setAnimateTouchEnable(isEditable);
                mWhiteBoardView.setMaxPage(viewModel.getMaxPage());

                if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN) {
                    if (mWhiteBoardView != null) {
                        mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_CENTER);
                    }
                } else if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_COVERED) {
                    if (mWhiteBoardView != null) {
                        mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_XY);
                    }
                }
                // flagsSaved is static on the board class; state saved by onStop is restored only
                // in anim mode.
                if (isAnimPPTEnable && LPWhiteBoardView.flagsSaved) {
                    mWhiteBoardView.restoreAnimState();
                }
                // Removing the callback keeps later surface re-creations from reloading the list
                // and the page.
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

    @Override
    public void onStop() {
        super.onStop();
        if (mWhiteBoardView != null) {
            // The page is kept in previousPage before the board is dropped, and the next start
            // builds a new board. Anim state is saved and the router is unlinked so that the
            // animated view stops referring to the old board.
            previousPage = mWhiteBoardView.getCurrentPageIndex();
            mWhiteBoardView.pause();
            mWhiteBoardFrameLayout.removeAllViews();
            if (animPPTView != null) {
                mWhiteBoardView.saveAnimState();
                animPPTView.setRouterListener(null);
            }
            mWhiteBoardView = null;
        }
        viewModel.stop();
    }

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

    private void setPageIndex(int index) {
        mWhiteBoardView.setCurrentPageIndex(index);
    }


    private void initData() {
        mPageTv.setVisibility(View.GONE);
    }

    @Override
    public void sendShape(Shape shape, int pageWidth, int pageHeight, int totalProgress, int progress) {
        LPResRoomShapeSingleModel shapeModel = new LPResRoomShapeSingleModel();
        shapeModel.shape = LPShapeConverter.getModelFromShape(shape, pageWidth, pageHeight, shapeViewModel.getDoodlePointsEncodeType());
        // progress is used as an index into the document list to get the doc id and the
        // in-document page. The shape is converted against the given page size using the shape
        // view model's encoding type.
        shapeModel.docId = docListViewModel.getDocList().get(progress).docId;
        shapeModel.page = docListViewModel.getDocList().get(progress).index;
        shapeViewModel.requestShapeAdd(shapeModel);
    }

    @Override
    public void eraseShape(Shape shape, int page) {
    }

    /**
     * 刷新某页ppt所有涂鸦shape
     */
    public void requestPageAllShape(int index) {
        // Out-of-range indexes and null entries are ignored; the request reads the doc-list view
        // model's live list, not mDocList.
        if (index >= 0 && index < docListViewModel.getDocList().size()) {
            if (docListViewModel.getDocList().get(index) != null) {
                shapeViewModel.requestPageAllShape(docListViewModel.getDocList().get(index).docId, docListViewModel.getDocList().get(index).index);
            }
        }
    }

    public void showPPTPageView() {
        mPageTv.setVisibility(View.VISIBLE);
    }

    public void hidePPTPageView() {
        mPageTv.setVisibility(View.GONE);
    }

    public void changePPTCanvasMode() {
        // Call only while a board exists, between onStart and onStop. Each new board also receives
        // this flag in the surface callback.
        isEditable = !isEditable;
        if (isEditable) {
            mWhiteBoardView.setAnimateTouchEnable(true);
        } else {
            mWhiteBoardView.setAnimateTouchEnable(false);
        }
    }

    public void changePPTTouchAble(boolean touchAble) {
        mWhiteBoardViewTouchable = touchAble;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setTouchEnable(touchAble);
        }
    }

    public boolean isFlingEnable() {
        // Returns the live board's setting when a board exists (in anim mode it starts as false),
        // and the stored value otherwise.
        if (mWhiteBoardView != null) {
            return mWhiteBoardView.isFlipEnabled();
        }
        return flipEnable;
    }

    public void setFlingEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setFlipEnable(flipEnable);
        }
    }

    public boolean isEditable() {
        return isEditable;
    }

    private void clearCanvas() {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.refreshPages();
        }
    }

    @Override
    public void onDestroyView() {
        // The animated view is destroyed and cleared before the superclass call. Completing the
        // subject ends every getObservableOfEmptyBoard subscription.
        if (animPPTView != null) {
            animPPTView.destroy();
            animPPTView = null;
        }

        super.onDestroyView();

        if (shapeViewModel != null) {
            shapeViewModel.destroy();
        }

        if (viewModel != null) {
            viewModel.destroy();
        }

        publishSubjectOfEmptyBoard.onComplete();
    }

    /**
     * 更新单个shape
     */
    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel shapeModel) {
        if (mWhiteBoardView != null) {
            // Shapes for pages not in mDocList are dropped. While the current page width is still
            // 0, the raw model is queued on the board; otherwise it is converted using the current
            // page size.
            int pageIndex = getPageIndex(shapeModel.docId, shapeModel.page);
            if (pageIndex < 0) {
                return;
            }
            if (mWhiteBoardView.getCurrentPageWidth() == 0) {
                mWhiteBoardView.addShapeModel(pageIndex, shapeModel.shape);
            } else {
                Shape shape = LPShapeConverter.getShapeFromModel(shapeModel.shape, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
                mWhiteBoardView.addOrUpdateShape(pageIndex, shape);
            }

        }
    }

    /**
     * 更新多个shape
     */
    @Override
    public void updateShape(LPResRoomShapeMultipleModel multipleModel) {
        if (mWhiteBoardView != null) {
            for (LPShapeModel shapeModel : multipleModel.shapeList) {
                Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
                // The page index is recomputed for each shape; an unknown page stops the loop, and
                // an empty list does nothing.
                int pageIndex = getPageIndex(multipleModel.docId, multipleModel.page);
                if (pageIndex < 0) {
                    return;
                }
                mWhiteBoardView.updateShape(pageIndex, shape);
            }
        }
    }

    @Override
    public void deleteAllShape() {
        clearCanvas();
        // A list with at most one entry holds only the whiteboard page, so clearing it reports the
        // board as empty.
        if (!(mDocList.size() > 1)) {
            notifyPPTBoardStatus(true);
        }
    }

    @Override
    public void deleteShape(int page, String id) {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.deleteShape(page, id);
            // Empty is reported only when the current page has no shapes left and there are no
            // document pages beyond the whiteboard.
            if (mWhiteBoardView.getCurrentPageShapeCount() == 0 && !(mDocList.size() > 1)) {
                notifyPPTBoardStatus(true);
            }
        }
    }


    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel multipleModel) {
        // An empty shape list is ignored. With a current page width of 0 the raw models go
        // straight to the board; otherwise each one is converted, null results are skipped, and
        // the page's shapes are replaced by the rest.
        if (mWhiteBoardView != null && multipleModel.shapeList.size() != 0) {
            int pageIndex = getPageIndex(multipleModel.docId, multipleModel.page);
            if (pageIndex < 0) {
                return;
            }
            if (mWhiteBoardView.getCurrentPageWidth() == 0) {
                mWhiteBoardView.addShapeModels(pageIndex, multipleModel.shapeList);
            } else {
                ArrayList<Shape> shapes = new ArrayList<>();
                for (LPShapeModel shapeModel : multipleModel.shapeList) {
                    Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
                    if (shape != null) {
                        shapes.add(shape);
                    }
                }
                mWhiteBoardView.setPageShapes(pageIndex, shapes);
            }
        }
    }

    @Override
    public void notifyPPTBoardStatus(boolean isEmpty) {
        publishSubjectOfEmptyBoard.onNext(isEmpty);
    }


    /**
     * Linear scan for the first entry whose docId and in-document index both match, returning that
     * entry's board page number, or -1 when none match. Every entry needs a non-null docId for
     * equals to be called.
     */
    private int getPageIndex(String docID, int page) {
        for (LPDocListViewModel.DocModel docModel : mDocList) {
            if (docModel.docId.equals(docID) && page == docModel.index) {
                return docModel.page;
            }
        }
        return -1;
    }

    public Observable<Boolean> getObservableOfEmptyBoard() {
        // hide() keeps callers from casting the stream back to the subject; distinctUntilChanged
        // drops repeats for each subscriber, so true, true, false arrives as true, false.
        return publishSubjectOfEmptyBoard.hide().distinctUntilChanged();
    }


    public boolean isCurrentMaxPage() {
        // Needs a board; compares the board's current page with the board's maximum page.
        if (mWhiteBoardView.getCurrentPageIndex() == mWhiteBoardView.getMaxPage()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBoardTouch(boolean leftShow, int progress, boolean processed) {
        // progress is divided by 100 to set the arrow's opacity, so 40 gives 0.4. leftShow picks
        // which arrow fades, and processed is not read.
        if (leftShow) {
            mArrowLeft.setAlpha(progress / 100f);
        } else {
            mArrowRight.setAlpha(progress / 100f);
        }
    }


    @Override
    public void onTouchEnd() {
        // Both arrows become fully transparent when the touch ends.
        mArrowLeft.setAlpha(0f);
        mArrowRight.setAlpha(0f);
    }

}
