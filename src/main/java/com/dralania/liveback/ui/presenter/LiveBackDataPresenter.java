/*
 * Keeps the playlist for a playback screen, decides which item plays, and every three seconds
 * uploads the viewer's mark points when they have changed. The constructor copies the list from
 * LiveBackUiSDK and picks the start position from the default play id. setRouter must then attach
 * the listener, since every call toward the screen checks it for null. initPlayENV finds a
 * playable item from playItemPosition and asks the router to open a video player or a room.
 * startAsyncPoint polls pointHasChange, and destroy stops the timer and detaches the router so
 * late callbacks do nothing.
 */
package com.dralania.liveback.ui.presenter;

import com.dralania.liveback.ui.LiveBackAction;
import com.dralania.liveback.ui.LiveBackUiSDK;
import com.dralania.liveback.ui.activity.PBRoomRouterListener;
import com.dralania.liveback.ui.constant.PBConstants;
import com.dralania.liveback.ui.listener.HttpListener;
import com.dralania.liveback.ui.model.AsyncPointModel;
import com.dralania.liveback.ui.model.EduCloudDotModel;
import com.dralania.liveback.ui.model.LiveBackItem;
import com.dralania.liveback.ui.model.PBMarkPoint;
import com.dralania.liveback.ui.util.PlayBackInfoLoader;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.player.BJFileLog;
import com.zenberix.player.rx.PlayerErrorSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveBackDataPresenter implements PBDataPresenter {
    private PBRoomRouterListener routerListener;
    private int syncMarkPointTime = 0;
    private List<LiveBackItem> playbackItems = new ArrayList<>();
    /**
     * Index into playbackItems of the current item. The scans below move it as they search, and
     * obtainEffItem can leave it equal to the list size when circular play is off.
     */
    private int playItemPosition = 0;
    private Subscription observableOfAsyncPoint;
    /**
     * Set by changePointState and by retried upload failures, and cleared by the timer before each
     * upload.
     */
    private boolean pointHasChange = false;
    /**
     * Entity type of the item last opened by initPlayENV, and null until the first one is opened.
     */
    private PBConstants.EntityType currentEntityType;
    public static final int NO_PLAY_ITEMS = 100;
    public static final int BJPLAYER_VIEW_ERROR = 1001;
    public static final int NOT_FOUND_ITEMS = 200;
    private String defaultPlayId;

    public LiveBackDataPresenter() {
        if (LiveBackUiSDK.getVideoList().size() > 0) {
            playbackItems.addAll(LiveBackUiSDK.getVideoList());
        } else if (routerListener != null) {
            routerListener.showMessage(NO_PLAY_ITEMS);
        }
        // The default position is computed after the list is filled, because the search reads
        // playbackItems.
        defaultPlayId = LiveBackUiSDK.getDefaultPlayId();
        playItemPosition = getDefaultPlayItemPosition();
    }

    @Override
    public void setRouter(PBRoomRouterListener router) {
        routerListener = router;
    }

    @Override
    public List<LiveBackItem> getPlayBackItems() {
        return playbackItems;
    }

    @Override
    public void initPlayENV(boolean isSwitchVideo) {
        BJFileLog.start();
        if (routerListener != null) {
            // The router frees the previous player before a new one is set up.
            routerListener.releaseResource();
        }
        final LiveBackItem liveBackItem;
        if (isSwitchVideo) {
            // Switching advances one step first, and obtainEffItem then skips unplayable items
            // from there.
            playItemPosition++;
        }
        // hasCanPlay checks the whole list, so this branch is taken when any item can play, even
        // if none lies at or after the position. In that case obtainEffItem returns null unless
        // circular play wraps, and videoListComplete is reported.
        if (hasCanPlay()) {
            liveBackItem = obtainEffItem();

            if (liveBackItem != null && routerListener != null) {
                LiveBackAction.onWillPlay(liveBackItem);
                currentEntityType = liveBackItem.playParams.entityType;
                // For example, VIDEO opens the video player, PLAY_BACK opens a room as PLAY_BACK,
                // and any other type opens a room as PURE_PLAY_BACK.
                if (liveBackItem.playParams.entityType == PBConstants.EntityType.VIDEO) {
                    routerListener.initVideoPlayer(
                            liveBackItem.playParams.roomNo, liveBackItem.playParams.sign,
                            liveBackItem.playParams.userNumber, liveBackItem.playParams.timestamp,
                            liveBackItem.playParams.expiresIn, liveBackItem.playParams.isEncrypted,
                            PBConstants.EntityType.VIDEO);
                } else if (liveBackItem.playParams.entityType == PBConstants.EntityType.PLAY_BACK) {
                    routerListener.initPBRoom(liveBackItem.playParams.roomNo,
                            liveBackItem.playParams.sign, liveBackItem.playParams.userNumber,
                            liveBackItem.playParams.timestamp, liveBackItem.playParams.expiresIn,
                            liveBackItem.playParams.isEncrypted, PBConstants.EntityType.PLAY_BACK);
                } else {
                    routerListener.initPBRoom(liveBackItem.playParams.roomNo,
                            liveBackItem.playParams.sign, liveBackItem.playParams.userNumber,
                            liveBackItem.playParams.timestamp, liveBackItem.playParams.expiresIn,
                            liveBackItem.playParams.isEncrypted, PBConstants.EntityType.PURE_PLAY_BACK);
                }
            } else {
                if (routerListener != null) {
                    routerListener.videoListComplete();
                }
            }
        } else {
            if (routerListener != null) {
                routerListener.showMessage(NO_PLAY_ITEMS);
            }
        }
    }

    @Override
    public PBConstants.EntityType currentEntityType() {
        // Reports PLAY_BACK before any item has been opened.
        return currentEntityType != null ? currentEntityType : PBConstants.EntityType.PLAY_BACK;
    }

    @Override
    public void changePointState() {
        pointHasChange = true;
    }

    public void setPlayItemPosition(int pos) {
        playItemPosition = pos;
    }

    /**
     * Scans forward from playItemPosition and stops on the first item whose canPlayback flag is
     * set. For example, items [A off, B on] from position 0 skip A and return B with position 1.
     * Past the end with circular play on, the scan restarts at 0. Callers run this only after
     * hasCanPlay found a playable item, so the second pass finds one and the recursion ends.
     */
    private LiveBackItem obtainEffItem() {
        LiveBackItem liveBackItem = null;
        while (playItemPosition <= playbackItems.size() - 1) {
            if (playbackItems.get(playItemPosition).canPlayback.flag) {
                liveBackItem = playbackItems.get(playItemPosition);
                return liveBackItem;
            } else {
                playItemPosition++;
            }
        }
        // reached the end of the list: wrap around when circular play is enabled
        if (LiveBackUiSDK.isCirclePlay()) {
            playItemPosition = 0;
            liveBackItem = obtainEffItem();
        }

        return liveBackItem;
    }

    private boolean hasCanPlay() {
        if (playbackItems != null && playbackItems.size() >= 1) {
            for (LiveBackItem backItem : playbackItems) {
                if (backItem.canPlayback.flag) {
                    return true;
                }
            }
        }
        return false;
    }

    public LiveBackItem getCurrentLiveBackItem() {
        return playbackItems.get(playItemPosition);
    }


    public PBConstants.EntityType getCurrentEntityType() {
        // Unlike currentEntityType, this reads the item at the current position, so it reflects
        // setPlayItemPosition before the item is opened. It falls back to PLAY_BACK when the
        // position is out of range.
        return (playItemPosition >= 0 && playItemPosition < playbackItems.size()) ?
                playbackItems.get(playItemPosition).playParams.entityType : PBConstants.EntityType.PLAY_BACK;
    }

    public String getCurrentRoomNumber() {
        // An out-of-range position gives an empty room number.
        return (playItemPosition >= 0 && playItemPosition < playbackItems.size()) ?
                playbackItems.get(playItemPosition).playParams.roomNo : "";

    }

    public int getPlayItemPosition() {
        return playItemPosition;
    }

    /**
     * Matches defaultPlayId against each item's roomNo, scanning from the current position, and
     * stores the result in playItemPosition as well as returning it. For example, a match at index
     * 2 gives 2, and no match resets to 0. A null id returns 0 without touching the field.
     */
    public int getDefaultPlayItemPosition() {
        if (defaultPlayId != null) {
            while (playItemPosition <= playbackItems.size() - 1) {
                if (defaultPlayId.equals(playbackItems.get(playItemPosition).playParams.roomNo)) {
                    return playItemPosition;
                } else {
                    playItemPosition++;
                }
            }
            playItemPosition = 0;
            return playItemPosition;
        } else {
            return 0;
        }
    }

    public int getSelectPlayItemPosition(String selectPlayId) {
        // Same search as the default lookup, but always from index 0 and for the given id. The id
        // must not be null, because equals is called on it. A miss leaves the position at 0.
        playItemPosition = 0;
        while (playItemPosition <= playbackItems.size() - 1) {
            if (selectPlayId.equals(playbackItems.get(playItemPosition).playParams.roomNo)) {
                return playItemPosition;
            } else {
                playItemPosition++;
            }
        }
        playItemPosition = 0;
        return playItemPosition;
    }

    @Override
    public void startAsyncPoint() {
        // Ticks every three seconds, and the ticks are observed on the main thread, so flag checks
        // and router calls happen there.
        observableOfAsyncPoint = Observable.interval(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PlayerErrorSubscriber<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (pointHasChange) {
                            if (routerListener != null) {
                                // The flag is cleared before the request, so a change arriving
                                // while it runs sets the flag again and gets its own upload on a
                                // later tick.
                                pointHasChange = false;
                                // The whole current set of local mark points is sent each time,
                                // not only the changed ones.
                                final String dotLog = createDotLog(routerListener.getLocalMarkPoints());
                                final LiveBackItem liveBackItem = routerListener.getCurrentLiveBackItem();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("entityNumber", liveBackItem.playParams.roomNo);
                                params.put("userNumber", LiveBackUiSDK.getUserId());
                                // entity type 2 is sent as is, every other type as 1
                                params.put("entityType", String.valueOf(liveBackItem.playParams.entityType.getType() != 2 ? 1 : 2));
                                params.put("dotLog", dotLog);

                                PlayBackInfoLoader.getInstance().saveMarkPoint(params, new HttpListener<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean data, String requestUrl, String logId) {
                                        if (routerListener != null) {
                                            routerListener.savePointSuccess();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String msg, String logId) {
                                        // syncMarkPointTime counts failures over the presenter's
                                        // whole life and is never reset. Only the first three
                                        // failures (counts 0, 1 and 2) schedule a retry, and after
                                        // that failures are dropped. A change made while the
                                        // request ran stays pending either way.
                                        if (syncMarkPointTime++ < 3) {
                                            pointHasChange = true;
                                        }
                                        if (routerListener != null) {
                                            routerListener.savePointFail();
                                        }
                                    }
                                });
                            }

                        }

                    }
                });
    }

    @Override
    public void getEduCloudDotList() {
        // With no router attached, nothing is requested and no callback fires.
        if (routerListener != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("entityNumber", routerListener.getCurrentLiveBackItem().playParams.roomNo);
            params.put("userNumber", LiveBackUiSDK.getUserId());

            PlayBackInfoLoader.getInstance().getDotInfo(params, new HttpListener<EduCloudDotModel>() {
                @Override
                public void onSuccess(EduCloudDotModel data, String requestUrl, String logId) {
                    if (routerListener != null) {
                        routerListener.requestEduCloudDotSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String msg, String logId) {
                    if (routerListener != null) {
                        routerListener.requestEduCloudDotFailed(code, msg);
                    }
                }
            });
        }

    }

    /**
     * Turns each mark point into an upload entry. For example, a point at position 125 becomes
     * second "125" with its type copied and an empty title. An empty list still yields a
     * serialized empty list, which is uploaded as is.
     */
    private String createDotLog(List<PBMarkPoint> localMarkPoints) {
        List<AsyncPointModel> asyncPointModels = new ArrayList<>();
        AsyncPointModel asyncPointModel;
        for (PBMarkPoint pbMarkPoint : localMarkPoints) {
            asyncPointModel = new AsyncPointModel();
            asyncPointModel.second = String.valueOf(pbMarkPoint.position);
            asyncPointModel.type = pbMarkPoint.type;
            asyncPointModel.title = "";
            asyncPointModels.add(asyncPointModel);
        }
        return LPJsonUtils.toString(asyncPointModels);
    }

    @Override
    public void destroy() {
        // Unsubscribing first stops further ticks, and clearing the router makes every pending
        // HTTP callback skip its router call.
        unSubscribe();
        routerListener = null;
    }

    private void unSubscribe() {
        // The subscription is released only while still active. It is then set to null, so a
        // second destroy does nothing.
        if (observableOfAsyncPoint != null && !observableOfAsyncPoint.isUnsubscribed()) {
            observableOfAsyncPoint.unsubscribe();
            observableOfAsyncPoint = null;
        }
    }

}
