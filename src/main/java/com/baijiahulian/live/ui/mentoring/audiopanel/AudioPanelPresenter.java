/*
 * Keeps the ordered list of student rows for the audio panel and tells the view each position it
 * inserts, changes or removes. setRouter must run before subscribe, because every stream and
 * initViewData come from the router's live room. subscribe first seeds rows from the current speak
 * queue, then listens on the main thread to media events, users joining and leaving, the online
 * user list and brush permission updates. The adapter reads the same list through
 * getAudioSpeakerCount and getAudioSpeaker, so list edits and view notifications share one thread
 * and one order. unSubscribe ends every stream.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AudioPanelPresenter implements AudioPanelContract.Presenter {
    /**
     * Row order is display order. Rows are looked up by userId, and where new rows may be added,
     * also by user number.
     */
    private List<AudioSpeakerItem> audioSpeakerItems;
    AudioPanelContract.View view;
    MentoringActivity routerListener;
    private Disposable disposableOfMediaNewAndChange,
            disposableOfActiveUser, disposableOfUserOut, disposableOfUserIn, disposableOfBrushAuthInfo, disposableOfUserMore;
    /**
     * Set once the first non-empty online user list has been applied; later lists are then
     * ignored.
     */
    private boolean isFirstOnlineUser = false;

    public AudioPanelPresenter(AudioPanelFragment view) {
        this.view = view;
        this.audioSpeakerItems = new ArrayList<>();
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The cast means the router must be a MentoringActivity, whose live room backs every
        // stream used here.
        this.routerListener = (MentoringActivity) router;
    }

    @Override
    public void subscribe() {
        initViewData();
        // Merges new, changed and closed media of students only. Each event starts audio when it
        // is on, updates or appends the user's row, then redraws that row. A user without a row
        // therefore gets an insert from findOrCreateSpeakItem, followed by a change at the same
        // index.
        disposableOfMediaNewAndChange = routerListener.getLiveRoom().getSpeakQueueVM()
                .getObservableOfMediaNew()
                .mergeWith(routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaChange())
                .mergeWith(routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaClose())
                .filter(imodel -> imodel.getUser().getType() == LPConstants.LPUserType.Student)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(iMediaModel ->
                        tryPlayAudio(iMediaModel))
                .map(iMediaModel ->
                        findOrCreateSpeakItem(iMediaModel))
                .subscribe(audioSpeakerItem ->
                        view.notifySpeakerChange(audioSpeakerItems.indexOf(audioSpeakerItem)));

        disposableOfUserOut = routerListener.getLiveRoom().getOnlineUserVM().getObservableOfUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> {
                    // Finds the first row with the leaving user's id. Users without a row are
                    // ignored.
                    AudioSpeakerItem dstItem = null;
                    for (AudioSpeakerItem item : audioSpeakerItems) {
                        if (item.userId.equals(userId)) {
                            dstItem = item;
                            break;
                        }
                    }
                    if (dstItem != null) {
                        // The removed position is read while the item is still in the list; the
                        // count label is refreshed afterwards.
                        view.notifySpeakerRemove(audioSpeakerItems.indexOf(dstItem));
                        audioSpeakerItems.remove(dstItem);
                        view.notifyUserCountChange(audioSpeakerItems.size());
                    }
                });

        disposableOfActiveUser = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfActiveUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iMediaModels -> {
                    // A new active user set reloads rows from the speak queue. It also requests
                    // brush permissions for the current room and user, and the reply arrives on
                    // the brush stream below.
                    initViewData();
                    if (routerListener != null && routerListener.getLiveRoom() != null) {
                        routerListener.getLiveRoom().getBrushVM().requestBrushAuthInfo(String.valueOf(routerListener.getLiveRoom().getRoomInfoData().getCurRoomId()), routerListener.getLiveRoom().getCurrentUser().getUserId());
                    }
                });

        disposableOfUserIn = routerListener.getLiveRoom().getOnlineUserVM()
                .getObservableOfUserIn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IUserInModel>() {
                    @Override
                    public void call(IUserInModel iUserInModel) {
                        // Only students get rows. Walking backwards lets rows be removed by index
                        // without skipping the next one, so every existing row with the same
                        // number or userId is dropped before a fresh row is appended. For example,
                        // with rows [A, B, A2] where A2 shares A's number, a join by A removes
                        // index 2 and then index 0, leaving [B], and then appends A at index 1.
                        if (iUserInModel.getUser().getType() == LPConstants.LPUserType.Student) {
                            for (int i = audioSpeakerItems.size() - 1; i >= 0; i--) {
                                if ((iUserInModel.getUser().getNumber() != null && iUserInModel.getUser().getNumber().equals(audioSpeakerItems.get(i).userNumber)) ||
                                        (iUserInModel.getUser().getUserId() != null && iUserInModel.getUser().getUserId().equals(audioSpeakerItems.get(i).userId))) {
                                    view.notifySpeakerRemove(i);
                                    audioSpeakerItems.remove(i);
                                }
                            }
                            AudioSpeakerItem audioSpeakerItem = new AudioSpeakerItem();
                            audioSpeakerItem.name = iUserInModel.getUser().getName();
                            audioSpeakerItem.avatar = iUserInModel.getUser().getAvatar();
                            audioSpeakerItem.userId = iUserInModel.getUser().getUserId();
                            audioSpeakerItem.userNumber = iUserInModel.getUser().getNumber();
                            audioSpeakerItems.add(audioSpeakerItem);
                            view.notifySpeakerAdd(audioSpeakerItems.indexOf(audioSpeakerItem));
                            view.notifyUserCountChange(audioSpeakerItems.size());
                        }
                    }
                });

        disposableOfUserMore = routerListener.getLiveRoom().getOnlineUserVM().getObservableOfOnlineUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<IUserModel>>() {
                    @Override
                    public void call(List<IUserModel> iUserModels) {
                        if (iUserModels != null && iUserModels.size() > 0) {
                            // Only the first non-empty list is applied, once per presenter. Each
                            // student in it is appended unless it is the current user (checked by
                            // number and by userId) or already has a row. Without a router or live
                            // room, the current-user check is skipped. getNumber and getUserId are
                            // called on each student, so both must be non-null. For students
                            // [self, X, Y] where Y already has a row, only X is appended.
                            if (!isFirstOnlineUser) {
                                isFirstOnlineUser = true;
                                for (int i = 0; i < iUserModels.size(); i++) {
                                    if (iUserModels.get(i).getType() == LPConstants.LPUserType.Student &&
                                            (routerListener == null || routerListener.getLiveRoom() == null ||
                                                    (!iUserModels.get(i).getNumber().equals(routerListener.getLiveRoom().getCurrentUser().getNumber())
                                                            && !iUserModels.get(i).getUserId().equals(routerListener.getLiveRoom().getCurrentUser().getUserId())))) {
                                        boolean isRepeat = false;
                                        for (int j = 0; j < audioSpeakerItems.size(); j++) {
                                            if (iUserModels.get(i).getNumber().equals(audioSpeakerItems.get(j).userNumber) ||
                                                    iUserModels.get(i).getUserId().equals(audioSpeakerItems.get(j).userId)) {
                                                isRepeat = true;
                                                continue;
                                            }
                                        }
                                        if (!isRepeat) {
                                            AudioSpeakerItem item = new AudioSpeakerItem();
                                            item.name = iUserModels.get(i).getName();
                                            item.avatar = iUserModels.get(i).getAvatar();
                                            item.userId = iUserModels.get(i).getUserId();
                                            item.userNumber = iUserModels.get(i).getNumber();
                                            audioSpeakerItems.add(item);
                                            view.notifyUserCountChange(audioSpeakerItems.size());
                                            view.notifySpeakerAdd(audioSpeakerItems.indexOf(item));
                                        }
                                    }
                                }
                                // Refreshes the label even when nothing was added, so it matches
                                // rows seeded earlier.
                                view.notifyUserCountChange(audioSpeakerItems.size());
                            }
                        }
                    }
                });

        // Brush permission replies and draw board events share this handler. Each carries an order
        // list of userIds whose rows get the pen mark.
        disposableOfBrushAuthInfo = routerListener.getLiveRoom().getBrushVM()
                .getObservableOfBrushAuthInfo()
                .mergeWith(routerListener.getLiveRoom().getBrushVM()
                        .getObservableOfDrawBoard())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
                    @Override
                    public void call(LPResRoomBrushAuthInfo autoAnswerObj) {
                        // Every row's draw board flag ends up false and every row is redrawn, so
                        // rows missing from the new order lose the pen mark. A null order leaves
                        // all rows cleared.
                        for (int i = 0; i < audioSpeakerItems.size(); i++) {
                            audioSpeakerItems.get(i).isOpenDrawBoard = true;
                            audioSpeakerItems.get(i).isOpenDrawBoard = false;
                            view.notifySpeakerChange(i);
                        }
                        if (autoAnswerObj.order == null) {
                            return;
                        }
                        // Each userId in order marks every matching row. With order [b] and rows
                        // [a, b], row 1 becomes true and is redrawn a second time, while row 0
                        // stays false.
                        for (int i = 0; i < autoAnswerObj.order.size(); i++) {
                            for (int j = 0; j < audioSpeakerItems.size(); j++) {
                                if (audioSpeakerItems.get(j).userId.equals(autoAnswerObj.order.get(i))) {
                                    audioSpeakerItems.get(j).isOpenDrawBoard = true;
                                    view.notifySpeakerChange(j);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Starts playback of the user's audio only when the media reports audio on.
     */
    private void tryPlayAudio(IMediaModel mediaModel) {
        if (mediaModel.isAudioOn()) {
            routerListener.getLiveRoom().getPlayer().playAudio(mediaModel.getUser().getUserId());
        }
    }

    /**
     * Matches a row by userId or, when the media user has a number, by number; the first match
     * wins. With no match, a blank row is appended, inserted into the view at the last index, and
     * the count is refreshed. All fields, including isAudioOn, are then copied from the media
     * user. The media user's userId must be non-null, because equals is called on it.
     */
    private AudioSpeakerItem findOrCreateSpeakItem(IMediaModel speakStatus) {
        AudioSpeakerItem dstItem = null;
        for (AudioSpeakerItem item : audioSpeakerItems) {
            if (speakStatus.getUser().getUserId().equals(item.userId) ||
                    (speakStatus.getUser().getNumber() != null && speakStatus.getUser().getNumber().equals(item.userNumber))) {
                dstItem = item;
                break;
            }
        }
        if (null == dstItem) {
            dstItem = new AudioSpeakerItem();
            audioSpeakerItems.add(dstItem);
            view.notifySpeakerAdd(audioSpeakerItems.indexOf(dstItem));
            view.notifyUserCountChange(audioSpeakerItems.size());
        }
        dstItem.name = speakStatus.getUser().getName();
        dstItem.userNumber = speakStatus.getUser().getNumber();
        dstItem.avatar = speakStatus.getUser().getAvatar();
        dstItem.userId = speakStatus.getUser().getUserId();
        dstItem.isAudioOn = speakStatus.isAudioOn();
        return dstItem;
    }

    private void initViewData() {
        // Replays the whole current speak queue through the same path as media events. Rows that
        // already exist are updated in place, so repeated calls do not duplicate users matched by
        // id or number.
        List<IMediaModel> list = routerListener.getLiveRoom().getSpeakQueueVM().getSpeakQueueList();
        for (IMediaModel mediaModel : list) {
            if (mediaModel.getUser().getType() == LPConstants.LPUserType.Student) {
                tryPlayAudio(mediaModel);
                view.notifySpeakerChange(audioSpeakerItems.indexOf(findOrCreateSpeakItem(mediaModel)));
            }
        }
    }

    @Override
    public void unSubscribe() {
        // Disposes the six subscriptions made in subscribe. The row list and isFirstOnlineUser are
        // kept.
        RxUtils.unSubscribe(disposableOfMediaNewAndChange);
        RxUtils.unSubscribe(disposableOfActiveUser);
        RxUtils.unSubscribe(disposableOfUserOut);
        RxUtils.unSubscribe(disposableOfUserIn);
        RxUtils.unSubscribe(disposableOfBrushAuthInfo);
        RxUtils.unSubscribe(disposableOfUserMore);
    }

    @Override
    public int getAudioSpeakerCount() {
        return audioSpeakerItems.size();
    }

    @Override
    public AudioSpeakerItem getAudioSpeaker(int position) {
        // Throws IndexOutOfBoundsException outside the list; the adapter asks only for positions
        // below getAudioSpeakerCount.
        return audioSpeakerItems.get(position);
    }

    @Override
    public Flowable<Integer> getFlowableOfUserVolumeChange(String userId) {
        // Passes through the player's per-user volume stream, which the adapter subscribes to for
        // each audio-on row it binds.
        return routerListener.getLiveRoom().getPlayer().getObservableOfVolumeChange(userId);
    }

    @Override
    public void setSpeakersStage(boolean ison, String userId) {
        // Sets the stage flag on every row with this userId and redraws it. Once destroy has
        // cleared the view, calls change nothing.
        if (audioSpeakerItems == null || userId == null) {
            return;
        }
        for (AudioSpeakerItem item : audioSpeakerItems) {
            if (userId.equals(item.userId)) {
                if (view != null) {
                    item.isStageOn = ison;
                    view.notifySpeakerChange(audioSpeakerItems.indexOf(item));
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Only the view reference is dropped; the streams are ended separately by unSubscribe.
        view = null;
    }

    /**
     * Returns the name of the first row with this userId, or the id itself when no row matches. A
     * matching row's name may still be null.
     */
    public String getUserName(String userid) {
        if (audioSpeakerItems == null) {
            return userid;
        }
        for (int i = 0; i < audioSpeakerItems.size(); i++) {
            if (audioSpeakerItems.get(i).userId.equals(userid)) {
                return audioSpeakerItems.get(i).name;
            }
        }
        return userid;
    }
}
