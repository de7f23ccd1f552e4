/*
 * Builds and posts the feedback form for the dialog, and routes keyboard and statistics requests.
 * Every action method does nothing until setRouter has supplied an IComponent. destroy drops both
 * the view and the router, so later calls become no-ops and late network callbacks skip the view.
 * submitFeedback merges the caller's fields with room details from the view's status getter and
 * device info. It posts them as JSON to the feedback host for the current player environment, then
 * reports the result back to the view.
 */
package com.zenberix.playback.feedback;

import android.content.Context;
import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.request.PostRequest;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.util.DeviceUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.HashMap;
import java.util.Objects;

public class FeedbackPresenter implements FeedbackContract.Presenter {
    public FeedbackContract.View mView;
    /**
     * Set only through setRouter and cleared in destroy; a null value gates submitFeedback,
     * commonClick and showKeyboardInput.
     */
    private IComponent mRouterListener;
    private Context mContext;

    public FeedbackPresenter(FeedbackContract.View view, Context context) {
        this.mView = view;
        this.mContext = context;
    }

    @Override
    public String getPhoneNumber() {
        // Always empty, so the dialog's phone field starts blank.
        return "";
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void submitFeedback(String telephone, String userNumber, String content, String appVersion) {
        if (mRouterListener == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // requireNonNull throws a NullPointerException when the custom info is null, before any
        // request is built.
        map.put("partnerId", String.valueOf(Objects.requireNonNull(mView.getStatusGetter().getCustomInfo()).partnerId));
        map.put("content", content);
        map.put("telephone", telephone);
        map.put("roomId", mView.getStatusGetter().getCustomInfo().entityNumber);
        map.put("classInfo", mView.getStatusGetter() != null ? mView.getStatusGetter().getCustomInfo().title : "");
        // With brand "B", model "M" and version "13" this becomes "B M android13".
        map.put("deviceVersion", DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel() + " " + "android" + DeviceUtil.getSystemVersion());
        map.put("clientType", "4");
        map.put("type", "2");
        map.put("userNumber", userNumber);
        map.put("appVersion", appVersion);

        // HOST_FEED is indexed by the player environment type to pick the host, and
        // "/feedback/submit" is appended.
        PostRequest request = OkCore.post(PBConstants.HOST_FEED[PlayerConstants.PLAYER_ENV.getType()] + "/feedback/submit");
        ((PostRequest) ((PostRequest) request.upJson(LPJsonUtils.toString(map)))
                .converter(new JsonConvert<>(String.class)))
                .execute(new OkResSubscribe<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The view is null after destroy, so a response that arrives late is
                        // dropped.
                        if (FeedbackPresenter.this.mView != null) {
                            mView.onSubmitSuccess();
                        }
                    }

                    @Override
                    public void onFailed(long code, String msg) {
                        if (FeedbackPresenter.this.mView != null) {
                            mView.onSubmitFailed(code, msg);
                        }
                    }
                });
    }


    @Override
    public void commonClick(String infoType) {
        if (mRouterListener != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("info_type", infoType);
            params.put("live_type", "1");
            PBActionStatistics.getInstance().commonClickReport(mContext, params);
        }
    }

    @Override
    public void showKeyboardInput(LPConstants.InputType type, String text) {
        if (mRouterListener != null) {
            Bundle bundle = BundlePool.obtain();
            // The input type goes under "int_arg1" and the current text under "int_arg2"; the
            // receiver of the event reads these keys.
            bundle.putSerializable("int_arg1", type);
            bundle.putString("int_arg2", text);
            mRouterListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_INPUT, bundle);
        }
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The cast throws ClassCastException if the router does not implement IComponent.
        this.mRouterListener = (IComponent) router;
    }

    @Override
    public void destroy() {
        mView = null;
        mRouterListener = null;
    }

}
