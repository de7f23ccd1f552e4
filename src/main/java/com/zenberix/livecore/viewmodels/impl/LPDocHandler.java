/*
 * Keeps the room's page-by-page document list and current page index up to date by running every
 * update on one background thread. Callers enqueue small messages whose what code picks the work:
 * 0 clears the list, 1 adds documents, 2 deletes them, 3 replaces everything with a full snapshot
 * and 4 moves to a page. The worker takes messages in arrival order and publishes results through
 * two LPSubscribeObject holders supplied by the owner. Each document is flattened into one
 * DocModel per page, where page is the position in the flat list and index is the page within its
 * document, and image URLs may gain a resize suffix based on the screen size taken at
 * construction.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.app.Activity;
import android.os.Build;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.zenberix.livecore.utils.DisplayUtils;
import com.zenberix.pbvm.utils.LPBJUrl;
import com.zenberix.livecore.utils.LPDisplayUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel.DocModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

class LPDocHandler {

    /**
     * Unbounded, so offer does not block the caller; the worker's take waits until a message
     * arrives.
     */
    private LinkedBlockingDeque<Message> messageQueue = new LinkedBlockingDeque<>();
    private InnerThread innerThread;

    /**
     * Screen size minus the status bar height on both axes; both stay 0 unless the SDK context is
     * an Activity, and resolveImageUrl compares image sizes against them.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Shared holders for the flat DocModel list and the current page's position in it; the worker
     * reads and replaces their values.
     */
    private LPSubscribeObject<List<LPDocListViewModel.DocModel>> docListSubscribe;
    private LPSubscribeObject<Integer> pageIndexSubscribe;

    public LPDocHandler(LPSDKContext sdkContext,
                        LPSubscribeObject<List<LPDocListViewModel.DocModel>> docListSubscribe,
                        LPSubscribeObject<Integer> pageIndexSubscribe) {
        this.docListSubscribe = docListSubscribe;
        this.pageIndexSubscribe = pageIndexSubscribe;
        start();

        if (sdkContext.getContext() instanceof Activity) {
            int statusBarHeight = LPDisplayUtils.getStatusBarHeight((Activity) (sdkContext.getContext()));
            // The status bar height is subtracted from the width as well as the height.
            mScreenWidth = DisplayUtils.getScreenWidthPixels(sdkContext.getContext()) - statusBarHeight;
            mScreenHeight = DisplayUtils.getScreenHeightPixels(sdkContext.getContext()) - statusBarHeight;
        }
    }

    public void clearDocList() {
        // Each enqueue method builds a fresh Message and returns at once; the work happens later
        // on the worker.
        Message message = new Message();
        message.what = 0;
        messageQueue.offer(message);
    }

    public void enqueueDocAdd(List<LPResRoomDocAddModel> list) {
        Message message = new Message();
        message.what = 1;
        // Copying means later changes to the caller's list do not affect the queued message; the
        // model objects themselves are shared.
        message.addDocModels = new ArrayList<>(list);
        messageQueue.offer(message);
    }

    public void enqueueDocDelete(List<LPResRoomDocDelModel> list) {
        Message message = new Message();
        message.what = 2;
        message.deleteDocModels = new ArrayList<>(list);
        messageQueue.offer(message);
    }

    public void enqueueDocAll(LPResRoomDocAllModel model) {
        Message message = new Message();
        message.what = 3;
        message.docAllModel = model;
        messageQueue.offer(message);
    }

    public void enqueuePageChange(LPResRoomPageChangeModel model) {
        Message message = new Message();
        message.what = 4;
        message.pageChangeModel = model;
        messageQueue.offer(message);
    }

    private void start() {
        // A worker that was already started is interrupted before a replacement is created; the
        // constructor is the only caller.
        if (innerThread != null && innerThread.getState() != Thread.State.NEW) {
            innerThread.interrupt();
        }
        innerThread = new InnerThread();
        innerThread.start();
    }

    public void destroy() {
        // Interruption makes the blocked take throw, so run returns; messages still queued are
        // never processed.
        if (innerThread != null) {
            innerThread.interrupt();
        }
    }

    private class InnerThread extends Thread {

        @Override
        public void run() {
            // Messages are handled strictly one at a time, so list updates do not interleave on
            // this thread.
            while (!isInterrupted()) {
                try {
                    Message message = messageQueue.take();
                    if (message == null) {
                        continue;
                    }
                    switch (message.what) {
                        case 0: {
                            // Code 0 empties the current list object in place and republishes that
                            // same object.
                            List<LPDocListViewModel.DocModel> docList = docListSubscribe.getParameter();
                            docList.clear();
                            docListSubscribe.setParameter(docList);
                        }
                        break;

                        case 1: {
                            handleDocAdd(message.addDocModels);
                        }
                        break;

                        case 2: {
                            handleDocDelete(message.deleteDocModels);
                        }
                        break;

                        case 3: {
                            handleDocAll(message.docAllModel);
                        }
                        break;

                        case 4: {
                            handlePageChange(message.pageChangeModel);
                        }
                        break;

                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /**
         * 处理添加文档业务
         *
         * @param addModels 文档对象
         */
        private final void handleDocAdd(List<LPResRoomDocAddModel> addModels) {
            // Works on a copy and publishes once after the loop, so subscribers see one update per
            // batch rather than one per page.
            List<LPDocListViewModel.DocModel> list = new ArrayList<>(docListSubscribe.getParameter());

            for (LPResRoomDocAddModel addModel : addModels) {
                // Three shapes are accepted: pageInfoModel with isDoc, pageInfoModel for a single
                // image, or a pageList array; a document with none of these adds nothing.
                if (addModel.doc.pageInfoModel != null) {

                    if (addModel.doc.pageInfoModel.isDoc) {
                        // Example: with 4 entries already listed and totalPages 3, this adds
                        // entries with page 4, 5, 6, index 0, 1, 2 and URLs urlPrefix_1.png to
                        // urlPrefix_3.png.
                        for (int i = 0; i < addModel.doc.pageInfoModel.totalPages; i++) {
                            DocModel docModel = new DocModel();
                            docModel.docId = addModel.doc.id;
                            docModel.page = list.size();
                            docModel.index = i;
                            docModel.name = addModel.doc.name;
                            docModel.number = addModel.doc.number;
                            docModel.width = addModel.doc.pageInfoModel.width;
                            docModel.height = addModel.doc.pageInfoModel.height;
                            docModel.url = addModel.doc.pageInfoModel.urlPrefix + "_" + (i + 1) + ".png";
                            // The raw URL must be stored first, since resolveImageUrl reads it
                            // from the model along with width and height.
                            docModel.url = resolveImageUrl(docModel);
                            list.add(docModel);
                        }
                    } else {
                        DocModel docModel = new DocModel();
                        docModel.docId = addModel.doc.id;
                        docModel.page = list.size();
                        docModel.index = 0;
                        docModel.name = addModel.doc.name;
                        docModel.number = addModel.doc.number;
                        docModel.url = addModel.doc.pageInfoModel.url;
                        docModel.width = addModel.doc.pageInfoModel.width;
                        docModel.height = addModel.doc.pageInfoModel.height;
                        docModel.url = resolveImageUrl(docModel);
                        list.add(docModel);
                    }
                } else if (addModel.doc.pageList != null && addModel.doc.pageList.length > 0) {
                    for (int i = 0; i < addModel.doc.pageList.length; i++) {
                        DocModel docModel = new DocModel();
                        docModel.docId = addModel.doc.id;
                        docModel.number = addModel.doc.number;
                        docModel.name = addModel.doc.name;
                        docModel.page = list.size();
                        docModel.index = i;
                        docModel.height = addModel.doc.pageList[i].height;
                        docModel.width = addModel.doc.pageList[i].width;
                        docModel.url = addModel.doc.pageList[i].url;
                        docModel.url = resolveImageUrl(docModel);
                        list.add(docModel);
                    }
                } else {
                    continue;
                }
            }

            docListSubscribe.setParameter(list);
        }

        /**
         * 处理删除文档业务
         *
         * @param deleteModels 删除ID对象
         */
        private final void handleDocDelete(List<LPResRoomDocDelModel> deleteModels) {
            // Deletions are applied to a copy that is republished only when the list was non-empty
            // at the start.
            List<LPDocListViewModel.DocModel> list = new ArrayList<>(docListSubscribe.getParameter());
            if (list.size() != 0) {

                for (LPResRoomDocDelModel deleteModel : deleteModels) {
                    if (list.isEmpty()) {
                        break;
                    }
                    // 当前页所属文档被删除时，页码重置为 0，否则跟随当前页的新位置
                    DocModel currentDocModel = list.get(pageIndexSubscribe.getParameter());
                    boolean isDeleteCurrent = false;
                    Iterator<DocModel> it = list.iterator();
                    while (it.hasNext()) {
                        DocModel docModel = it.next();
                        if (currentDocModel.docId.equals(deleteModel.docId)) {
                            isDeleteCurrent = true;
                        }
                        if (docModel.docId.equals(deleteModel.docId)) {
                            it.remove();
                        }
                    }

                    // Example: with A0, A1, B0, B1, C0 and the index on B1 (3), deleting A leaves
                    // B0, B1, C0 and the index becomes 1; deleting B instead sets it to 0.
                    if (isDeleteCurrent) {
                        pageIndexSubscribe.setParameter(0);
                    } else {
                        pageIndexSubscribe.setParameter(list.indexOf(currentDocModel));
                    }

                    // Positions are renumbered after each deletion so that page again matches list
                    // order.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).page = i;
                    }
                }

                docListSubscribe.setParameter(list);
            }
        }

        /**
         * 处理文档全量信息
         */
        private final void handleDocAll(LPResRoomDocAllModel model) {

            // The snapshot replaces the whole list; if the model or its docList is null, the
            // method returns before publishing anything.
            List<LPDocListViewModel.DocModel> list = new ArrayList<>(docListSubscribe.getParameter());

            list.clear();

            if (model == null || model.docList == null) {
                return;
            }

            // page counts the entries added so far and equals the new entry's position, so the
            // entry matching model.docId and model.page becomes the current page.
            int page = 0;
            // Example: documents D1 with 2 pages and D2 with 3, with model.docId D2 and model.page
            // 1, set the current index to 3.
            for (int i = 0; i < model.docList.size(); i++) {
                LPDocumentModel documentModel = model.docList.get(i);
                if (documentModel.pageInfoModel == null) {
                    if (documentModel.pageList != null) {
                        for (int j = 0; j < documentModel.pageList.length; j++) {
                            DocModel docModel = new DocModel();
                            docModel.docId = documentModel.id;
                            docModel.page = list.size();
                            docModel.index = j;
                            docModel.name = documentModel.name;
                            docModel.number = documentModel.number;
                            docModel.width = documentModel.pageList[j].width;
                            docModel.height = documentModel.pageList[j].height;
                            docModel.url = documentModel.pageList[j].url;
                            docModel.url = resolveImageUrl(docModel);

                            if (docModel.docId.equals(model.docId) && docModel.index == model.page) {
                                pageIndexSubscribe.setParameter(page);
                            }

                            list.add(docModel);
                            page++;
                        }
                    }
                } else if (documentModel.pageInfoModel.isDoc) {
                    for (int j = 0; j < documentModel.pageInfoModel.totalPages; j++) {
                        DocModel docModel = new DocModel();
                        docModel.docId = documentModel.id;
                        docModel.page = list.size();
                        docModel.index = j;
                        docModel.name = documentModel.name;
                        docModel.number = documentModel.number;
                        docModel.width = documentModel.pageInfoModel.width;
                        docModel.height = documentModel.pageInfoModel.height;
                        docModel.url = documentModel.pageInfoModel.urlPrefix + "_" + (j + 1) + ".png";
                        docModel.url = resolveImageUrl(docModel);

                        if (docModel.docId.equals(model.docId) && docModel.index == model.page) {
                            pageIndexSubscribe.setParameter(page);
                        }

                        list.add(docModel);
                        page++;
                    }
                } else {
                    DocModel docModel = new DocModel();
                    docModel.docId = documentModel.id;
                    docModel.page = list.size();
                    docModel.index = 0;
                    docModel.name = documentModel.name;
                    docModel.number = documentModel.number;
                    docModel.url = documentModel.pageInfoModel.url;
                    docModel.width = documentModel.pageInfoModel.width;
                    docModel.height = documentModel.pageInfoModel.height;
                    docModel.url = resolveImageUrl(docModel);

                    if (docModel.docId.equals(model.docId) && docModel.index == model.page) {
                        pageIndexSubscribe.setParameter(page);
                    }

                    list.add(docModel);
                    page++;
                }
            }

            docListSubscribe.setParameter(list);
        }

        /**
         * 处理翻页操作
         */
        private void handlePageChange(LPResRoomPageChangeModel pageModel) {
            // Reads the published list without copying; only the page index changes.
            List<LPDocListViewModel.DocModel> list = docListSubscribe.getParameter();

            // The first entry whose docId and in-document index match wins, and with no match the
            // index stays as it was; for example docId D2 page 2, after D1 with 2 pages, selects
            // position 4.
            for (int i = 0; i < list.size(); i++) {
                DocModel docModel = list.get(i);
                if (pageModel.docId.equals(docModel.docId) && pageModel.page == docModel.index) {
                    pageIndexSubscribe.setParameter(i);
                    break;
                }
            }
        }

        private String resolveImageUrl(DocModel docModel) {
            String url = docModel.url;
            // Only images on recognised hosts that are larger than the screen in either dimension
            // get a resize suffix; all others keep their URL.
            if (isResizableImageHost(url)) {
                //缩放宽度的上下限
                int maxWidth = 800;
                int minWidth = 400;
                if (docModel.width > mScreenWidth || docModel.height > mScreenHeight) {//比屏幕大才重新请求
                    //按原图比例计算缩放宽度
                    int resizeWidth = Math.max(minWidth, Math.min(mScreenHeight * docModel.width / docModel.height, maxWidth));
                    url = url + String.format("@%dw_1o_1x_1e", resizeWidth);
                    url += getImageSuffix();
                }
            }
            return url;
        }

        private boolean isResizableImageHost(String uri) {
            // Parses the URL with LPBJUrl and accepts only hosts ending in one of two fixed
            // suffixes.
            String host = LPBJUrl.parse(uri).getHost();
            return host.endsWith(".docimages.example") || host.endsWith(".mediacdn.example");
        }

        private String getImageSuffix() {
            // Devices below API 14 get .jpeg; all others get .webp.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return ".jpeg";
            }
            return ".webp";
        }
    }

    /**
     * Carries one queued update; only the field matching what is set, and the others stay null.
     */
    private static final class Message {
        int what;
        LPResRoomDocAllModel docAllModel;
        List<LPResRoomDocAddModel> addDocModels;
        List<LPResRoomDocDelModel> deleteDocModels;
        LPResRoomPageChangeModel pageChangeModel;
    }

}
