/*
 * Presenter behind the chat panel: it holds a ChatVM, exposes its messages by index, and turns
 * three ChatVM streams into view callbacks on the Android main thread. A single new message
 * triggers notifyItemInserted at the last index. A whole-list change triggers notifyDataChanged
 * and a quick-stats reset, and each quick-stats update is forwarded as it arrives. It also posts a
 * knowledge-point request and hands the parsed model to the view. disConnect and destroy both
 * dispose the three subscriptions and drop the ChatVM; destroy also drops the view, after which
 * every callback does nothing.
 */
package com.zenberix.playback.ui.component.chat;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.playback.UrlConstants;
import com.zenberix.playback.model.KnowLedgeModel;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public class ChatComponentPresenter implements ChatComponentContract.Presenter {

    private ChatComponentContract.View view;

    private ChatVM chatVM;

    private Disposable subscriptionOfMessageChange;
    private Disposable subscriptionOfQuickStats;
    private Disposable subscriptionOfSeekMessageChange;

    private boolean isSeeTeacher = false;

    /**
     * Registers itself on the view during construction, so the creator need not keep a reference.
     */
    ChatComponentPresenter(ChatComponentContract.View view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void destroy() {
        this.view = null;
        LPRxUtils.dispose(subscriptionOfMessageChange);
        LPRxUtils.dispose(subscriptionOfQuickStats);
        LPRxUtils.dispose(subscriptionOfSeekMessageChange);
        this.chatVM = null;
    }

    @Override
    public void load(final ChatVM chatVM) {
        // A null ChatVM is stored as well, which makes getCount return 0 and getMessage return
        // null.
        this.chatVM = chatVM;
        if (chatVM != null) {
            subscriptionOfMessageChange = chatVM.getObservableOfNotifyDataChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new LPErrorPrintSubscriber<IPBMsgModel>() {
                        @Override
                        public void call(IPBMsgModel chatObject) {
                            if (view != null) {
                                // Uses the count at delivery time: with 10 messages the view
                                // scrolls to index 9, and with none it still gets 0.
                                view.notifyItemInserted(Math.max(getCount() - 1, 0));
                            }
                        }
                    });
            subscriptionOfSeekMessageChange = chatVM.getObservableOfNotifyListDataChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new LPErrorPrintSubscriber<List<IPBMsgModel>>() {
                        @Override
                        public void call(List<IPBMsgModel> chatObject) {
                            if (view != null) {
                                view.notifyDataChanged();
                                // A whole-list change also clears any quick stats shown.
                                view.setQuickStats(null);
                            }
                        }
                    });

            subscriptionOfQuickStats = chatVM.getObservableOfQuickStatsUpdate()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new LPBackPressureBufferedSubscriber<PBQuickStatsUpdateModel>() {
                        @Override
                        public void call(PBQuickStatsUpdateModel pbQuickStatsUpdateModel) {
                            if (view != null) {
                                view.setQuickStats(pbQuickStatsUpdateModel);
                            }
                        }
                    });
        }
    }

    @Override
    public IPBMsgModel getMessage(int position) {
        if (chatVM == null) {
            return null;
        }
        return chatVM.getMessage(position);
    }

    @Override
    public void showOnlyTeacherMsg(boolean isSeeTeacher) {
        this.isSeeTeacher = isSeeTeacher;
    }

    @Override
    public void disConnect() {
        LPRxUtils.dispose(subscriptionOfMessageChange);
        LPRxUtils.dispose(subscriptionOfQuickStats);
        LPRxUtils.dispose(subscriptionOfSeekMessageChange);
        this.chatVM = null;
    }

    @Override
    public int getCount() {
        return chatVM == null ? 0 : chatVM.getMessageCount();
    }

    @Override
    public boolean getIsSeeTeacher() {
        return isSeeTeacher;
    }

    @Override
    public void setScrolling(boolean scrolling) {
        if (chatVM != null) {
            chatVM.setScrolling(scrolling);
        }
    }

    @Override
    public void getKnowLedgeList(String mRoomId, String misToken, String mSessionId) {
        // The three values go out as one JSON object body. The base URL comes from KNOWLEDGE_URL,
        // indexed by the player environment's type.
        HashMap<String, String> param = new HashMap<>();
        param.put("roomNumber", mRoomId);
        param.put("sessionId", mSessionId);
        param.put("misToken", misToken);
        OkCore
                .<KnowLedgeModel>post(UrlConstants.KNOWLEDGE_URL[PlayerConstants.PLAYER_ENV.getType()] + "/coursewareManage/mis/playbackManagement/listPlaybackPoint")
                .upRequestBody(OkRequestBody.createWithJson(LPJsonUtils.toString(param)))
                .converter(new JsonConvert<>(KnowLedgeModel.class))
                .execute(new OkResSubscribe<KnowLedgeModel>() {
                    @Override
                    protected void onSuccess(KnowLedgeModel data) {
                        if (view != null) {
                            view.setKnowLedgeModel(data);
                        }
                    }

                    // Failures are dropped, so the view hears only about successful responses, and
                    // only while it is still attached.
                    @Override
                    protected void onFailed(long code, String error) {

                    }
                });
    }
}
