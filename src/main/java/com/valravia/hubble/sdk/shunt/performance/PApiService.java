/*
 * Uploads a batch of performance messages. request builds a JSON array of each message's encrypted
 * string, posts it to the shunt host and routes the outcome to an IAPICallback through
 * UploadCallbackImpl. Any exception while building or sending is sent to both crash reporters
 * along with the batch's idx values and is then turned into callback.onFailure. The caller
 * therefore sees one failure path for local errors and server errors alike.
 */
package com.valravia.hubble.sdk.shunt.performance;

import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.IAPIService;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.utils.CrashReporter;

import java.util.List;

import okhttp3.Call;

public class PApiService implements IAPIService<PerformanceMsg> {

    private static final String TAG = "PApiService";

    @Override
    public String getApi() {
        return UrlConstants.getHubbleShuntHostUrl();
    }

    @Override
    public void request(List<PerformanceMsg> msgs, IAPICallback callback) {
        try {
            String url = getApi();
            // The wrapper keeps msgs so that a transport failure can be reported with their idx
            // list.
            sendStatisticsData(url, msgs, new UploadCallbackImpl(callback, msgs));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.postCatchedException(e);
            // Also catches an exception thrown by aesString while the body is built, so one bad
            // message fails the whole batch.
            CrashHandler.report("性能上报接口调用错误", PerformanceHelper.getIdx(msgs), e);
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void sendStatisticsData(String url,
                                   List<PerformanceMsg> performanceMessages,
                                   BJNetCallbackV2 callback) throws Exception {

        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Walks the list from last to first, so [a, b] is sent as ["enc(b)","enc(a)"]. Null
        // entries are skipped.
        for (int i = performanceMessages.size() - 1; i >= 0; i--) {
            if (performanceMessages.get(i) != null) {
                builder.append("\"");
                builder.append(performanceMessages.get(i).aesString());
                builder.append("\"");
                builder.append(",");
            }
        }
        // Strips the comma after the last element. An empty or all-null list leaves only "[" here
        // and gives "[]".
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");

        Logger.d(TAG, "batchSend-> postParam=" + builder.toString());

        ServerAPI.requestPost(url, builder.toString(), callback);
    }

    private static class UploadCallbackImpl extends BJNetCallbackV2 {
        private final IAPICallback mCallback;
        private final List<PerformanceMsg> mMsgs;

        public UploadCallbackImpl(IAPICallback callback, List<PerformanceMsg> msgs) {
            this.mCallback = callback;
            this.mMsgs = msgs;
        }

        /**
         * Transport failure: it is reported with the idx list, and the caller is notified only if
         * a callback was given.
         */
        @Override
        public void onFailure(Call call, HttpException e) {
            CrashReporter.postCatchedException(e);
            CrashHandler.report("性能上报接口返回错误", PerformanceHelper.getIdx(mMsgs), e);
            if (mCallback != null) {
                mCallback.onFailure();
            }
        }

        @Override
        public void onResponse(Call call, BJResponse response) {

            if (mCallback == null) {
                return;
            }

            // A completed response that isSuccessful rejects still counts as a failure, but unlike
            // onFailure above it is not sent to the crash reporters.
            if (response.isSuccessful()) {
                mCallback.onSuccess(call, response);

            } else {
                mCallback.onFailure();
            }
        }
    }
}
