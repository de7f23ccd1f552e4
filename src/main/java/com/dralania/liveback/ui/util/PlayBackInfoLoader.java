/*
 * Wraps the playback HTTP endpoints behind one lazily created shared loader. Each public method
 * builds a request body, either JSON or form-encoded, and sends it to a URL taken from
 * UrlConstants. It then reports the outcome to an HttpListener. All responses use one envelope
 * with an integer code, a msg string and a data field. Code 0 goes to onSuccess; any other code, a
 * non-successful HTTP status, a transport failure or an IOException while reading the body goes to
 * onFailed. The first four request methods call the listener straight from the network callback.
 * saveMarkPoint and getDotInfo post their transport-failure, envelope and read-error listener
 * calls to the main thread through DispatchAsync.
 */
package com.dralania.liveback.ui.util;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.dralania.liveback.ui.listener.HttpListener;
import com.dralania.liveback.ui.model.EduCloudDotModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.player.playback.util.PBUtils;
import com.zenberix.player.utils.DispatchAsync;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PlayBackInfoLoader {

    /**
     * Shared instance, built by the first getInstance call and never cleared in this class.
     */
    private static PlayBackInfoLoader playBackInfoLoader = null;
    /**
     * Built once in the constructor; every request method creates its call through this manager.
     */
    private BJNetRequestManager mRequestManager = null;
    private Gson gson;

    /**
     * Request logging is off, and setUnCheckCertificate(false) leaves certificate checking on for
     * the client that all calls use.
     */
    private PlayBackInfoLoader() {
        BJNetworkClient client = new BJNetworkClient.Builder()
                .setEnableLog(false)
                .setUnCheckCertificate(false)
                .build();
        mRequestManager = new BJNetRequestManager(client);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
    }

    /**
     * Creates the instance on first use, so the first caller pays the construction cost of the
     * network client.
     */
    public static PlayBackInfoLoader getInstance() {
        if (playBackInfoLoader == null) {
            playBackInfoLoader = new PlayBackInfoLoader();
        }
        return playBackInfoLoader;
    }

    /**
     * Posts the token as a JSON object {"token": ...} with Logger-Id and Partner-Id headers to the
     * play-token endpoint. On success it hands back the data object as a JSON string, the msg text
     * and the response's logger_id.
     */
    public void getGoodLiveBackMessage(String token, String partnerId, final HttpListener<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        Map<String, String> headers = new HashMap<>();
        headers.put("Logger-Id", PBUtils.getLoggerId());
        headers.put("Partner-Id", partnerId);

        BJRequestBody requestBody = BJRequestBody.createWithJson(new Gson().toJson(params));
        BJNetCall call = mRequestManager.newPostCall(UrlConstants.getFetchEnterGoodLiveBackParamUrl(), requestBody, headers);

        call.executeAsync(this, new BJNetCallback() {

            @Override
            public void onFailure(HttpException e) {
                // Transport failure: the code and message come from the HttpException, and the
                // third listener argument is left empty.
                callback.onFailed(e.getCode(), e.getMessage(), "");
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {
                    try {
                        String responseContent = bjResponse.getResponseString();
                        JsonParser parser = new JsonParser();
                        JsonElement jsonElement = parser.parse(responseContent);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        int code = jsonObject.get("code").getAsInt();
                        String message = jsonObject.get("msg").getAsString();

                        // Only code 0 counts as success; any other value is passed to onFailed
                        // together with the server's msg.
                        if(code == 0) {

                            JsonObject data = jsonObject.get("data").getAsJsonObject();
                            // logger_id is read from the top level of the envelope, not from
                            // inside data.
                            String loggerId = jsonObject.get("logger_id").getAsString();

                            // data is turned back into JSON text with toString, so the caller
                            // receives only the payload and not the envelope.
                            callback.onSuccess(data.toString(), message, loggerId);

                        } else {
                            callback.onFailed(code, message, "");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure to read the body is reported with the HTTP status code of the
                        // response that could not be read.
                        callback.onFailed(bjResponse.code(), e.getMessage(), "");
                    }
                } else {
                    // Non-successful status: a HttpException built from the response supplies both
                    // the code and the message, once for each argument.
                    callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage(), "");
                }
            }
        });
    }

    /**
     * Same request and envelope handling as getGoodLiveBackMessage, but sent to the download-token
     * endpoint.
     */
    public void resolveDownloadToken(String token, String partnerId, final HttpListener<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        Map<String, String> headers = new HashMap<>();
        headers.put("Logger-Id", PBUtils.getLoggerId());
        headers.put("Partner-Id", partnerId);

        BJRequestBody requestBody = BJRequestBody.createWithJson(new Gson().toJson(params));
        BJNetCall call = mRequestManager.newPostCall(UrlConstants.getResolveDownLoadTokenUrl(), requestBody, headers);

        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                callback.onFailed(e.getCode(), e.getMessage(), "");
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {
                    try {
                        String responseContent = bjResponse.getResponseString();
                        JsonParser parser = new JsonParser();
                        JsonElement jsonElement = parser.parse(responseContent);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        int code = jsonObject.get("code").getAsInt();
                        String message = jsonObject.get("msg").getAsString();

                        if(code == 0) {

                            JsonObject data = jsonObject.get("data").getAsJsonObject();
                            String loggerId = jsonObject.get("logger_id").getAsString();

                            callback.onSuccess(data.toString(), message, loggerId);

                        } else {
                            callback.onFailed(code, message, "");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailed(bjResponse.code(), e.getMessage(), "");
                    }
                } else {
                    callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage(), "");
                }
            }
        });
    }

    /**
     * Sends the five fields form-encoded with no extra headers, and returns the data object as
     * JSON text on success.
     */
    public void getDownLoadInfo(String sign, String entityType, String entityNumber, String isEncrypted,
                                String partnerId, final HttpListener<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sign", sign);
        params.put("entity_type", entityType);
        params.put("entity_number", entityNumber);
        params.put("is_encrypted", isEncrypted);
        params.put("partner_id", partnerId);

        BJRequestBody requestBody = BJRequestBody.createWithFormEncode(params);
        BJNetCall call = mRequestManager.newPostCall(UrlConstants.getDownloadInfoUrl(), requestBody, null);

        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                callback.onFailed(e.getCode(), e.getMessage(), "");
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {
                    try {
                        String responseContent = bjResponse.getResponseString();
                        JsonParser parser = new JsonParser();
                        JsonElement jsonElement = parser.parse(responseContent);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        int code = jsonObject.get("code").getAsInt();
                        String message = jsonObject.get("msg").getAsString();

                        if(code == 0) {

                            JsonObject data = jsonObject.get("data").getAsJsonObject();

                            // This response's logger_id is not read, so the third argument is
                            // always empty here.
                            callback.onSuccess(data.toString(), message, "");

                        } else {
                            callback.onFailed(code, message, "");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailed(bjResponse.code(), e.getMessage(), "");
                    }
                } else {
                    callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage(), "");
                }
            }
        });
    }

    /**
     * Sends room_id form-encoded. On success it returns only the data.pure_video value as text,
     * not the whole data object.
     */
    public void resolveRoomID(String roomId, final HttpListener<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);

        BJRequestBody requestBody = BJRequestBody.createWithFormEncode(params);
        BJNetCall call = mRequestManager.newPostCall(UrlConstants.getResolveRoomId(), requestBody, null);

        call.executeAsync(this, new BJNetCallback() {

            @Override
            public void onFailure(HttpException e) {
                callback.onFailed(e.getCode(), e.getMessage(), "");
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {

                    try {
                        String responseContent = bjResponse.getResponseString();
                        JsonParser parser = new JsonParser();
                        JsonElement jsonElement = parser.parse(responseContent);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        int code = jsonObject.get("code").getAsInt();
                        String message = jsonObject.get("msg").getAsString();

                        if(code == 0) {

                            JsonObject data = jsonObject.get("data").getAsJsonObject();
                            // Gson's getAsString turns a primitive into text, so a numeric 1
                            // arrives as "1" and a boolean true as "true".
                            String entityType = data.get("pure_video").getAsString();

                            callback.onSuccess(entityType, message, "");
                        } else {
                            callback.onFailed(code, message, "");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailed(bjResponse.code(), e.getMessage(), "");
                    }
                } else {
                    callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage(), "");
                }
            }
        });
    }

    /**
     * Sends the caller's map as the JSON body with no extra headers. On success the listener
     * receives the boolean stored in data.
     */
    public void saveMarkPoint(HashMap<String, String> params, final HttpListener<Boolean> callback) {
        BJRequestBody requestBody = BJRequestBody.createWithJson(new Gson().toJson(params));
        BJNetCall call = mRequestManager.newPostCall(UrlConstants.getSaveMarkPointUrl(), requestBody, null);

        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                // The listener is called on the main thread, not on the network callback thread.
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(e.getCode(), e.getMessage(), "");
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {
                    try {
                        String responseContent = bjResponse.getResponseString();
                        JsonParser parser = new JsonParser();
                        JsonElement jsonElement = parser.parse(responseContent);
                        // Declared final so the main-thread runnable below can capture it; data is
                        // read only inside that runnable.
                        final JsonObject jsonObject = jsonElement.getAsJsonObject();

                        final int code = jsonObject.get("code").getAsInt();
                        final String message = jsonObject.get("msg").getAsString();

                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (code == 0) {
                                    boolean isSaveSuccess = jsonObject.get("data").getAsBoolean();
                                    callback.onSuccess(isSaveSuccess, message, "");
                                } else {
                                    callback.onFailed(code, message, "");
                                }
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        final int errorCode = bjResponse.code();
                        final String errorMessage = e.getMessage();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                callback.onFailed(errorCode, errorMessage, "");
                            }
                        });
                    }
                } else {
                    // Unlike the other methods, a non-successful status here reports the
                    // response's own code and message directly.
                    final int code = bjResponse.code();
                    final String message = bjResponse.message();

                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            callback.onFailed(code, message, "");
                        }
                    });
                }
            }
        });

    }

    /**
     * Sends a GET request whose query string is built from params and appended to a base URL that
     * already ends in "?". The data object is mapped to EduCloudDotModel.
     */
    public void getDotInfo(HashMap<String, String> params, final HttpListener<EduCloudDotModel> callback) {
        String url = UrlConstants.getFetchDotInfoUrl() + parseGetParams(params);
        BJNetCall call = mRequestManager.newGetCall(url, null, 0);

        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(e.getCode(), e.getMessage(), "");
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {
                    try {
                        String responseContent = bjResponse.getResponseString();
                        JsonParser parser = new JsonParser();
                        JsonElement jsonElement = parser.parse(responseContent);
                        final JsonObject jsonObject = jsonElement.getAsJsonObject();

                        final int code = jsonObject.get("code").getAsInt();
                        final String message = jsonObject.get("msg").getAsString();

                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (code == 0) {
                                    // LPJsonUtils maps the data object onto EduCloudDotModel on
                                    // the main thread, just before the listener is called.
                                    EduCloudDotModel model = LPJsonUtils.parseJsonObject(jsonObject.get("data").getAsJsonObject(), EduCloudDotModel.class);
                                    callback.onSuccess(model, message, "");
                                } else {
                                    callback.onFailed(code, message, "");
                                }
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        final int errorCode = bjResponse.code();
                        final String errorMessage = e.getMessage();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                callback.onFailed(errorCode, errorMessage, "");
                            }
                        });
                    }
                } else {
                    callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage(), "");
                }
            }
        });
    }

    /**
     * Joins the pairs as key=value, each followed by "&", in HashMap iteration order, with keys
     * and values added as given. For example, {"room_id":"12"} becomes "room_id=12&", and an empty
     * map gives "".
     */
    private String parseGetParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        return builder.toString();
    }

}
