/*
 * Keeps a page-level document list and the index of the shown page in step with room document
 * events. The public sendMessage methods wrap each event in a Message and add it to a deque. One
 * worker thread, started by the constructor, takes the messages in arrival order, rebuilds the
 * list and writes the results into the two LPSubscribeObject holders supplied by the caller. Each
 * list entry is one page: page is its position in the whole list, and index is its position inside
 * its own document. Page image URLs may get a size suffix based on the screen. destroy interrupts
 * the worker, which ends its loop.
 */
package com.zenberix.pbvm.ppt.vm.impl;

import android.app.Activity;
import android.os.Build;

import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.pbvm.models.LPResRoomDocAddModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.models.LPResRoomDocDelModel;
import com.zenberix.pbvm.models.LPResRoomPageChangeModel;
import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel.DocModel;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.livecore.utils.LPDisplayUtils;
import com.zenberix.pbvm.utils.LPSubscribeObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

class LPDocHandler {
    /**
     * Shared with the view model; the worker thread stores a rebuilt list here after each add,
     * delete or full-list message.
     */
    private LPSubscribeObject<List<LPDocListViewModel.DocModel>> mDocList;
    /**
     * Position in mDocList of the page being shown. The worker sets it on full-list, delete and
     * page-change messages.
     */
    private LPSubscribeObject<Integer> mDocPageIndex;
    /**
     * Unbounded deque. offer never blocks the sending thread, and the worker takes from the head,
     * so messages are handled in the order they were sent.
     */
    private LinkedBlockingDeque<Message> mMessagesQueue = new LinkedBlockingDeque<>();

    private InnerThread mInnerThread;
    /**
     * Screen size in pixels with the status bar height subtracted. Both values stay 0 when the
     * context is not an Activity, and then any page with a positive width or height counts as
     * larger than the screen.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    public LPDocHandler(PBSDKContext versionContext, LPSubscribeObject<List<LPDocListViewModel.DocModel>> docList, LPSubscribeObject<Integer> docPageIndex) {
        mDocList = docList;
        mDocPageIndex = docPageIndex;
        start();
        //获取屏幕宽高
        if (versionContext.getContext() instanceof Activity) {
            //减去状态栏高度
            int statusBarHeight = LPDisplayUtils.getStatusBarHeight((Activity) versionContext.getContext());
            mScreenWidth = DisplayUtils.getScreenWidthPixels(versionContext.getContext()) - statusBarHeight;
            mScreenHeight = DisplayUtils.getScreenHeightPixels(versionContext.getContext()) - statusBarHeight;
        }
    }

    public void sendMessageDocClear() {
        Message message = new Message();
        message.what = Message.WHAT_DOC_CLEAR;
        mMessagesQueue.offer(message);
    }

    /**
     * Copies the caller's list, so later changes to that list do not alter the queued message.
     */
    public void sendMessageDocAdd(List<LPResRoomDocAddModel> list) {
        Message message = new Message();
        message.what = Message.WHAT_DOC_ADD;
        message.docAddList = new ArrayList<>(list);
        mMessagesQueue.offer(message);
    }

    public void sendMessageDocDel(List<LPResRoomDocDelModel> list) {
        Message message = new Message();
        message.what = Message.WHAT_DOC_DEL;
        message.docDelList = new ArrayList<>(list);
        mMessagesQueue.offer(message);
    }

    /**
     * The full-list model is queued by reference, not copied.
     */
    public void sendMessageDocAll(LPResRoomDocAllModel docAll) {
        Message message = new Message();
        message.what = Message.WHAT_DOC_ALL;
        message.docAll = docAll;
        mMessagesQueue.offer(message);
    }

    /**
     * 翻页回调后 通知线程处理数据
     */
    public void sendMessagePageChanged(LPResRoomPageChangeModel change) {
        Message message = new Message();
        message.what = Message.WHAT_PAGE_CHANGE;
        message.pageChange = change;
        mMessagesQueue.offer(message);
    }

    /**
     * Only the constructor calls this, and mInnerThread is still null at that point, so the
     * interrupt branch is skipped.
     */
    private void start() {
        if (mInnerThread != null && mInnerThread.getState() != Thread.State.NEW) {
            mInnerThread.interrupt();
        }
        mInnerThread = new InnerThread();
        mInnerThread.start();
    }

    /**
     * If the worker is blocked in take, the interrupt throws InterruptedException and ends the
     * loop. If it is busy, the isInterrupted check at the top of the next pass ends it. Any
     * messages still queued are dropped.
     */
    public void destroy() {
        if (mInnerThread != null) {
            mInnerThread.interrupt();
        }
    }

    /**
     * what decides which payload field the worker reads. The other payload fields stay null.
     */
    private final static class Message {
        public final static int WHAT_PAGE_CHANGE = 4;
        public final static int WHAT_DOC_ALL = 3;
        public final static int WHAT_DOC_DEL = 2;
        public final static int WHAT_DOC_ADD = 1;
        public final static int WHAT_DOC_CLEAR = 0;
        int what;
        List<LPResRoomDocAddModel> docAddList;
        List<LPResRoomDocDelModel> docDelList;
        LPResRoomDocAllModel docAll;
        LPResRoomPageChangeModel pageChange;
    }

    private class InnerThread extends Thread {
        /**
         * 消息处理工作
         */
        @Override
        public void run() {
            while (true) {
                if (isInterrupted()) {
                    break;
                }
                try {
                    Message message = mMessagesQueue.take();
                    if (message == null) {
                        continue;
                    }
                    // A what value outside the five constants is ignored.
                    switch (message.what) {
                        case Message.WHAT_PAGE_CHANGE: {
                            handlePageChange(message.pageChange);
                            break;
                        }
                        case Message.WHAT_DOC_ALL: {
                            handleDocAll(message.docAll);
                            break;
                        }
                        case Message.WHAT_DOC_DEL: {
                            handleDocDel(message.docDelList);
                            break;
                        }
                        case Message.WHAT_DOC_ADD: {
                            handleDocAdd(message.docAddList);
                            break;
                        }
                        case Message.WHAT_DOC_CLEAR: {
                            // Empties the currently held list object itself rather than a copy,
                            // then stores it back.
                            List<DocModel> docList = mDocList.getParameter();
                            docList.clear();
                            mDocList.setParameter(docList);
                            break;
                        }
                    }
                } catch (InterruptedException ignore) {
                    break;
                }
            }
        }

        /**
         * 处理文档全量消息
         */
        private final void handleDocAll(LPResRoomDocAllModel all) {
            // Begins from an empty list. If all or its docList is null, the method returns before
            // publishing, so the previous list and index stay in place.
            List<DocModel> docList = new ArrayList<>(mDocList.getParameter());
            docList.clear();
            if (all == null || all.docList == null) return;
            int docCount = all.docList.size();

            // page always equals docList.size(), because every added entry increments it. For
            // example, documents A (an isDoc with three pages) and B (a single page) give entries
            // 0–2 for A and 3 for B. A full-list message with docId B and page 0 then sets the
            // shown index to 3. If no entry matches, the index keeps its old value.
            int page = 0;
            for (int i = 0; i < docCount; i++) {
                LPDocumentModel doc = all.docList.get(i);
                // A document with isDoc expands to one entry per page, with index running from 0
                // to totalPages - 1. A document without page info has one entry per pageList item.
                // Any other document becomes a single entry with index 0.
                if (doc.pageInfoModel == null) {
                    if (doc.pageList != null) {
                        for (int index = 0; index < doc.pageList.length; index++) {
                            DocModel docModel = new DocModel();
                            docModel.docId = doc.id;
                            docModel.page = docList.size();
                            docModel.index = index;
                            docModel.name = doc.name;
                            docModel.number = doc.number;
                            docModel.width = doc.pageList[index].width;
                            docModel.height = doc.pageList[index].height;
                            docModel.url = doc.pageList[index].url;
                            docModel.url = docUrlWithModelAndScreen(docModel);
                            if (docModel.docId.equals(all.docId) && docModel.index == all.page) {
                                mDocPageIndex.setParameter(page);
                            }
                            docList.add(docModel);
                            page++;
                        }
                    }
                } else if (doc.pageInfoModel.isDoc) {
                    for (int index = 0; index < doc.pageInfoModel.totalPages; index++) {
                        DocModel docModel = new DocModel();
                        docModel.docId = doc.id;
                        docModel.page = docList.size();
                        docModel.index = index;
                        docModel.name = doc.name;
                        docModel.number = doc.number;
                        docModel.width = doc.pageInfoModel.width;
                        docModel.height = doc.pageInfoModel.height;
                        // Page image names are 1-based: index 0 becomes urlPrefix_1.png.
                        docModel.url = doc.pageInfoModel.urlPrefix + "_" + (index + 1) + ".png";
                        docModel.url = docUrlWithModelAndScreen(docModel);
                        //匹配all中的page 用于当前页码
                        if (docModel.docId.equals(all.docId) && docModel.index == all.page) {
                            mDocPageIndex.setParameter(page);
                        }
                        docList.add(docModel);
                        page++;
                    }
                } else {
                    DocModel docModel = new DocModel();
                    docModel.docId = doc.id;
                    docModel.page = docList.size();
                    docModel.index = 0;
                    docModel.name = doc.name;
                    docModel.number = doc.number;
                    docModel.url = doc.pageInfoModel.url;
                    docModel.width = doc.pageInfoModel.width;
                    docModel.height = doc.pageInfoModel.height;
                    docModel.url = docUrlWithModelAndScreen(docModel);
                    //匹配all中的page 用于当前页码
                    if (docModel.docId.equals(all.docId) && docModel.index == all.page) {
                        mDocPageIndex.setParameter(page);
                    }
                    docList.add(docModel);
                    page++;
                }
            }
            // Published once, after the whole list has been rebuilt.
            mDocList.setParameter(docList);
        }

        /**
         * 处理文档添加消息
         */
        private final void handleDocAdd(List<LPResRoomDocAddModel> list) {
            // New pages are appended after the existing entries, and the shown index is not
            // changed. A document with no pageInfoModel and an empty or null pageList adds
            // nothing.
            List<DocModel> docList = new ArrayList<>(mDocList.getParameter());
            for (LPResRoomDocAddModel add : list) {
                LPDocumentModel.LPDocPageInfoModel pageInfoModel = add.doc.pageInfoModel;
                if (pageInfoModel != null) {
                    if (add.doc.pageInfoModel.isDoc) {
                        for (int index = 0; index < add.doc.pageInfoModel.totalPages; index++) {
                            DocModel docModel = new DocModel();
                            docModel.docId = add.doc.id;
                            //当前页与 list size一样 同时从0开始 所以当前添加的页面枚序为 list.size()
                            docModel.page = docList.size();
                            docModel.index = index;
                            docModel.name = add.doc.name;
                            docModel.number = add.doc.number;
                            docModel.width = add.doc.pageInfoModel.width;
                            docModel.height = add.doc.pageInfoModel.height;
                            docModel.url = add.doc.pageInfoModel.urlPrefix + "_" + (index + 1) + ".png";
                            docModel.url = docUrlWithModelAndScreen(docModel);
                            docList.add(docModel);
                        }
                    } else {
                        DocModel docModel = new DocModel();
                        docModel.docId = add.doc.id;
                        //当前页与 list size一样 同时从0开始 所以当前添加的页面枚序为 list.size()
                        docModel.page = docList.size();
                        docModel.index = 0;
                        docModel.name = add.doc.name;
                        docModel.number = add.doc.number;
                        docModel.url = add.doc.pageInfoModel.url;
                        docModel.width = add.doc.pageInfoModel.width;
                        docModel.height = add.doc.pageInfoModel.height;
                        docModel.url = docUrlWithModelAndScreen(docModel);
                        docList.add(docModel);
                    }
                } else {
                    if (add.doc.pageList != null && add.doc.pageList.length > 0) {
                        for (int index = 0; index < add.doc.pageList.length; index++) {
                            DocModel docModel = new DocModel();
                            docModel.docId = add.doc.id;
                            docModel.number = add.doc.number;
                            docModel.name = add.doc.name;
                            docModel.page = docList.size();
                            docModel.index = index;
                            docModel.height = add.doc.pageList[index].height;
                            docModel.width = add.doc.pageList[index].width;
                            docModel.url = add.doc.pageList[index].url;
                            docModel.url = docUrlWithModelAndScreen(docModel);
                            docList.add(docModel);
                        }
                    } else {
                        continue;
                    }
                }
            }
            mDocList.setParameter(docList);
        }

        /**
         * 处理文档删除消息
         */
        private final void handleDocDel(List<LPResRoomDocDelModel> list) {
            // Works on a copy and publishes it once at the end. Because of that, a list that is
            // empty from the start returns without publishing anything.
            List<DocModel> docList = new ArrayList<>(mDocList.getParameter());
            if (docList.size() == 0) return;
            for (LPResRoomDocDelModel del : list) {
                if (docList.isEmpty()) break;
                //当前正在展示的文件是否已被删除
                boolean pptIsDeleted = false;
                // Taken before any removal, so the shown entry can be found again afterwards.
                DocModel currentPage = docList.get(mDocPageIndex.getParameter());
                for (Iterator<DocModel> iterator = docList.iterator(); iterator.hasNext(); ) {
                    DocModel model = iterator.next();
                    if (currentPage.docId.equals(del.docId)) {
                        pptIsDeleted = true;
                    }
                    if (model.docId.equals(del.docId)) {
                        iterator.remove();
                    }
                }
                // If the shown page's document was removed, the index goes back to 0. Otherwise
                // the shown entry is found again with indexOf, which compares entries by reference
                // because DocModel does not override equals. For example, with entries A0, A1, B0
                // and B0 shown at index 2, deleting A moves the index to 0.
                if (pptIsDeleted) {
                    mDocPageIndex.setParameter(0);
                } else {
                    mDocPageIndex.setParameter(docList.indexOf(currentPage));
                }
                //更新page值
                for (int i = 0; i < docList.size(); i++) {
                    docList.get(i).page = i;
                }
            }
            mDocList.setParameter(docList);
        }

        /**
         * A linear search for the entry whose docId and index match the change. If nothing
         * matches, the shown index is left unchanged. The list is read without copying it.
         */
        private void handlePageChange(LPResRoomPageChangeModel change) {
            List<DocModel> docList = mDocList.getParameter();
            int page = 0;
            for (int i = 0; i < docList.size(); i++) {
                DocModel docModel = docList.get(i);
                if (change.docId.equals(docModel.docId) && change.page == docModel.index) {
                    page = i;
                    mDocPageIndex.setParameter(page);
                    break;
                }
            }
        }

        private String docUrlWithModelAndScreen(DocModel docModel) {
            String docUrl = docModel.url;
            if (isFromAliCloud(docUrl)
                    && (docModel.width > mScreenWidth || docModel.height > mScreenHeight)) {
                int expectedHeight = mScreenHeight * docModel.width / docModel.height;
                int roundedExpectedHeight = Math.min(expectedHeight, 800);
                int roundedExpectedHeightMax = Math.max(400, roundedExpectedHeight);
                docUrl += String.format("@%dw_1o_1x_1e", roundedExpectedHeightMax);
                docUrl += docUrlSuffix();
            }
            return docUrl;
        }

        /**
         * Parses the URL with LPBJUrl and accepts only hosts ending in one of the two listed
         * domains.
         */
        private boolean isFromAliCloud(String docUrl) {
            LPBJUrl bjUrl = LPBJUrl.parse(docUrl);
            String domain = bjUrl.getHost();
            return (domain.endsWith(".dralania.com") || domain.endsWith(".gsxservice.com"));
        }

        /**
         * Returns .webp on API level 14 and above, and .jpeg below that.
         */
        private String docUrlSuffix() {
            if (Build.VERSION.SDK_INT >= 14) {
                return ".webp";
            }
            return ".jpeg";
        }

    }
}
