/*
 * Exposes one stream per kind of replayed room signal: chat messages and message lists,
 * quick-reply stats, shapes, documents, page changes, surveys and media. It also offers a request
 * for the shapes of a page and a release call. Quick stats and surveys come as Observables and the
 * others as Flowables, so only the Flowable streams carry RxJava's backpressure handling.
 */
package com.zenberix.pbvm.room;

import com.zenberix.pbvm.models.LPMediaModel;
import com.zenberix.pbvm.models.LPMockClearCacheModel;
import com.zenberix.pbvm.models.LPResRoomDocAddModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.models.LPResRoomDocDelModel;
import com.zenberix.pbvm.models.LPResRoomPageChangeModel;
import com.zenberix.pbvm.models.LPResRoomShapeDelModel;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.PBJsonModel;
import com.zenberix.pbvm.models.PBMessageListModel;
import com.zenberix.pbvm.models.PBMessageModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * The room-side event streams of a playback room, fed by the replayed signals.
 */
public interface IRoomServer {
    Flowable<PBMessageModel> getObservableOfReceiveMessage();

    Flowable<PBMessageListModel> getObservableOfReceiveListMessage();

    Observable<PBQuickStatsUpdateModel> getObservableQuickStatsUpdate();

    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    /**
     * The request is keyed by classId and page index, the same kind of pair that the shape-all
     * models carry as docId and page.
     */
    void requestShapeAll(String classId, int pageIndex);

    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser();

    Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel();

    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    /**
     * Subscribers use this signal, which arrives before a jump in the replay, to drop the shown
     * documents and drawings before the newer signals come in.
     */
    Flowable<LPMockClearCacheModel> getObservableOfMockClearCache();

    Flowable<LPResRoomDocAllModel> getObservableOfDocAll();

    Observable<PBJsonModel> getObservableOfSurvey();

    Flowable<LPResRoomDocAddModel> getObservableOfDocAdd();

    Flowable<LPResRoomDocDelModel> getObservableOfDocDel();

    Flowable<LPResRoomPageChangeModel> getObservableOfPageChange();

    Flowable<LPMediaModel> getObservableOfMedia();

    Flowable<LPMediaModel> getObservableOfMediaRepublish();

    Flowable<LPMediaModel> getObservableOfMediaChange();

    void release();
}
