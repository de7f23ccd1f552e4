/*
 * Turns room-server document events into document lists for the UI. Add and delete events are
 * collected into 300 ms batches, while full-list events arrive one by one. Each batch updates a
 * raw list of LPDocumentModel, is handed to LPDocHandler to rebuild the page-level DocModel list
 * on its worker thread, and is republished through a PublishSubject for getObservableOfDocAdd and
 * getObservableOfDocDelete. Page-change and clear-cache events go only to the handler. The page
 * list and the shown index are LPSubscribeObject holders shared with the handler. destroy stops
 * the handler, disposes the subscriptions and completes the subjects.
 */
package com.zenberix.pbvm.ppt.vm.impl;

import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.pbvm.models.LPMockClearCacheModel;
import com.zenberix.pbvm.models.LPResRoomDocAddModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.models.LPResRoomDocDelModel;
import com.zenberix.pbvm.models.LPResRoomPageChangeModel;
import com.zenberix.pbvm.models.LPWareHouseFileTransferModel;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.pbvm.utils.LPSubscribeObject;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class LPDocListViewModel extends PBBaseViewModel implements DocListVM {
    /**
     * Written by the handler's worker thread; read here and observed by callers.
     */
    private LPSubscribeObject<List<DocModel>> mDocList;
    private LPSubscribeObject<Integer> docPageIndex;
    /**
     * Raw documents, kept in a synchronized list. The loops in the delete and full-list handlers
     * lock it by hand, because iteration over a synchronized list is not covered by its own
     * locking.
     */
    private List<LPDocumentModel> documentModelList;
    private Disposable docAddSubscription;
    private Disposable docDelSubscription;
    private Disposable docAllSubscription;
    private Disposable pageChangeSubscription;
    private Disposable wbMockClearCacheSubscription;
    private Disposable docClearSubscription;

    /**
     * These subjects are hot: a subscriber receives only the batches emitted after it subscribes.
     */
    private PublishSubject<List<LPResRoomDocAddModel>> publishSubjectOfDocAdd;
    private PublishSubject<List<LPResRoomDocDelModel>> publishSubjectOfDocDel;
    private PublishSubject<LPResRoomDocAllModel> publishSubjectOfDocAll;

    private LPDocHandler mDocHandler;

    public LPDocListViewModel(PBSDKContext context) {
        super(context);
        mDocList = new LPSubscribeObject<>(new ArrayList<>());
        docPageIndex = new LPSubscribeObject<>(0);
        // The handler is created before the subscriptions, so mDocHandler is already set when the
        // first event callback runs.
        mDocHandler = new LPDocHandler(context, mDocList, docPageIndex);
        initDocObservables();
        pageChangeSubscription = createPageChangeObservable();
    }


    @Override
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        return null;
    }


    @Override
    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        return mDocList.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPDocumentModel> getObservableOfDocAdd() {
        // Uses BUFFER backpressure and flattens each batch into single documents, keeping their
        // order.
        return publishSubjectOfDocAdd.toFlowable(BackpressureStrategy.BUFFER)
                .flatMap(new Function<List<LPResRoomDocAddModel>, Publisher<LPResRoomDocAddModel>>() {
                    @Override
                    public Publisher<LPResRoomDocAddModel> apply(List<LPResRoomDocAddModel> list) throws Exception {
                        return Flowable.fromIterable(list);
                    }
                })
                .map(new Function<LPResRoomDocAddModel, LPDocumentModel>() {
                    @Override
                    public LPDocumentModel apply(LPResRoomDocAddModel lpResRoomDocAddModel) throws Exception {
                        return lpResRoomDocAddModel.doc;
                    }
                });
    }


    @Override
    public Observable<String> getObservableOfDocDelete() {
        // Flattens each deletion batch into the deleted document ids.
        return publishSubjectOfDocDel
                .flatMap(new Function<List<LPResRoomDocDelModel>, ObservableSource<LPResRoomDocDelModel>>() {
                    @Override
                    public ObservableSource<LPResRoomDocDelModel> apply(List<LPResRoomDocDelModel> list) throws Exception {
                        return Observable.fromIterable(list);
                    }
                })
                .map(new Function<LPResRoomDocDelModel, String>() {
                    @Override
                    public String apply(LPResRoomDocDelModel lpResRoomDocDelModel) throws Exception {
                        return lpResRoomDocDelModel.docId;
                    }
                });
    }

    @Override
    public List<LPDocumentModel> getDocumentList() {
        // Returns the shared synchronized list itself, not a copy, so a caller that iterates over
        // it should lock it the same way the handlers here do.
        return documentModelList;
    }

    @Override
    public Observable<Integer> getObservableOfDocPageIndex() {
        return docPageIndex.newObservableOfParameterChanged();
    }

    @Override
    public List<DocModel> getDocList() {
        return mDocList.getParameter();
    }

    @Override
    public int getDocPageIndex() {
        // A negative stored index is read as 0.
        return Math.max(0, docPageIndex.getParameter());
    }

    @Override
    public void destroy() {
        mDocHandler.destroy();
        LPRxUtils.dispose(docAddSubscription);
        LPRxUtils.dispose(docDelSubscription);
        LPRxUtils.dispose(docAllSubscription);
        LPRxUtils.dispose(docClearSubscription);
        LPRxUtils.dispose(pageChangeSubscription);
        LPRxUtils.dispose(wbMockClearCacheSubscription);
        // Completing the subjects sends onComplete to anyone still subscribed to the add and
        // delete streams.
        publishSubjectOfDocAdd.onComplete();
        publishSubjectOfDocDel.onComplete();
        publishSubjectOfDocAll.onComplete();
    }

    @Override
    public Disposable createPageChangeObservable() {
        // Page changes are moved onto an io thread and only queued there; the handler's worker
        // does the actual lookup.
        return getPBSDKContext().getRoomServer().getObservableOfPageChange()
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomPageChangeModel>() {
                    @Override
                    public void call(LPResRoomPageChangeModel pageChangeModel) {
                        mDocHandler.sendMessagePageChanged(pageChangeModel);
                    }
                });
    }

    private void initDocObservables() {
        publishSubjectOfDocAdd = PublishSubject.create();
        publishSubjectOfDocDel = PublishSubject.create();
        publishSubjectOfDocAll = PublishSubject.create();
        documentModelList = Collections.synchronizedList(new ArrayList<LPDocumentModel>());
        // buffer emits a list every 300 ms even when no events arrived, so the filter drops empty
        // batches before they reach the handler.
        docAddSubscription = getPBSDKContext().getRoomServer().getObservableOfDocAdd()
                .subscribeOn(Schedulers.io())
                .buffer(300, TimeUnit.MILLISECONDS)
                .filter(new Predicate<List<LPResRoomDocAddModel>>() {
                    @Override
                    public boolean test(List<LPResRoomDocAddModel> list) throws Exception {
                        return list != null && list.size() > 0;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<LPResRoomDocAddModel>>() {
                    @Override
                    public void call(List<LPResRoomDocAddModel> autoRxEvent) {
                        for (LPResRoomDocAddModel modelAdd : autoRxEvent) {
                            // The raw list is updated before the batch is queued and republished.
                            documentModelList.add(modelAdd.doc);
                        }
                        mDocHandler.sendMessageDocAdd(autoRxEvent);
                        publishSubjectOfDocAdd.onNext(autoRxEvent);
                    }
                });

        docDelSubscription = getPBSDKContext().getRoomServer().getObservableOfDocDel()
                .subscribeOn(Schedulers.io())
                .buffer(300, TimeUnit.MILLISECONDS)
                .filter(new Predicate<List<LPResRoomDocDelModel>>() {
                    @Override
                    public boolean test(List<LPResRoomDocDelModel> list) throws Exception {
                        return list != null && list.size() > 0;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<LPResRoomDocDelModel>>() {
                    @Override
                    public void call(List<LPResRoomDocDelModel> autoRxEvent) {
                        // The lock covers the loop over the list. Removing the match and breaking
                        // at once means the iterator is never used after the list changes. Only
                        // the first document with each deleted id is removed.
                        synchronized (documentModelList) {
                            for (LPResRoomDocDelModel modelDel : autoRxEvent) {
                                for (LPDocumentModel doc : documentModelList) {
                                    if (doc.id.equals(modelDel.docId)) {
                                        documentModelList.remove(doc);
                                        break;
                                    }
                                }
                            }
                        }
                        mDocHandler.sendMessageDocDel(autoRxEvent);
                        publishSubjectOfDocDel.onNext(autoRxEvent);
                    }
                });

        // This stream has no batching and no scheduler, so the callback runs on whatever thread
        // the room server emits on.
        docAllSubscription = getPBSDKContext().getRoomServer().getObservableOfDocAll()
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomDocAllModel>() {
                    @Override
                    public void call(LPResRoomDocAllModel autoRxEvent) {
                        synchronized (documentModelList) {
                            documentModelList.clear();
                            documentModelList.addAll(autoRxEvent.docList);
                        }
                        mDocHandler.sendMessageDocAll(autoRxEvent);
                        publishSubjectOfDocAll.onNext(autoRxEvent);
                    }
                });

        // Clear-cache events are observed on the main thread, where they only enqueue a clear
        // message.
        wbMockClearCacheSubscription = getPBSDKContext().getRoomServer().getObservableOfMockClearCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMockClearCacheModel>() {
                    @Override
                    public void call(LPMockClearCacheModel autoRxEvent) {
                        mDocHandler.sendMessageDocClear();
                    }
                });
    }

    /**
     * Builds a document from a file-transfer record. The numeric fields arrive as strings and are
     * parsed in order: width, height, total pages. If one fails to parse, it and every field after
     * it keep their defaults. For example, a bad height leaves height and totalPages at 0 while
     * width is already set.
     */
    public LPDocumentModel transferFileToDocument(LPWareHouseFileTransferModel warehouse) {
        LPDocumentModel lpDocumentModel = new LPDocumentModel();
        lpDocumentModel.name = warehouse.name;
        lpDocumentModel.number = warehouse.fid;
        lpDocumentModel.ext = warehouse.filetype;
        lpDocumentModel.pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
        lpDocumentModel.pageInfoModel.url = warehouse.url;
        lpDocumentModel.pageInfoModel.urlPrefix = warehouse.url_prefix;
        lpDocumentModel.pageInfoModel.isDoc = warehouse.is_doc;
        try {
            lpDocumentModel.pageInfoModel.width = Integer.parseInt(warehouse.width);
            lpDocumentModel.pageInfoModel.height = Integer.parseInt(warehouse.height);
            lpDocumentModel.pageInfoModel.totalPages = Integer.parseInt(warehouse.total_pages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lpDocumentModel;
    }

    /**
     * One page entry in the flattened list. The handler sets every field, and url may carry a size
     * suffix.
     */
    public static class DocModel {
        public String docId;
        public String name;
        /**
         * 在文档列表中的顺序，从0开始
         */
        public int page;
        /**
         * 当前文档页枚举 从0开始
         */
        public int index;
        /**
         * 文档number
         */
        public String number;
        /**
         * 文档页 图片地址
         */
        public String url;
        /**
         * 文档页宽
         */
        public int width;
        /**
         * 文档页高
         */
        public int height;
    }
}
