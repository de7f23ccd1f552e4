/*
 * Connects a document-list view model to a fragment listener and tracks how far a non-teacher user
 * may page. start subscribes to the document-list stream and the page-index stream, both delivered
 * on the Android main thread, and stop disposes them. A user counts as a student when there is no
 * current user or the user is neither Teacher nor Assistant. For students, each page change and
 * each getCurrentPage call pushes the current page index to the listener as the max page. For
 * teachers and assistants, getMaxPage returns Integer.MAX_VALUE.
 */
package com.zenberix.pbvm.ppt.vm.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class LPPPTViewModel extends PBBaseViewModel implements PPTVM {

    /**
     * Only source of the document list and of the current page index; nothing here writes to it.
     */
    private DocListVM mDocListViewModel;

    private LPPPTFragmentInterface mListener;
    /**
     * Written only by getCurrentPage for students with a listener, and by getMaxPage for teachers
     * and assistants; the page-change subscription updates the listener's max page but leaves this
     * field alone.
     */
    private int mMaxPage = 0;
    /**
     * Last nonzero page index seen; a later index of 0 does not overwrite it, so pages 3 then 0
     * leave it at 3.
     */
    private int PPTIndex = 0;

    private Disposable docListSubscription;
    private Disposable pptShowWaySubscription;
    private Disposable pageChangeSubscription;

    /**
     * The listener may be null; every callback checks it before use.
     */
    public LPPPTViewModel(LPPPTFragmentInterface listener, PBSDKContext PBSDKContext, DocListVM docListViewModel) {
        super(PBSDKContext);
        mDocListViewModel = docListViewModel;
        mListener = listener;
    }

    /**
     * Both streams are observed on the main thread, so listener calls here always run on the UI
     * thread.
     */
    @Override
    public void start() {
        // 初始化文件列表
        docListSubscription = mDocListViewModel.getObservableOfDocListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LPDocListViewModel.DocModel>>() {
                    @Override
                    public void accept(List<LPDocListViewModel.DocModel> pptModelList) {
                        if (mListener != null) {
                            //更新文件列表
                            mListener.setDocList(pptModelList);
                        }
                    }
                });

        //监听文件翻页
        pageChangeSubscription = mDocListViewModel.getObservableOfDocPageIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer pptPageIndex) {
                        if (mListener != null) {
                            mListener.updatePage(pptPageIndex, false);
                            //学生端，一旦当前PPT翻页提高maxpage
                            if (getPBSDKContext().getCurrentUser() == null || (getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher && getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant)) {
                                // The max page is set to the received index, not raised, so moving
                                // back to an earlier page also lowers the listener's limit.
                                mListener.setMaxPage(pptPageIndex);
                            }
                        }
                        // Runs even without a listener, so PPTIndex still follows paging after the
                        // listener is gone.
                        if (pptPageIndex != 0) {
                            PPTIndex = pptPageIndex;
                        }
                    }
                });
    }

    @Override
    public void stop() {
        // Disposes each subscription that start creates.
        LPRxUtils.dispose(docListSubscription);
        LPRxUtils.dispose(pptShowWaySubscription);
        LPRxUtils.dispose(pageChangeSubscription);
    }

    public void destroy() {

    }

    @Override
    public void updatePageInfo(String info) {

    }

    /**
     * Besides returning the page index, this pushes it to the listener as the max page for
     * students, so a page refresh also resets the limit.
     */
    @Override
    public int getCurrentPage() {
        //教师端，情况比较特殊，不需要限制
        if (getPBSDKContext().getCurrentUser() == null || (getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher && getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant)) {
            //学生端，刷新文档时，更新maxpage
            if (mListener != null) {
                // Cached in mMaxPage so a later getMaxPage from a student returns the same value.
                mMaxPage = mDocListViewModel.getDocPageIndex();
                mListener.setMaxPage(mMaxPage);
            }
        }

        // Reads the index again rather than reusing mMaxPage, so teachers and students get the
        // same result.
        return mDocListViewModel.getDocPageIndex();
    }

    @Override
    public int getPPTIndex() {
        return PPTIndex;
    }

    /**
     * For a student, returns whatever getCurrentPage last stored, starting at 0.
     */
    @Override
    public int getMaxPage() {
        //教师端，情况比较特殊，不需要限制
        if (getPBSDKContext().getCurrentUser() != null && (getPBSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher || getPBSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant)) {
            // Stored in the field, so the value stays in mMaxPage for later reads.
            mMaxPage = Integer.MAX_VALUE;
        }
        return mMaxPage;
    }

}
