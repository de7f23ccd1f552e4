/*
 * Connects the feedback dialog to the live room reached through the router given in setRouter.
 * Each operation does nothing, or returns an empty string, before setRouter runs and after
 * destroy. submitFeedback builds an LPFeedbackInfo from the contact, content, course title and
 * room id. It forwards each network callback to the view, checking first that the view is still
 * attached.
 */
package com.baijiahulian.live.ui.feedback;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.utils.LPNetWorkSubscribe;

import java.util.HashMap;

public class FeedbackPresenter implements FeedbackContract.Presenter {
    protected FeedbackContract.View mView;
    protected LiveRoomRouterListener mRouterListener;
    public FeedbackPresenter(FeedbackContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void submitFeedback(final String contact, final String content) {
        // Without a router nothing is sent and the view gets no callback.
        if (mRouterListener == null) {
            return;
        }

        LPFeedbackInfo info = new LPFeedbackInfo();
        info.content = content;
        info.clazzInfo = getClazzInfo();
        info.telephone = contact;
        // The current room id is sent as a string.
        info.roomId = String.valueOf(mRouterListener.getLiveRoom().getRoomInfoData().getCurRoomId());

        mRouterListener.getLiveRoom().submitFeedback(info).subscribe(new LPNetWorkSubscribe<LPShortResult>() {
            @Override
            public void onShowLoading() {
                // Each callback checks mView because destroy may clear it while the request is in
                // flight.
                if (mView != null) {
                    mView.onShowLoading();
                }
            }

            @Override
            public void onDismissLoading() {
                if (mView != null) {
                    mView.onDismissLoading();
                }
            }

            @Override
            public void onSuccess(LPShortResult lpShortResult) {
                if (mView != null) {
                    mView.onSubmitSuccess();
                }
            }

            @Override
            public void onFailed(long code, String msg) {
                if (mView != null) {
                    mView.onSubmitFailed(code, msg);
                }
            }
        });
    }

    @Override
    public String getPhoneNumber() {
        if(mRouterListener!=null)
            return mRouterListener.getPhoneNumber();
        return "";
    }

    @Override
    public void commonClickReport(String infoType) {
        // Both the router and its live room must exist before reporting.
        if (mRouterListener != null && mRouterListener.getLiveRoom() !=null) {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("info_type", infoType);
            extras.put("live_type", "0");
            mRouterListener.getLiveRoom().commonClickReport(extras);

            // Also sends a fixed click id, passed as it stands, to the hubble manager.
            mRouterListener.getLiveRoom().getHubbleManager().onClickReport("4817861294188544");
        }
    }

    @Override
    public void showInput(LPConstants.InputType type, String content) {
        if(mRouterListener != null)
            mRouterListener.showKeyBoardInput(type,content);
    }


    @Override
    public void setRouter(BaseRouter router) {
        // The router must be a LiveRoomRouterListener, or this cast throws.
        mRouterListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void destroy() {
        // After this, every method that needs the router or the view does nothing.
        mView = null;
        mRouterListener = null;
    }

    private String getClazzInfo() {
        // Falls back to an empty string when the room param or its extra info is missing.
        if (mRouterListener != null && mRouterListener.getRoomParam() != null && mRouterListener.getRoomParam().lPExtraInfo != null) {
            return mRouterListener.getRoomParam().lPExtraInfo.courseTitle;
        }

        return "";
    }
}
