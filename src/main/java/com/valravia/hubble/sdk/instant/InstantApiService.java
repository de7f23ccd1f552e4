/*
 * Uploads batches of instant messages. request turns each message into a JSON object and sends the
 * array through RequestManager. A static callback then turns the HTTP outcome into the caller's
 * onSuccess or onFailure. Failures are also reported with the batch's idx values so the messages
 * can be traced.
 */
package com.valravia.hubble.sdk.instant;

import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.IAPIService;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

public class InstantApiService implements IAPIService<InstantMessage>{
    private static final String TAG = "InstantApiService";
    @Override
    public String getApi() {
        return UrlConstants.getInstantUrl();
    }

    @Override
    public void request(List<InstantMessage> data, final IAPICallback callback) {
        Logger.d(TAG,"开始上报数据");
        // A null or empty batch returns without sending anything and without calling the callback.
        if (data == null || data.size() <= 0) {
            return;
        }
        JSONArray array = new JSONArray();
        for (InstantMessage msg : data) {
            array.put(msg.parser2JSONObject());
        }
        Logger.d(TAG,"开始上报数据: "+array.toString());
        RequestManager.sendInstantMsg(array.toString(),new UploadCallbackImpl(callback,data));

    }

    /**
     * Keeps the batch next to the callback so failure reports can name the idx values of the
     * messages that were sent.
     */
    private static class UploadCallbackImpl extends BJNetCallbackV2{

        private final IAPICallback mCallback;
        private final List<InstantMessage> messages;
        public UploadCallbackImpl(IAPICallback callback,List<InstantMessage> inputMessages) {
            mCallback = callback;
            messages  = inputMessages;
        }

        @Override
        public void onFailure(Call call, HttpException exception) {
            Logger.d(TAG,"上报数据失败");
            CrashHandler.report("Instant 请求上传接口失败", InstantHelper.getIdx(messages), exception);
            if (mCallback != null) {
                mCallback.onFailure();
            }
        }


        @Override
        public void onResponse(Call call, BJResponse bjResponse) {

            Logger.d(TAG,"上报数据结果："+messages.toString());
            // With no callback the response is only logged; success and failure go no further.
            if (mCallback == null) return;
            if (bjResponse.isSuccessful()) {
                Logger.d(TAG,"上报数据结果成功："+messages.toString());
                mCallback.onSuccess(call, bjResponse);
            } else {
                Logger.d(TAG,"上报数据结果失败："+messages.toString());
                CrashHandler.report("Instant 请求上传接口失败错 code：" + bjResponse.code() + "msg: " + bjResponse.message(), null);
                mCallback.onFailure();
            }
        }
    }
}
