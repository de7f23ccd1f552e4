/*
 * Keeps a room's document list and current page index in step with room-server events, and sends
 * document add, delete and upload requests to the servers. The constructor builds two observable
 * state holders for the doc list and the page index, hands both to LPDocHandler, subscribes to
 * add, delete, doc-all, mock-clear-cache and page-change events, and only then asks the room
 * server for the full list. Add and delete events are batched in 300 ms windows, applied to the
 * synchronized documentList, queued on the handler and re-emitted on subjects that the public add
 * and delete observables flatten into single items. Request methods only talk to the server; the
 * local list changes when the matching event comes back. destroy disposes every subscription and
 * completes the three subjects.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPUploadDocModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.viewmodels.DocListVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class LPDocListViewModel extends LPBaseViewModel implements DocListVM {

    /**
     * Shares the same docListState and pageIndexState objects that getDocList, getDocPageIndex and
     * their observables read.
     */
    private LPDocHandler docHandler;
    /**
     * Each Disposable here is kept only so destroy can stop its stream.
     */
    private Disposable docAddSubscription;
    private Disposable docDeleteSubscription;
    private Disposable docAllSubscription;
    private Disposable mockClearCacheSubscription;
    private Disposable pageChangeSubscription;
    private PublishSubject<List<LPResRoomDocAddModel>> docAddSubject;           // docAdd, docUpdate, 返回对应ViewModel所需要的model
    private PublishSubject<List<LPResRoomDocDelModel>> docDeleteSubject;        // docDel, 返回对应ViewModel所需要的model
    private PublishSubject<LPResRoomDocAllModel> docAllSubject;                 // docAll, 返回对应ViewModel所需要的model
    /**
     * Wrapped by Collections.synchronizedList because it is written from io threads; single calls
     * lock by themselves, but any iteration must hold the list's own lock, as onDocsDeleted does.
     */
    private List<LPDocumentModel> documentList;                                 // documentList，即文档管理所需要的数据

    private LPSubscribeObject<List<DocModel>> docListState;             // 文档列表改变监听
    private LPSubscribeObject<Integer> pageIndexState;                  // 文档页码改变监听

    public LPDocListViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);

        // Start with an empty list and page 0 so the getters have values before any server event
        // arrives.
        this.docListState = new LPSubscribeObject<>(new ArrayList<>());
        this.pageIndexState = new LPSubscribeObject<>(0);
        // The handler must exist before initSubscriptions, because every subscription callback
        // queues work on it.
        this.docHandler = new LPDocHandler(LPSDKContext, docListState, pageIndexState);
        // Subscriptions are made before the doc-all request below, so the doc-all subscription is
        // in place to receive the reply.
        initSubscriptions();
        pageChangeSubscription = createPageChangeObservable();

        getLPSDKContext().getRoomServer().requestDocAll();            // 让server去请求文档列表
    }

    @Override
    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        // Each call gets a fresh observable from the state holder rather than a shared one.
        return docListState.newObservableOfParameterChanged();
    }

    @Override
    public Observable<LPDocumentModel> getObservableOfDocAdd() {
        // Add events come in batches; flatMap splits each batch so that a batch of 3 adds yields 3
        // separate documents. PublishSubject does not replay, so a subscriber sees only adds that
        // arrive after it subscribes.
        return docAddSubject.flatMap(new Function<List<LPResRoomDocAddModel>, Observable<LPResRoomDocAddModel>>() {
            @Override
            public Observable<LPResRoomDocAddModel> apply(List<LPResRoomDocAddModel> lpResRoomDocAddModels) {
                return Observable.fromIterable(lpResRoomDocAddModels);
            }
        }).map(new Function<LPResRoomDocAddModel, LPDocumentModel>() {
            @Override
            public LPDocumentModel apply(LPResRoomDocAddModel lpResRoomDocAddModel) {
                return lpResRoomDocAddModel.doc;
            }
        });
    }

    @Override
    public Observable<String> getObservableOfDocDelete() {
        // Same flattening as the add stream, but each item is reduced to the deleted document's
        // id.
        return docDeleteSubject.flatMap(new Function<List<LPResRoomDocDelModel>, Observable<LPResRoomDocDelModel>>() {
            @Override
            public Observable<LPResRoomDocDelModel> apply(List<LPResRoomDocDelModel> lpResRoomDocDelModels) {
                return Observable.fromIterable(lpResRoomDocDelModels);
            }
        }).map(new Function<LPResRoomDocDelModel, String>() {
            @Override
            public String apply(LPResRoomDocDelModel lpResRoomDocDelModel) {
                return lpResRoomDocDelModel.docId;
            }
        });
    }

    @Override
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        return null;
    }

    @Override
    public List<LPDocumentModel> getDocumentList() {
        // Returns the live synchronized list, not a copy, so a caller iterating it should
        // synchronize on it.
        return documentList;
    }

    @Override
    public Observable<Integer> getObservableOfDocPageIndex() {
        return pageIndexState.newObservableOfParameterChanged();
    }

    @Override
    public List<DocModel> getDocList() {
        return docListState.getParameter();
    }

    @Override
    public int getDocPageIndex() {
        // Clamps a negative stored index to 0; for example a stored -1 is returned as 0.
        return Math.max(0, pageIndexState.getParameter());
    }

    @Override
    public void destroy() {
        // The handler is stopped and the streams are disposed before the subjects complete, so no
        // callback can emit into a completed subject; subscribers then get onComplete.
        docHandler.destroy();
        LPRxUtils.unSubscribe(docAddSubscription);
        LPRxUtils.unSubscribe(docDeleteSubscription);
        LPRxUtils.unSubscribe(docAllSubscription);
        LPRxUtils.unSubscribe(mockClearCacheSubscription);
        LPRxUtils.unSubscribe(pageChangeSubscription);
        docAddSubject.onComplete();
        docDeleteSubject.onComplete();
        docAllSubject.onComplete();

    }

    @Override
    public Disposable createPageChangeObservable() {
        // Up to 1000 pending page changes are buffered; if more back up, the buffer overflow is
        // signalled as an error. Each change is handled on an io thread and queued on the handler
        // in arrival order.
        return getLPSDKContext().getRoomServer().getObservableOfPageChange().onBackpressureBuffer(1000).observeOn(Schedulers.io()).subscribeWith(new LPBackPressureBufferedSubscriber() {
            @Override
            public void call(Object o) {
                LPResRoomPageChangeModel lpResRoomPageChangeModel = (LPResRoomPageChangeModel) o;
                docHandler.enqueuePageChange(lpResRoomPageChangeModel);
                LPLogger.d("pageChange doc_id" + lpResRoomPageChangeModel.docId + " page:" + lpResRoomPageChangeModel.page);
            }
        });
    }

    @Override
    public Observable<Boolean> uploadImageToPPT(String path) {
        // Yields true only when the upload result passed the checks and a doc-add request was
        // sent; otherwise false.
        return uploadImage(path).map(new Function<LPUploadDocModel, Boolean>() {
            @Override
            public Boolean apply(LPUploadDocModel model) {
                return addUploadedPictureDocument(model);
            }

            private Boolean addUploadedPictureDocument(LPUploadDocModel model) {
                // A null result, a fileId of -1 or an empty url means there is nothing usable to
                // add.
                if (model == null) {
                    return false;
                }
                if (model.fileId == -1)
                    return false;
                if (TextUtils.isEmpty(model.url))
                    return false;
                // A fileId of 42 becomes the string "42"; the uploaded url serves as both the
                // prefix and the page url.
                addPictureDocument(String.valueOf(model.fileId), model.fext, model.name, model.width, model.height, model.url);
                return true;
            }
        });
    }

    @Override
    public Observable<LPUploadDocModel> uploadImage(String path) {
        // The request is authorized with the room token; the web server's observable is returned
        // unchanged.
        return getLPSDKContext().getWebServer().requestUploadImage(getLPSDKContext().getRoomToken(), path);
    }

    @Override
    public void uploadImageWithProgress(String filePath, Object tag, BJProgressCallback callback) {
        // Progress goes to the callback, and the tag is passed through to the web server call.
        getLPSDKContext().getWebServer().requestUploadImageWithProgress(getLPSDKContext().getRoomToken(), filePath, tag, callback);
    }

    @Override
    public void addPictureDocument(String fileId, String fext, String name, int width, int height, String urlPrefix) {
        // Builds an image as a single-page document and only sends it; documentList changes when
        // the doc-add event returns.
        LPDocumentModel documentModel = new LPDocumentModel();
        documentModel.number = String.valueOf(fileId);
        documentModel.ext = fext;
        documentModel.name = name;

        LPDocumentModel.LPDocPageInfoModel pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
        pageInfoModel.width = width;
        pageInfoModel.height = height;
        // One page, and isDoc false, mark the entry as a picture rather than a paged document.
        pageInfoModel.totalPages = 1;
        pageInfoModel.urlPrefix = urlPrefix;
        pageInfoModel.isDoc = false;
        pageInfoModel.url = urlPrefix;
        documentModel.pageInfoModel = pageInfoModel;

        getLPSDKContext().getRoomServer().requestDocAdd(documentModel);
    }

    /**
     * Like addPictureDocument, but the caller supplies the page count and the isDoc flag.
     */
    @Override
    public void addDocument(String fileId, String fext, String name, int width, int height, String urlPrefix, int totalPages, boolean isDoc) {
        LPDocumentModel documentModel = new LPDocumentModel();
        documentModel.number = String.valueOf(fileId);
        documentModel.ext = fext;
        documentModel.name = name;

        LPDocumentModel.LPDocPageInfoModel pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
        pageInfoModel.width = width;
        pageInfoModel.height = height;
        pageInfoModel.totalPages = totalPages;
        pageInfoModel.urlPrefix = urlPrefix;
        pageInfoModel.isDoc = isDoc;
        pageInfoModel.url = urlPrefix;
        documentModel.pageInfoModel = pageInfoModel;

        getLPSDKContext().getRoomServer().requestDocAdd(documentModel);
    }

    @Override
    public void deleteDocument(String docId) {
        // Only requests the deletion; the entry leaves documentList when the doc-del event
        // arrives.
        getLPSDKContext().getRoomServer().requestDocDel(docId);
    }

    /**
     * Subjects and the list are created first, because the subscription callbacks below emit into
     * them.
     */
    private void initSubscriptions() {
        this.docAddSubject = PublishSubject.create();
        this.docDeleteSubject = PublishSubject.create();
        this.docAllSubject = PublishSubject.create();
        this.documentList = Collections.synchronizedList(new ArrayList<>());

        // Add events are gathered into 300 ms windows; buffer also emits empty lists for quiet
        // windows, which the filter drops. Five adds inside one window reach onDocsAdded as a
        // single list of five.
        docAddSubscription = getLPSDKContext().getRoomServer().getObservableOfDocAdd().onBackpressureBuffer(1000)
                .subscribeOn(Schedulers.io())
                .buffer(300, TimeUnit.MILLISECONDS).filter(new Predicate<List<LPResRoomDocAddModel>>() {
                    @Override
                    public boolean test(List<LPResRoomDocAddModel> lpResRoomDocAddModels) {
                        return lpResRoomDocAddModels != null && lpResRoomDocAddModels.size() > 0;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber() {
                    @Override
                    public void call(Object o) {
                        List<LPResRoomDocAddModel> listModel = (List<LPResRoomDocAddModel>) o;
                        onDocsAdded(listModel);
                    }

                    private void onDocsAdded(List<LPResRoomDocAddModel> listModel) {
                        for (LPResRoomDocAddModel model : listModel) {
                            // Each add locks on its own, so no explicit synchronized block is
                            // needed here.
                            documentList.add(model.doc);
                        }
                        // The handler is given the batch before the subject emits it to outside
                        // subscribers.
                        docHandler.enqueueDocAdd(listModel);
                        docAddSubject.onNext(listModel);
                    }
                });

        // Delete events are batched and filtered the same way as add events.
        docDeleteSubscription = getLPSDKContext().getRoomServer().getObservableOfDocDel().onBackpressureBuffer(1000)
                .subscribeOn(Schedulers.io())
                .buffer(300, TimeUnit.MILLISECONDS).filter(new Predicate<List<LPResRoomDocDelModel>>() {
                    @Override
                    public boolean test(List<LPResRoomDocDelModel> lpResRoomDocDelModels) {
                        return lpResRoomDocDelModels != null && lpResRoomDocDelModels.size() > 0;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber() {
                    @Override
                    public void call(Object o) {
                        List<LPResRoomDocDelModel> listModel = (List<LPResRoomDocDelModel>) o;
                        onDocsDeleted(listModel);
                    }

                    private void onDocsDeleted(List<LPResRoomDocDelModel> listModel) {
                        // The lock is held for the whole nested loop, since iterating a
                        // synchronized list is not locked automatically. For each deleted id, the
                        // first document with a matching id is removed; the break leaves the inner
                        // loop right after the removal, and ids with no match are ignored.
                        synchronized (documentList) {
                        for (LPResRoomDocDelModel model : listModel) {
                            for (LPDocumentModel docModel : documentList) {
                                if (docModel.id.equals(model.docId)) {
                                    documentList.remove(docModel);
                                    break;
                                }
                            }
                        }
                        }
                        docHandler.enqueueDocDelete(listModel);
                        docDeleteSubject.onNext(listModel);
                    }
                });

        // No scheduler or batching here: each doc-all reply is handled on the thread that emits
        // it.
        docAllSubscription = getLPSDKContext().getRoomServer().getObservableOfDocAll().onBackpressureBuffer(1000).subscribeWith(new LPBackPressureBufferedSubscriber() {
            @Override
            public void call(Object o) {
                LPResRoomDocAllModel model = (LPResRoomDocAllModel) o;
                onDocAll(model);
            }

            private void onDocAll(LPResRoomDocAllModel listModel) {
                // Clear and refill happen under one lock, so a reader that also locks never sees
                // the list half replaced.
                synchronized (documentList) {
                documentList.clear();
                documentList.addAll(listModel.docList);
                }
                docHandler.enqueueDocAll(listModel);
                docAllSubject.onNext(listModel);
            }
        });

        // The global subject is turned into a Flowable with MISSING and then given a 1000-item
        // buffer. A mock clear-cache only clears the handler's doc list; documentList and the
        // subjects are left as they are.
        mockClearCacheSubscription = getLPSDKContext().getGlobalVM().getPublishSubjectMockClearCache().toFlowable(BackpressureStrategy.MISSING).onBackpressureBuffer(1000).subscribeWith(new LPBackPressureBufferedSubscriber() {
            @Override
            public void call(Object o) {
                LPMockClearCacheModel lpMockClearCacheModel = (LPMockClearCacheModel) o;
                onMockClearCache(lpMockClearCacheModel);
            }

            private void onMockClearCache(LPMockClearCacheModel lpMockClearCacheModel) {
                docHandler.clearDocList();
            }
        });
    }

    // 所有所需的PPT数据都设在此模型数据里
    public static class DocModel {
        /**
         * Plain public data holder; docListState holds lists of these, which getDocList returns.
         */
        public String docId;
        public String number;
        public String name;
        public int page;
        public int index;
        public int width;
        public int height;
        public String url;
    }
}
