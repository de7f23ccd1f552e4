/*
 * Forwards whiteboard shape events from the room server to a shape receiver on the Android main
 * thread. Add and delete events are merged into one stream and handled by a single subscriber, so
 * they are processed one at a time in arrival order. Full-page shape lists, shape updates,
 * laser-pointer events and mock cache clears each get their own subscription. destroy disposes the
 * subscriptions. requestPageAllShape only sends the request to the room server; this class handles
 * whatever the shape-all stream then emits.
 */
package com.zenberix.pbvm.ppt.vm.impl;

import android.text.TextUtils;
import android.util.Log;

import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.pbvm.models.LPMockClearCacheModel;
import com.zenberix.pbvm.models.LPResRoomModel;
import com.zenberix.pbvm.models.LPResRoomShapeDelModel;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class LPShapeViewModel extends PBBaseViewModel implements ShapeVM {

    private LPShapeReceiverListener shapeReceiver;
    private DocListVM docListViewModel;

    private Disposable wbShapeAddSubscription;
    private Disposable wbShapeAllSubscription;
    private Disposable wbShapeUpdateSubscription;

    /**
     * Holds the merged add-and-delete subscription created in start.
     */
    private Disposable wbShapeAddAndDelSubscription;

    private Disposable wbShapeMockClearSubscription;
    private Disposable wbShapeDelSubscription;
    private Disposable wbShapeLaserSubscription;
    private Disposable wbMockClearCacheSubscription;

    /**
     * The doc-list view model supplies the page index used for deletes and the document count used
     * for the empty-board check.
     */
    public LPShapeViewModel(PBSDKContext PBSDKContext, DocListVM docListViewModel, LPShapeReceiverListener shapeReceiver) {
        super(PBSDKContext);
        this.shapeReceiver = shapeReceiver;
        this.docListViewModel = docListViewModel;
    }

    /**
     * Disposes every subscription field, including ones that start never assigns.
     */
    @Override
    public void destroy() {
        LPRxUtils.dispose(wbShapeAddSubscription);
        LPRxUtils.dispose(wbShapeAllSubscription);
        LPRxUtils.dispose(wbShapeDelSubscription);
        LPRxUtils.dispose(wbShapeUpdateSubscription);
        LPRxUtils.dispose(wbShapeMockClearSubscription);
        LPRxUtils.dispose(wbShapeLaserSubscription);
        LPRxUtils.dispose(wbShapeAddAndDelSubscription);
        LPRxUtils.dispose(wbMockClearCacheSubscription);
    }

    @Override
    public void start() {
        // Identity map that upcasts delete models to their common supertype so Flowable.merge can
        // combine them with add models.
        Flowable<LPResRoomModel> flowableShapeDel = getPBSDKContext().getRoomServer().getObservableOfShapeDel().map(new Function<LPResRoomShapeDelModel, LPResRoomModel>() {
            @Override
            public LPResRoomModel apply(LPResRoomShapeDelModel lpResRoomShapeDelModel) throws Exception {
                return lpResRoomShapeDelModel;
            }
        });

        // Adds and deletes share one subscriber, so a delete cannot be handled at the same time as
        // an add.
        wbShapeAddAndDelSubscription = Flowable.merge(
                getPBSDKContext().getRoomServer().getObservableOfShapeAdd().map(new Function<LPResRoomShapeSingleModel, LPResRoomModel>() {
                    @Override
                    public LPResRoomModel apply(LPResRoomShapeSingleModel lpResRoomShapeModel) throws Exception {
                        return lpResRoomShapeModel;
                    }
                }), flowableShapeDel
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomModel>() {
                    @Override
                    public void call(LPResRoomModel model) {
                        // getMessageType must be non-null here, because equals is called on it in
                        // the next line.
                        Log.e("shape", model.getMessageType());
                        // The cast in each branch relies on the message type string matching the
                        // model class; any other type is ignored.
                        if (model.getMessageType().equals("shape_add")) {
                            //图形加入
                            LPResRoomShapeSingleModel addModel = (LPResRoomShapeSingleModel) model;
                            shapeReceiver.updateShapeInfo(addModel);
                            // Passes false, the opposite of the empty-board signal sent from the
                            // shape-all handler, because the board now holds a shape.
                            shapeReceiver.notifyPPTBoardStatus(false);
                        } else if (model.getMessageType().equals("shape_del")) {
                            //图形删除
                            LPResRoomShapeDelModel delModel = (LPResRoomShapeDelModel) model;
                            // An empty or null shapeId means delete every shape; otherwise the one
                            // shape is removed from the page the doc list is on when the event is
                            // handled, not from a page named in the message.
                            if (TextUtils.isEmpty(delModel.shapeId)) {
                                shapeReceiver.deleteAllShape();
                            } else {
                                shapeReceiver.deleteShape(docListViewModel.getDocPageIndex(), delModel.shapeId);
                            }
                        }
                    }
                });

        wbShapeAllSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeMultipleModel>() {
                    @Override
                    public void call(LPResRoomShapeMultipleModel shapeModel) {
                        // A null or empty list draws nothing; it signals an empty board only when
                        // the doc list has at most one entry, and otherwise nothing happens.
                        if (shapeModel.shapeList != null && shapeModel.shapeList.size() > 0) {
                            //画板不空
                            shapeReceiver.drawAllShape(shapeModel);
                        } else if (docListViewModel.getDocList().size() <= 1) {
                            //画板空，ppt是白板，发空笔迹
                            shapeReceiver.notifyPPTBoardStatus(true);
                        }
                    }
                });

        wbShapeUpdateSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeMultipleModel>() {
                    @Override
                    public void call(LPResRoomShapeMultipleModel shapeModel) {
                        // Updates with no shapes are dropped without calling the receiver.
                        if (shapeModel.shapeList != null && shapeModel.shapeList.size() > 0) {
                            shapeReceiver.updateShape(shapeModel);
                        }
                    }
                });

        wbShapeLaserSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeLaser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeSingleModel>() {
                    @Override
                    public void call(LPResRoomShapeSingleModel shapeModel) {
                        // Overwrites the id and number on the received model in place, so every
                        // laser event reaches the receiver with the same fixed id and number;
                        // shape must be non-null.
                        shapeModel.shape.id = "laser";
                        shapeModel.shape.number = "laser_shape";
                        shapeReceiver.updateShapeInfo(shapeModel);
                    }
                });

        wbMockClearCacheSubscription = getPBSDKContext().getRoomServer().getObservableOfMockClearCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMockClearCacheModel>() {
                    @Override
                    public void call(LPMockClearCacheModel shapeModel) {
                        // Clears every shape, the same receiver call as a delete with an empty
                        // shapeId.
                        shapeReceiver.deleteAllShape();
                    }
                });
    }

    @Override
    public void requestPageAllShape(String pptId, int pageIndex) {
        // Page index and document id are passed through unchanged.
        getPBSDKContext().getRoomServer().requestShapeAll(pptId, pageIndex);
    }

    @Override
    public int getDoodlePointsEncodeType() {
        // Always returns 0.
        return 0;
    }


}
