/*
 * Exposes room events as RxJava streams, one per event name, on top of the inherited mock
 * websocket server. Each getter builds its stream on first call by handing this server, a model
 * class and an event-name constant to one of two subscribe helpers. It caches the stream in a
 * field and returns that same instance afterwards. Flowable streams buffer without bound under
 * backpressure, Observable ones apply no backpressure, and only some streams switch to the Android
 * main thread. The media-change stream merges two cached media streams, and release clears three
 * cached fields so those are rebuilt on the next call.
 */
package com.zenberix.pbvm.room;

import android.content.Context;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.player.playback.mockserver.LPMockWSServer;
import com.zenberix.pbvm.models.LPMediaModel;
import com.zenberix.pbvm.models.LPMockClearCacheModel;
import com.zenberix.pbvm.models.LPResRoomDocAddModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.models.LPResRoomDocAttachModel;
import com.zenberix.pbvm.models.LPResRoomDocDelModel;
import com.zenberix.pbvm.models.LPResRoomDocDetachModel;
import com.zenberix.pbvm.models.LPResRoomDocLibraryListModel;
import com.zenberix.pbvm.models.LPResRoomPageChangeModel;
import com.zenberix.pbvm.models.LPResRoomShapeDelModel;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.PBJsonModel;
import com.zenberix.pbvm.models.PBMessageListModel;
import com.zenberix.pbvm.models.PBMessageModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.pbvm.utils.LPWSResponseBackPressureOnSubscribe;
import com.zenberix.pbvm.utils.LPWSResponseOnSubscribe;
import com.zenberix.sae.SAEngine;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class PBRoomServer extends LPMockWSServer implements IRoomServer {

    /**
     * Event-name keys, each handed to exactly one subscribe helper below; broadcast_receive feeds
     * the survey stream. Java names and string values do not always match (the receive-message key
     * holds message_send), so trace an event by its value.
     */
    private static final String LP_QUICK_STATS_UPDATE = "quick_stats_update" ;
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_send";
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE_LIST = "message_send_list";
    private static final String LP_ROOM_SERVER_BROAD_CAST_RECEIVE = "broadcast_receive";
    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";
    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
    private static final String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";
    private static final String LP_ROOM_SERVER_DOC_ATTACH_RES = "doc_attach_res";
    private static final String LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES = "doc_library_list_res";
    private static final String LP_ROOM_SERVER_DOC_DETACH_RES = "doc_detach_res";
    private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST = "media_publish";
    private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST = "media_republish";
    private static final String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res";
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";
    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";
    private static final String LP_ROOM_SERVER_MOCK_CLEAR_CACHE = "mock_clear_cache";

    /**
     * Cached streams, null until their getter first runs. A getter builds only when its field is
     * null, so any field reset to null gets a fresh stream and a fresh subscribe helper on next
     * access.
     */
    private Observable<PBQuickStatsUpdateModel> observableOfQuickStatsUpdate;
    private Flowable<PBMessageModel> observableOfReceiveMessage;
    private Flowable<PBMessageListModel> observableOfReceiveListMessage;
    private Flowable<LPMediaModel> observableOfMedia;
    private Flowable<LPMediaModel> observableOfMediaRepublish;
    private Flowable<LPResRoomShapeMultipleModel> observableOfShapeAll;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeLaser;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeAdd;
    private Flowable<LPResRoomShapeDelModel> observableOfShapeDel;
    private Flowable<LPResRoomShapeMultipleModel> observableOfShapeUpdate;
    private Flowable<LPMockClearCacheModel> observableOfMockClearCache;
    private Flowable<LPResRoomDocAllModel> observableOfDocAll;
    private Flowable<LPResRoomDocAddModel> observableOfDocAdd;
    private Flowable<LPResRoomDocDelModel> observableOfDocDel;
    private Flowable<LPResRoomPageChangeModel> observableOfPageChange;
    private Observable<LPResRoomDocAttachModel> observableOfDocAttach;
    private Observable<LPResRoomDocDetachModel> observableOfDocDetach;
    private Observable<LPResRoomDocLibraryListModel> observableOfDocLibraryList;
    private Observable<PBJsonModel> observableOfsurvey;

    /**
     * Passes both arguments straight to the superclass; no stream is created here, all are built
     * on demand.
     */
    public PBRoomServer(Context context, SAEngine sae) {
        super(context, sae);
    }

    @Override
    public Flowable<PBMessageModel> getObservableOfReceiveMessage() {
        // The first caller creates the Flowable and later callers share it. BUFFER keeps every
        // message a slow subscriber has not yet requested rather than dropping any, at the cost of
        // unbounded memory if it never catches up; delivery happens on the Android main thread.
        if (observableOfReceiveMessage == null) {
            observableOfReceiveMessage = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, PBMessageModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfReceiveMessage;
    }

    @Override
    public Flowable<PBMessageListModel> getObservableOfReceiveListMessage() {
        // Same pattern as the single-message stream, but keyed on the list event and typed as list
        // models.
        if (observableOfReceiveListMessage == null) {
            observableOfReceiveListMessage = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, PBMessageListModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE_LIST), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfReceiveListMessage;
    }

    @Override
    public Observable<PBQuickStatsUpdateModel> getObservableQuickStatsUpdate() {
        // Observable rather than Flowable, so no backpressure strategy applies: items are pushed
        // as fast as the helper emits them, then moved to the main thread.
        if (observableOfQuickStatsUpdate == null) {
            observableOfQuickStatsUpdate = Observable.create(new LPWSResponseOnSubscribe<>(this, PBQuickStatsUpdateModel.class, LP_QUICK_STATS_UPDATE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfQuickStatsUpdate;
    }

    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
        // Full shape snapshots; unlike the update, laser, delete and add streams below, this one
        // is moved onto the main thread.
        if (observableOfShapeAll == null) {
            observableOfShapeAll = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this,
                    LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES),
                    BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfShapeAll;
    }

    @Override
    public void requestShapeAll(String classId, int pageIndex) {
    }

    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        // No observeOn here, so subscribers receive updates on whatever thread the helper emits on
        // and must switch threads themselves before touching views.
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this,
                    LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfShapeUpdate;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
        // Shares the single-shape model with the add stream but uses its own event key and cache
        // field, so the two never mix.
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this,
                    LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfShapeLaser;
    }

    @Override
    public Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel() {
        // Buffered and delivered on the emitting thread, like the other shape streams without
        // observeOn.
        if (observableOfShapeDel == null) {
            observableOfShapeDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this,
                    LPResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfShapeDel;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
        // Add events follow the same buffered, no-thread-switch pattern as laser events.
        if (observableOfShapeAdd == null) {
            observableOfShapeAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this,
                    LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfShapeAdd;
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearCache() {
        // Buffered and moved to the main thread like the chat streams.
        if (observableOfMockClearCache == null) {
            observableOfMockClearCache = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this,
                    LPMockClearCacheModel.class, LP_ROOM_SERVER_MOCK_CLEAR_CACHE),
                    BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMockClearCache;
    }

    @Override
    public Flowable<LPResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            // Full document list, buffered and delivered on the main thread.
            observableOfDocAll = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAll;
    }

    /**
     * Not marked as an override, unlike most getters here; it uses the Observable helper, so
     * attach events are not buffered under backpressure.
     */
    public Observable<LPResRoomDocAttachModel> getObservableOfDocAttach() {
        if (observableOfDocAttach == null) {
            observableOfDocAttach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocAttachModel.class, LP_ROOM_SERVER_DOC_ATTACH_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAttach;
    }

    /**
     * Same unbuffered, main-thread pattern as the attach stream.
     */
    public Observable<LPResRoomDocDetachModel> getObservableOfDocDetach() {
        if (observableOfDocDetach == null) {
            observableOfDocDetach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocDetachModel.class, LP_ROOM_SERVER_DOC_DETACH_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocDetach;
    }

    /**
     * Library list results, unbuffered, delivered on the main thread.
     */
    public Observable<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
        if (observableOfDocLibraryList == null) {
            observableOfDocLibraryList = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocLibraryListModel.class, LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocLibraryList;
    }

    @Override
    public Observable<PBJsonModel> getObservableOfSurvey() {
        if (observableOfsurvey == null) {
            // The survey stream is keyed on the broadcast_receive event and typed as the generic
            // JSON model.
            observableOfsurvey = Observable.create(new LPWSResponseOnSubscribe<>(this, PBJsonModel.class, LP_ROOM_SERVER_BROAD_CAST_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfsurvey;
    }

    @Override
    public Flowable<LPResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            // No thread switch; subscribers get document additions on the emitting thread.
            observableOfDocAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES), BackpressureStrategy.BUFFER);
        }
        return observableOfDocAdd;
    }

    @Override
    public Flowable<LPResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            // Same as the add stream: buffered, no observeOn.
            observableOfDocDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES), BackpressureStrategy.BUFFER);
        }
        return observableOfDocDel;
    }

    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            // Order matters: delay runs before observeOn, so the wait happens on RxJava's default
            // computation scheduler and only the final hop goes to the main thread. For example, a
            // page change emitted at t=0 reaches subscribers on the main thread at about t=300 ms.
            // Moving observeOn above delay would put delivery back on a computation thread.
            observableOfPageChange = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES), BackpressureStrategy.BUFFER)
                    // 翻页事件延迟 300 毫秒再下发
                    .delay(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfPageChange;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfMedia() {
        if (observableOfMedia == null) {
            // Publish events stay on the emitting thread; getObservableOfMediaChange merges them
            // with republish events and does the thread switch.
            observableOfMedia = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST), BackpressureStrategy.BUFFER);
        }
        return observableOfMedia;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublish() {
        if (observableOfMediaRepublish == null) {
            // Republish events share the media model and the same buffering as publish events.
            observableOfMediaRepublish = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST), BackpressureStrategy.BUFFER);
        }
        return observableOfMediaRepublish;
    }
    @Override
    public Flowable<LPMediaModel> getObservableOfMediaChange() {
        // Built anew on each call rather than cached, but both sources come from the cached
        // fields, so repeat calls reuse the same two source streams. Merged events are kept only
        // when the sender's user type is Teacher. throttleLast then emits just the newest item per
        // 200 ms window: a publish at 10 ms and a republish at 120 ms yield only the republish, at
        // the 200 ms mark, before the move to the main thread.
        return getObservableOfMedia().mergeWith(getObservableOfMediaRepublish())
                .filter((lpMediaModel) -> lpMediaModel.getUser().getType() == LPConstants.LPUserType.Teacher)
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void release() {
        // Only these three caches are dropped, so their getters build new streams on the next call
        // while every other getter keeps returning its existing instance. Nulling a field does not
        // cancel subscriptions already made to the old stream.
        observableOfQuickStatsUpdate = null;
        observableOfReceiveMessage = null;
        observableOfReceiveListMessage = null;
    }
}
