/*
 * Checks and sends the input dialog's text and images. Each send reads the room's forbid state
 * when it is called, so nothing is subscribed. A forbidden student gets showForbidden. Otherwise
 * text goes to the chat view model and images go to the router, and the view is told of success.
 */
package com.baijiahulian.live.ui.chat;

import android.text.TextUtils;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LiveRoom;

/**
 * Sends what is typed, picked or chosen in the message input dialog to the room chat.
 */
public class MessageSendPresenter implements MessageSendContract.Presenter {

    private MessageSendContract.View view;
    private LiveRoomRouterListener routerListener;

    public MessageSendPresenter(MessageSendContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        routerListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void destroy() {
        view = null;
        routerListener = null;
    }

    /**
     * Needs a non-null router and room, and both callers check them first. Teachers and assistants
     * are never forbidden; anyone else is when either forbid status is set.
     */
    private boolean isForbidden(LiveRoom liveRoom) {
        return !routerListener.isTeacherOrAssistant() && (liveRoom.getForbidStatus() || liveRoom.getSelfForbidStatus());
    }

    @Override
    public void sendMessage(String message) {
        // message must not be null, since trim is called on it. Blank input such as "   " is
        // ignored with no callback, and a non-blank message is sent untrimmed.
        if (routerListener == null || routerListener.getLiveRoom() == null || TextUtils.isEmpty(message.trim())) {
            return;
        }
        LiveRoom liveRoom = routerListener.getLiveRoom();
        if (isForbidden(liveRoom)) {
            if (view != null) {
                view.showForbidden();
            }
            return;
        }
        liveRoom.getChatVM().sendMessage(message);
        if (view != null) {
            view.showMessageSuccess();
        }
    }

    @Override
    public void sendPicture(String path) {
        if (routerListener == null || routerListener.getLiveRoom() == null || TextUtils.isEmpty(path)) {
            return;
        }
        if (isForbidden(routerListener.getLiveRoom())) {
            if (view != null) {
                view.showForbidden();
            }
            return;
        }
        routerListener.sendImageMessage(path);
        if (view != null) {
            view.showMessageSuccess();
        }
    }
}
