/*
 * Forwards the room server's whiteboard shape messages (add, delete, full page, update, laser) and
 * a global cache-clear signal to a LPShapeReceiverListener, always on the Android main thread.
 * start() must run before any message reaches the listener, and destroy() disposes what start()
 * subscribed. Deletions and erase-all read the current page from the shared DocListVM. Outgoing
 * requests (fetch a page's shapes, add, erase all) go straight to the room server, and their
 * results come back through the same incoming streams.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;
import android.util.Log;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.ShapeVM;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class LPShapeViewModel extends LPBaseViewModel implements ShapeVM {

    /**
     * Listener that receives every shape change decoded here. It is only called from handlers
     * observed on the main thread.
     */
    private LPShapeReceiverListener shapeReceiver;
    /**
     * Supplies the current page index and document list. These are read when a message is handled,
     * not when the shape was drawn.
     */
    private DocListVM docListViewModel;

    /**
     * Subscription handles that destroy() passes to LPRxUtils.unSubscribe.
     */
    private Disposable wbShapeAddSubscription;
    private Disposable wbShapeDelSubscription;
    private Disposable wbShapeAllSubscription;
    private Disposable wbShapeUpdateSubscription;
    private Disposable wbShapeMockClearSubscription;
    private Disposable wbShapeLaserSubscription;
    private Disposable wbShapeAddAndDelSubscription;

    public LPShapeViewModel(LPSDKContext sdkContext,
                            DocListVM docListViewModel,
                            LPShapeReceiverListener whiteBoardReceiver) {
        super(sdkContext);
        this.shapeReceiver = whiteBoardReceiver;
        this.docListViewModel = docListViewModel;
    }

    @Override
    public void start() {
        // Deletions are cast up to the shared base type so they can be merged with additions into
        // a single stream.
        Flowable<LPResRoomModel> wbShapeDelObservable = getLPSDKContext().getRoomServer().getObservableOfShapeDel().map(new Function<LPResRoomShapeDelModel, LPResRoomModel>() {
            @Override
            public LPResRoomModel apply(LPResRoomShapeDelModel lpResRoomShapeDelModel) {
                return lpResRoomShapeDelModel;
            }
        });

        // Adds and deletes share one merged stream and one handler, so a delete is handled only
        // after the adds merged before it. Up to 1000 items are buffered while the main thread
        // lags.
        wbShapeAddAndDelSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAdd().map(new Function<LPResRoomShapeSingleModel, LPResRoomModel>() {
            @Override
            public LPResRoomModel apply(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
                return lpResRoomShapeSingleModel;
            }
        }).mergeWith(wbShapeDelObservable).onBackpressureBuffer(1000).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPBackPressureBufferedSubscriber() {
            @Override
            public void call(Object o) {
                handleShapeMessage((LPResRoomModel) o);
            }

            public void handleShapeMessage(LPResRoomModel lpResRoomModel) {
                Log.e("shape",lpResRoomModel.getMessageType());
                // Dispatch is by the message type string, and types other than "shape_add" and
                // "shape_del" are ignored. Each add also reports false to notifyPPTBoardStatus.
                if (lpResRoomModel.getMessageType().equals("shape_add")) {
                    shapeReceiver.updateShapeInfo((LPResRoomShapeSingleModel) lpResRoomModel);
                    shapeReceiver.notifyPPTBoardStatus(false);
                } else if (lpResRoomModel.getMessageType().equals("shape_del")) {
                    LPResRoomShapeDelModel lpResRoomShapeDelModel = (LPResRoomShapeDelModel) lpResRoomModel;
                    // A null or empty shapeId means clear every shape. eraseAllShape below sends
                    // exactly such a model, with shapeId "".
                    if (TextUtils.isEmpty(lpResRoomShapeDelModel.shapeId)) {
                        shapeReceiver.deleteAllShape();
                    } else {
                        // The page passed is the index current at handling time, not a page
                        // carried in the message.
                        shapeReceiver.deleteShape(docListViewModel.getDocPageIndex(), lpResRoomShapeDelModel.shapeId);
                    }
                }
            }
        });

        wbShapeAllSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAll().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber() {
            @Override
            public void call(Object object) {
                handleAllShapes((LPResRoomShapeMultipleModel) object);
            }

            public void handleAllShapes(LPResRoomShapeMultipleModel resRoomShapeMultipleModel) {
                // A non-empty list is drawn in full. An empty or null list reports true to
                // notifyPPTBoardStatus only when the document list has at most one entry;
                // otherwise nothing happens.
                if (resRoomShapeMultipleModel.shapeList != null && resRoomShapeMultipleModel.shapeList.size() > 0) {
                    shapeReceiver.drawAllShape(resRoomShapeMultipleModel);
                } else {
                    if (docListViewModel.getDocList().size() <= 1) {
                        shapeReceiver.notifyPPTBoardStatus(true);
                    }
                }
            }
        });

        wbShapeUpdateSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeUpdate().onBackpressureBuffer(1000).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPBackPressureBufferedSubscriber() {
            @Override
            public void call(Object o) {
                handleShapeUpdate((LPResRoomShapeMultipleModel) o);
            }

            public void handleShapeUpdate(LPResRoomShapeMultipleModel lpResRoomShapeMultipleModel) {
                // Updates with a null or empty list are dropped.
                if (lpResRoomShapeMultipleModel.shapeList != null && lpResRoomShapeMultipleModel.shapeList.size() > 0) {
                    shapeReceiver.updateShape(lpResRoomShapeMultipleModel);
                }
            }
        });

        wbShapeLaserSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeLaser().onBackpressureBuffer(1000).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPBackPressureBufferedSubscriber() {
            @Override
            public void call(Object o) {
                handleLaserShape((LPResRoomShapeSingleModel) o);
            }

            public void handleLaserShape(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
                // The incoming model is mutated in place so that every laser message carries the
                // same id "laser" and number "laser_shape" before it goes through updateShapeInfo.
                lpResRoomShapeSingleModel.shape.id = "laser";
                lpResRoomShapeSingleModel.shape.number = "laser_shape";
                shapeReceiver.updateShapeInfo(lpResRoomShapeSingleModel);

            }
        });

        PublishSubject<LPMockClearCacheModel> publishSubjectMockClearCache = getLPSDKContext().getGlobalVM().getPublishSubjectMockClearCache();
        // The subject may be absent; in that case no cache-clear subscription is made.
        if (publishSubjectMockClearCache != null) {
            wbShapeMockClearSubscription = publishSubjectMockClearCache.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber() {

                @Override
                public void call(Object o) {
                    onMockClearCache((LPMockClearCacheModel) o);
                }

                public void onMockClearCache(LPMockClearCacheModel model) {
                    // A cache-clear event removes all shapes locally without sending anything to
                    // the room server.
                    shapeReceiver.deleteAllShape();
                }
            });
        }

    }

    @Override
    public void destroy() {
        LPRxUtils.unSubscribe(wbShapeAddSubscription);
        LPRxUtils.unSubscribe(wbShapeAllSubscription);
        LPRxUtils.unSubscribe(wbShapeDelSubscription);
        LPRxUtils.unSubscribe(wbShapeUpdateSubscription);
        LPRxUtils.unSubscribe(wbShapeMockClearSubscription);
        LPRxUtils.unSubscribe(wbShapeLaserSubscription);
        LPRxUtils.unSubscribe(wbShapeAddAndDelSubscription);
    }


    /**
     * @param docId 请求该文档的所有标注
     * @param page  请求该页的所有标注
     */
    @Override
    public void requestPageAllShape(String docId, int page) {
        // This only sends the request. The shapes arrive later through the shape-all subscription
        // set up in start().
        getLPSDKContext().getRoomServer().requestShapeAll(docId, page);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel model) {
        // The model is forwarded unchanged; nothing is drawn locally by this call.
        getLPSDKContext().getRoomServer().requestShapeAdd(model);
    }

    @Override
    public int getDoodlePointsEncodeType() {
        return 0;
    }

    @Override
    public void eraseAllShape() {
        LPResRoomShapeDelModel shapeDelModel = new LPResRoomShapeDelModel();
        // Both the docId and page come from the document entry at the current page index, which
        // must be within the document list or List.get throws. With shapeId "", the delete covers
        // the whole page.
        shapeDelModel.docId = docListViewModel.getDocList().get(docListViewModel.getDocPageIndex()).docId;
        shapeDelModel.page = docListViewModel.getDocList().get(docListViewModel.getDocPageIndex()).index;
        shapeDelModel.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(shapeDelModel);
    }
}
