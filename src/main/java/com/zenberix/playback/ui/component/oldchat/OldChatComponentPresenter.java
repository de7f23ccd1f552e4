/*
 * Connects a ChatVM's message streams to an old-style chat view. load stores the ChatVM and
 * subscribes to two of its observables on the Android main thread. A single-message emission asks
 * the view to refresh the last position, and a list emission asks for a full refresh. getMessage
 * and getCount read through the stored ChatVM. disConnect drops both subscriptions and the ChatVM
 * but keeps the view, while destroy does the same and also clears the view.
 */
package com.zenberix.playback.ui.component.oldchat;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class OldChatComponentPresenter implements OldChatContract.Presenter {
    private OldChatContract.View view;
    private ChatVM chatVM;
    private Disposable subscriptionOfMessageChange;
    private Disposable subscriptionOfSeekMessageChange;

    /**
     * Registers itself with the view straight away, so the view holds its presenter before load
     * can be called; a null view is accepted and simply not told.
     */
    OldChatComponentPresenter(OldChatContract.View view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void destroy() {
        this.view = null;
        LPRxUtils.dispose(subscriptionOfMessageChange);
        LPRxUtils.dispose(subscriptionOfSeekMessageChange);
        chatVM = null;
    }

    @Override
    public void load(ChatVM chatVM) {
        this.chatVM = chatVM;
        if (chatVM != null) {
            subscriptionOfMessageChange = chatVM.getObservableOfNotifyDataChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new LPErrorPrintSubscriber<IPBMsgModel>() {
                        @Override
                        public void call(IPBMsgModel iviewMsgDO) {
                            // view is cleared by destroy, so this check keeps a handler that runs
                            // afterwards from touching it.
                            if (view != null) {
                                // The position is the count minus one: if the ChatVM now holds 5
                                // messages, position 4 is refreshed; with 0 messages this passes
                                // -1.
                                view.notifyDataChanged(getCount() - 1);
                            }
                        }
                    });
            subscriptionOfSeekMessageChange = chatVM.getObservableOfNotifyListDataChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new LPErrorPrintSubscriber<List<IPBMsgModel>>() {
                        @Override
                        public void call(List<IPBMsgModel> iviewMsgDOS) {
                            if (view != null) {
                                view.notifyDataChanged();
                            }
                        }
                    });
        }
    }

    @Override
    public void disConnect() {
        LPRxUtils.dispose(subscriptionOfMessageChange);
        LPRxUtils.dispose(subscriptionOfSeekMessageChange);
        chatVM = null;
    }

    @Override
    public IPBMsgModel getMessage(int index) {
        // Dereferences chatVM directly, so this is only callable between a load with a non-null
        // ChatVM and the next disConnect or destroy.
        return chatVM.getMessage(index);
    }

    @Override
    public int getCount() {
        // Returns 0 when nothing is loaded, so the view sees an empty list before load and after
        // disConnect or destroy.
        return chatVM == null ? 0 : chatVM.getMessageCount();
    }
}
