/*
 * Relays document-list and page-index changes from DocListVM to a fragment listener on the Android
 * main thread, and limits page turning by user role. The constructor only stores its
 * collaborators; start opens both subscriptions and stop disposes them, so they are meant to be
 * called in pairs. Teachers and assistants have no page limit, while any other user, or no current
 * user, has a maximum page that follows the room's current page index. mMaxPage and PPTIndex hold
 * the last values seen for later reads.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.util.Log;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.PPTVM;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LPPPTViewModel extends LPBaseViewModel implements PPTVM {

    private DocListVM mDocListViewModel;                    // 文档列表ViewModel
    private LPPPTFragmentInterface mListener;               // Fragment接口
    /**
     * Starts at 0 until a page index is seen; getMaxPage raises it to Integer.MAX_VALUE for
     * teachers and assistants.
     */
    private int mMaxPage = 0;                               // 可翻到的最大页码(老师和助教不限)
    /**
     * Holds the last nonzero page index; a page index of 0 leaves it unchanged.
     */
    private int PPTIndex = 0;                               // 当前PPT的坐标

    private Disposable docListSubscription;               // 文档列表改变的监听
    private Disposable pptShowWaySubscription;            // 未用到
    private Disposable pageChangeSubscription;            // 文档页码切换的监听

    /**
     * No subscriptions are made here; nothing reaches the listener until start is called.
     */
    public LPPPTViewModel(LPPPTFragmentInterface listener,
                          LPSDKContext LPSDKContext,
                          DocListVM docListViewModel) {
        super(LPSDKContext);
        this.mDocListViewModel = docListViewModel;
        this.mListener = listener;
    }

    @Override
    public void updatePageInfo(String pptInfoString) {

    }

    /**
     * A teacher may turn pages in any state, but an assistant only while Online; for anyone else
     * the request is dropped without notice.
     */
    @Override
    public void changePage(String docId, int page) {
        // 只有老师或在线的助教有权限翻页
        if (getLPSDKContext().getCurrentUser() != null
                && (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher || (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant && getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online))) {
            Log.i("lpptViewpage_chage_trigger", "dockID:" + docId + "   page:" + String.valueOf(page));
            getLPSDKContext().getRoomServer().requestPageChange(docId, page);
        }
    }

    @Override
    public int getCurrentPage() {

        // 如果不是老师，那么就监听当前最大页码
        if (getLPSDKContext().getCurrentUser() == null || (getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant)) {
            if (mListener != null) {
                mMaxPage = mDocListViewModel.getDocPageIndex();
                mListener.setMaxPage(mMaxPage);
            }
        }

        return mDocListViewModel.getDocPageIndex();
    }

    @Override
    public void start() {

        // 当列表改变，就设置一下docList列表
        docListSubscription = mDocListViewModel.getObservableOfDocListChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<LPDocListViewModel.DocModel>>() {
            @Override
            public void accept(List<LPDocListViewModel.DocModel> docModelList) {
                onDocListChanged(docModelList);
            }

            private void onDocListChanged(List<LPDocListViewModel.DocModel> docModelList) {
                if (mListener != null) {
                    mListener.setDocList(docModelList);
                }
            }
        });

        // 当页码改变就设置一下updatePage
        pageChangeSubscription = mDocListViewModel.getObservableOfDocPageIndex().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                onPageIndexChanged(integer);
            }

            private void onPageIndexChanged(Integer integer) {
                if (mListener != null) {
                    // 改变页码
                    mListener.updatePage(integer, false);
                    // 非老师和助教时，最大页码跟随当前页码
                    if (getLPSDKContext().getCurrentUser() == null || (getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant)) {
                        mListener.setMaxPage(integer);
                    }
                }
                // For example, indexes 3 then 0 leave PPTIndex at 3.
                if (integer != 0) {
                    PPTIndex = integer;
                }
            }
        });
    }

    @Override
    public int getPPTIndex() {
        return PPTIndex;
    }

    @Override
    public int getMaxPage() {

        // For staff the field itself is overwritten, so it stays Integer.MAX_VALUE for later reads
        // as well.
        if (getLPSDKContext().getCurrentUser() != null && (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher || getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant)) {
            mMaxPage = Integer.MAX_VALUE;
        }
        return mMaxPage;
    }

    @Override
    public void stop() {
        LPRxUtils.unSubscribe(docListSubscription);
        LPRxUtils.unSubscribe(pptShowWaySubscription);
        LPRxUtils.unSubscribe(pageChangeSubscription);
    }

    @Override
    public void destroy() {

    }

}
