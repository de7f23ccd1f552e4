/*
 * Connects the chat panel to the room's chat view model. subscribe relays the view model's change,
 * insert, delete and quick-stats streams and the two forbid streams to the view on the main
 * thread, then pushes the current state once. Message lists are read from the view model's pool on
 * each call. Text is sent directly unless the user is forbidden. Picked images go through a queue
 * that uploads one at a time: each successful upload is sent as an image message and the next one
 * starts, while a failure leaves the image at the head until another sendPicture restarts the
 * queue.
 */
package com.baijiahulian.live.ui.chat;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Feeds the chat panel from the room's chat view model and sends what the student picks.
 */
public class ChatPresenter implements ChatContract.Presenter {

    private ChatContract.View view;
    private LiveRoomRouterListener routerListener;
    /**
     * Holds every stream subscription made in subscribe, so unSubscribe and destroy can drop them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** Images are uploaded and sent one after another, in the order they were picked. */
    private final LinkedBlockingQueue<UploadingImageModel> imageMessageUploadingQueue = new LinkedBlockingQueue<>();
    /**
     * True while an upload is in flight; sendPicture starts the queue only when this is false,
     * which keeps uploads one at a time.
     */
    private boolean imageUploading;

    public ChatPresenter(ChatContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        routerListener = (LiveRoomRouterListener) router;
    }

    /**
     * Null when setRouter was never called or destroy has run; every caller checks the result
     * before using it.
     */
    private LiveRoom getLiveRoom() {
        return routerListener == null ? null : routerListener.getLiveRoom();
    }

    @Override
    public void subscribe() {
        LiveRoom liveRoom = getLiveRoom();
        if (liveRoom == null || view == null) {
            return;
        }
        // Clearing first keeps a second subscribe call from stacking duplicate listeners that
        // would notify the view twice for each event.
        disposables.clear();
        disposables.add(liveRoom.getChatVM().getObservableOfNotifyDataChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> view.notifyDataChanged(), Throwable::printStackTrace));
        disposables.add(liveRoom.getChatVM().getObservableOfReceiveMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> view.notifyItemInserted(getMessageList().size() - 1), Throwable::printStackTrace));
        disposables.add(liveRoom.getChatVM().getObservableOfDeleteMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> view.notifyDeleteMessage(index), Throwable::printStackTrace));
        disposables.add(liveRoom.getChatVM().getObservableOfDeleteMessageTrigger()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> view.notifyDeleteMessageTrigger(index), Throwable::printStackTrace));
        disposables.add(liveRoom.getChatVM().getObservableOfQuickStatsUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> view.quickStatsUpdate(model), Throwable::printStackTrace));
        // Either forbid stream only triggers a re-read: both flags are recomputed from the room,
        // and the emitted value is ignored.
        disposables.add(liveRoom.getObservableOfForbidAllChatStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isOn -> view.showChatForbid(isAllForbidden(), isForbiddenByTeacher()), Throwable::printStackTrace));
        disposables.add(liveRoom.getObservableOfForbidByTeacher()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isOn -> view.showChatForbid(isAllForbidden(), isForbiddenByTeacher()), Throwable::printStackTrace));
        // Pushes the current list and forbid state once, without waiting for a stream to emit,
        // then calls sendClazzRoomTip.
        view.notifyDataChanged();
        view.showChatForbid(isAllForbidden(), isForbiddenByTeacher());
        view.sendClazzRoomTip();
    }

    @Override
    public void unSubscribe() {
        disposables.clear();
    }

    @Override
    public void destroy() {
        // Clearing here as well as in unSubscribe means destroy alone stops every callback before
        // the view is dropped.
        disposables.clear();
        view = null;
        routerListener = null;
    }

    @Override
    public List<IMessageModel> getMessageList() {
        LiveRoom liveRoom = getLiveRoom();
        // Without a room an empty list is returned, so callers can iterate or take its size
        // without a null check.
        return liveRoom == null ? new ArrayList<>() : liveRoom.getChatVM().getMessagePool();
    }

    @Override
    public List<IMessageModel> getFilterMessageList() {
        // Builds a new list on each call and skips messages with no sender. Example: a pool of
        // student, teacher and assistant messages gives a list of the last two, so positions here
        // differ from getMessageList.
        List<IMessageModel> result = new ArrayList<>();
        for (IMessageModel message : getMessageList()) {
            if (message.getFrom() != null && (message.getFrom().getType() == LPConstants.LPUserType.Teacher
                    || message.getFrom().getType() == LPConstants.LPUserType.Assistant)) {
                result.add(message);
            }
        }
        return result;
    }

    @Override
    public List<IMessageModel> getMessagePool() {
        return getMessageList();
    }

    @Override
    public IUserModel getCurrentUser() {
        LiveRoom liveRoom = getLiveRoom();
        return liveRoom == null ? null : liveRoom.getCurrentUser();
    }

    @Override
    public LiveSDKWithUI.LPClientType getClientType() {
        // Gsx is the fallback client type when no router is set.
        return routerListener == null ? LiveSDKWithUI.LPClientType.Gsx : routerListener.getClientType();
    }

    @Override
    public LiveSDKWithUI.LPRoomParam getRoomParam() {
        return routerListener == null ? null : routerListener.getRoomParam();
    }

    @Override
    public String getSubRoomNumber() {
        LiveRoom liveRoom = getLiveRoom();
        return liveRoom == null ? "" : String.valueOf(liveRoom.getRoomInfoData().getCurRoomId());
    }

    @Override
    public boolean isParentRoom() {
        return routerListener != null && routerListener.isParentRoom();
    }

    @Override
    public boolean isAllForbidden() {
        // The router is dereferenced only after getLiveRoom returned a room, which requires a
        // router to be set.
        LiveRoom liveRoom = getLiveRoom();
        // Teachers and assistants are never forbidden.
        return liveRoom != null && !routerListener.isTeacherOrAssistant() && liveRoom.getForbidStatus();
    }

    @Override
    public boolean isForbiddenByTeacher() {
        LiveRoom liveRoom = getLiveRoom();
        // Same rule as isAllForbidden, but it reads getSelfForbidStatus instead of
        // getForbidStatus.
        return liveRoom != null && !routerListener.isTeacherOrAssistant() && liveRoom.getSelfForbidStatus();
    }

    @Override
    public void isClearScreen() {
        if (routerListener != null) {
            routerListener.isClearScreen();
        }
    }

    @Override
    public void showMessageInput() {
        if (routerListener != null) {
            routerListener.navigateToMessageInput();
        }
    }

    @Override
    public void showBigPic(int position, boolean isFilter) {
        // isFilter must match the list the view is showing, because position indexes that list;
        // out-of-range positions are ignored.
        List<IMessageModel> list = isFilter ? getFilterMessageList() : getMessageList();
        if (routerListener != null && position >= 0 && position < list.size()) {
            routerListener.showBigChatPic(list.get(position).getUrl());
        }
    }

    @Override
    public void quickReplyOption(boolean isOn) {
        if (routerListener != null) {
            routerListener.quickReplyOption(isOn);
        }
    }

    @Override
    public void getQuickSendMsgs() {
        if (view == null) {
            return;
        }
        // No router, or null or empty shortcut replies, are all reported as a failure.
        String[] replies = routerListener == null ? null : routerListener.getShortcutReply();
        if (replies == null || replies.length == 0) {
            view.onQuickSendFailed();
        } else {
            // Copied into an ArrayList, which, unlike the fixed-size Arrays.asList view, can be
            // resized by whoever receives it.
            view.onQuickSendSuss(new ArrayList<>(Arrays.asList(replies)));
        }
    }

    @Override
    public void sendMsg(String msg) {
        LiveRoom liveRoom = getLiveRoom();
        // A forbidden user's message is dropped with no callback to the view; teachers and
        // assistants pass because both checks return false for them.
        if (liveRoom == null || isAllForbidden() || isForbiddenByTeacher()) {
            return;
        }
        liveRoom.getChatVM().sendMessage(msg);
        if (view != null) {
            view.quickSendSuccess();
        }
    }

    /**
     * Uploads a picked image and sends it as an image message once the upload answers.
     */
    public void sendPicture(String imagePath) {
        LiveRoom liveRoom = getLiveRoom();
        if (liveRoom == null) {
            return;
        }
        // The image is queued even during an upload; it waits behind the current one and is sent
        // after it, in pick order.
        imageMessageUploadingQueue.offer(new UploadingImageModel(imagePath, liveRoom.getCurrentUser()));
        if (!imageUploading) {
            continueUploadQueue();
        }
    }

    private void continueUploadQueue() {
        // peek, not poll: the head is removed only in onResponse, after its image message has been
        // sent.
        UploadingImageModel uploadingModel = imageMessageUploadingQueue.peek();
        LiveRoom liveRoom = getLiveRoom();
        if (uploadingModel == null || liveRoom == null) {
            return;
        }
        long classId = liveRoom.getRoomInfoData().getCurRoomId();
        // Set before the call so that a sendPicture arriving in the meantime only queues its
        // image.
        imageUploading = true;
        liveRoom.getChatVM().uploadImageWithProgress(uploadingModel.url, classId, this, new BJProgressCallback() {
            @Override
            public void onProgress(long bytesRead, long contentLength) {
            }

            @Override
            public void onFailure(HttpException e) {
                // The failed image stays at the head and is uploaded again with the next one.
                uploadingModel.status = 1;
                // Clearing the flag without polling stops the chain; nothing retries until
                // sendPicture is called again.
                imageUploading = false;
                if (routerListener != null) {
                    routerListener.showMessage("图片发送失败");
                }
            }

            @Override
            public void onResponse(BJResponse response) {
                try {
                    // The answer is the short result {code, msg, data}; data describes the uploaded
                    // image (url, width, height).
                    JsonObject data = JsonParser.parseString(response.getResponseString()).getAsJsonObject()
                            .getAsJsonObject("data");
                    // The room is fetched again because destroy may have run while the upload was
                    // in flight; the queue still advances in that case.
                    LiveRoom room = getLiveRoom();
                    if (room != null) {
                        room.getChatVM().sendImageMessage(data.get("url").getAsString(),
                                data.get("width").getAsInt(), data.get("height").getAsInt());
                    }
                    // The head is removed only now, and then the next queued image starts; an
                    // empty queue ends the chain at the peek check.
                    imageMessageUploadingQueue.poll();
                    imageUploading = false;
                    continueUploadQueue();
                } catch (Exception e) {
                    // A malformed answer or a missing data field is handled like a failed upload,
                    // and the image stays at the head.
                    uploadingModel.status = 1;
                    imageUploading = false;
                    if (routerListener != null) {
                        routerListener.showMessage("图片发送失败");
                    }
                    e.printStackTrace();
                }
            }
        });
    }
}
