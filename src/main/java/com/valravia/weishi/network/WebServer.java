/*
 * Wraps the app's backend HTTP calls behind one lazily created singleton that owns a single
 * BJNetRequestManager. The calls cover login, course download info, expiration time, play history,
 * sign-in, the upgrade prompt and a pay token. Most public methods build a URL from AppConstants,
 * start an asynchronous GET or JSON POST, and read the reply body as a JSON object with an integer
 * "code" and a "msg" string. Code 200 is success: fields under "data" are copied into a model, or
 * mapped with Gson, and passed to onSuccess. Other codes, non-successful HTTP responses, transport
 * failures and read errors go to onFailed, usually posted through DispatchAsync.runInMain.
 */
package com.valravia.weishi.network;

import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.zenberix.player.utils.DispatchAsync;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.model.DownloadCourseInfo;
import com.valravia.weishi.model.ExpirationModel;
import com.valravia.weishi.model.LoginModel;
import com.valravia.weishi.model.SignInModel;
import com.valravia.weishi.model.WXPayModel;
import com.valravia.weishi.model.showUpGradeModel;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state beyond the request manager, so one instance serves every caller; each
 * call's result goes only to the listener passed with it.
 */
public class WebServer {

    /**
     * Built once in the constructor and shared by every request; all GET and POST calls below are
     * created from it.
     */
    private BJNetRequestManager mRequestManager;
    private Gson gson;

    /**
     * volatile so that a thread which sees a non-null value in the unsynchronized first check of
     * getInstance also sees a fully constructed object.
     */
    private static volatile WebServer sInstance;

    /**
     * Private so that getInstance is the only way to obtain an instance; this keeps a single
     * network client for the whole process.
     */
    private WebServer() {
        BJNetworkClient networkClient = new BJNetworkClient.Builder()
                //是否启用日志
                .setEnableLog(false)
                //校验服务器证书
                .setUnCheckCertificate(false)
                .build();
        // The request manager wraps the client configured just above, so the logging and
        // certificate settings there apply to every call this class makes.
        mRequestManager = new BJNetRequestManager(networkClient);
        gson = new GsonBuilder().create();
    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock once the instance exists,
     * and the inner test stops two threads that both saw null from each building one.
     */
    public static WebServer getInstance() {
        if (sInstance == null) {
            synchronized (WebServer.class) {
                // Re-checked under the lock because another thread may have created the instance
                // while this one waited on the monitor.
                if (sInstance == null) {
                    sInstance = new WebServer();
                }
            }
        }
        return sInstance;
    }

    //微信登录
    public void wxLogin(String url, final HttpCallbackListener<LoginModel> callback) {
        //get请求
        HashMap<String, String> map = new HashMap<>();
        //发起异步请求
        BJNetCall mCall = mRequestManager.newGetCall(url, map, 0);
        // The response is parsed on whatever thread the network client calls back on; only the
        // listener calls are moved to the main thread through DispatchAsync.
        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                // Transport-level failures keep the HttpException's own code and message, so the
                // caller can tell them apart from the server's JSON "code" values.
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(httpException.getCode(), httpException.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                // Unlike most methods below, this one does not check isSuccessful first; any body,
                // whatever its HTTP status, is parsed as JSON. A body that is not JSON, or that
                // lacks "code" or "msg", throws and ends up in the catch below.
                try {
                    String result = bjResponse.getResponseString();
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                    // The application status comes from the JSON "code" field, not the HTTP
                    // status; 200 here means the server accepted the login.
                    int resultCode = jsonObject.get("code").getAsInt();
                    String cookieHeader = "";
                    String msg = jsonObject.get("msg").getAsString();
                    if (resultCode == 200) {
                        // Only the Set-Cookie header that contains the "_const_weishi_id_" marker
                        // is kept. If several match, the later one wins because the loop keeps
                        // overwriting cookieHeader. For example, headers ["a=1",
                        // "_const_weishi_id_=x", "_const_weishi_id_=y"] leave cookieHeader as
                        // "_const_weishi_id_=y".
                        List<String> cookies = bjResponse.getResponse().headers().values("Set-Cookie");
                        for(int i = 0; i < cookies.size(); i++){
                            if(cookies.get(i).contains("_const_weishi_id_")) {
                                cookieHeader = cookies.get(i);
                            }
                        }
                        // A 200 reply with no matching cookie is treated as a failure with the
                        // local code 1000, so callers can separate it from server codes.
                        if(!TextUtils.isEmpty(cookieHeader)) {
                            Log.i("cookie message", cookieHeader);
                            // The model is filled here, off the main thread, so a missing "data",
                            // "userId" or "cookieId" field throws inside the try and is reported
                            // through failInMain rather than onSuccess.
                            LoginModel model = new LoginModel();
                            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                            model.userId = dataObject.get("userId").getAsString();
                            model.headerCookie = cookieHeader;
                            // Both the raw Set-Cookie header line and the "cookieId" value from
                            // the body are stored; the mobile login path below fills only userId
                            // and headerCookie.
                            model.cookie = dataObject.get("cookieId").getAsString();
                            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                                @Override
                                public void runInMain() {
                                    callback.onSuccess(model);
                                }
                            });
                        } else {
                            DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                                @Override
                                public void runInMain() {
                                    callback.onFailed(1000, "cookie不存在");
                                }
                            });
                        }

                    } else {
                        // A non-200 JSON code is passed through unchanged, together with the
                        // server's "msg", as the failure code and message.
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                callback.onFailed(resultCode, msg);
                            }
                        });
                    }

                } catch (Exception e) {
                    // 正常情况下不应该走到这里
                    e.printStackTrace();
                    // Catches any Exception, including JSON shape errors, and reports it on the
                    // main thread through the shared helper.
                    failInMain(callback, e);
                }
            }
        });
    }

    //手机登录
    public void mobileLogin( Map<String, String> headers, final HttpCallbackListener<LoginModel> callback) {
        // The same map is used twice: as the query string via parseGetParams and as the request
        // headers passed to newGetCall. The URL ends with a trailing "&", for example
        // "...appMobileLogin?phone=1&code=2&".
        String loginUrl = AppConstants.getBaseUrl()+"appMobileLogin?"+ parseGetParams(headers);
        //get请求
        BJNetCall mCall = mRequestManager.newGetCall(loginUrl, headers, 0);
        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(httpException.getCode(), httpException.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                // Unlike wxLogin, a non-2xx HTTP status skips JSON parsing entirely and goes to
                // the else branch at the bottom.
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        int resultCode = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        // Only code and msg are read before dispatch. The cookie scan and the
                        // reading of "data" run later inside runInMain, so they are outside this
                        // try block.
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    // Same cookie selection as in wxLogin: the last Set-Cookie
                                    // value containing the marker is kept, and an empty result
                                    // becomes failure code 1000.
                                    List<String> cookies = bjResponse.getResponse().headers().values("Set-Cookie");
                                    String cookieHeader = "";
                                    for(int i = 0; i < cookies.size(); i++){
                                        if(cookies.get(i).contains("_const_weishi_id_")) {
                                            cookieHeader = cookies.get(i);
                                        }
                                    }
                                    if(!TextUtils.isEmpty(cookieHeader)) {
                                        Log.i("cookie message", cookieHeader);
                                        LoginModel model = new LoginModel();
                                        JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                                        model.userId = dataObject.get("userId").getAsString();
                                        model.headerCookie = cookieHeader;
                                        // The model handed back carries no cookie field from the
                                        // body, only userId and the Set-Cookie header line.
                                        callback.onSuccess(model);
                                    } else {
                                        callback.onFailed(1000, "cookie不存在");
                                    }

                                } else {
                                    callback.onFailed(resultCode, msg);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // 正常情况下不应该走到这里
                        e.printStackTrace();
                        failInMain(callback, e);
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            // The failure code and message are both derived by wrapping the
                            // unsuccessful response in an HttpException.
                            callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage());
                        }
                    });
                }
            }
        });
    }

    //获取下载信息
    public void videoDownload(Map<String, String> headers, Map<String, String> params,
                              final HttpCallbackListener<DownloadCourseInfo> callback) {
        // Query parameters come from params, while headers is sent separately as request headers,
        // unlike mobileLogin.
        String videoDownloadUrl = AppConstants.getBaseUrl()+"m/course/download?"+ parseGetParams(params);
        //get请求
        BJNetCall mCall = mRequestManager.newGetCall(videoDownloadUrl, headers, 0);
        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(httpException.getCode(), httpException.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                // HTTP success is required before the body is read; the catch below covers only
                // IOException, which getResponseString can throw.
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        int resultCode = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    Gson gson = new Gson();
                                    try {
                                        // The "data" object is serialised back to a string and
                                        // mapped by Gson onto DownloadCourseInfo. A missing or
                                        // non-object "data" throws here and becomes onFailed with
                                        // the exception text and the 200 code.
                                        DownloadCourseInfo videoInfo = gson.fromJson(jsonObject.get("data").getAsJsonObject().toString(), DownloadCourseInfo.class);
                                        callback.onSuccess(videoInfo);
                                    } catch (Exception e) {
                                        callback.onFailed(resultCode, e.toString());
                                    }
                                } else {
                                    // Any non-200 JSON code is reported with a fixed local message
                                    // instead of the server's "msg", which is read but not used on
                                    // this path.
                                    callback.onFailed(resultCode, "无权限下载，请联系客服");
                                }
                            }
                        });
                    } catch (IOException e) {
                        // 正常情况下不应该走到这里
                        e.printStackTrace();
                        failInMain(callback, e);
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            // The code comes from the HTTP response, and the message is a fixed
                            // local text.
                            callback.onFailed(new HttpException(bjResponse).getCode(), "网络请求失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Same GET-and-map flow as videoDownload, against the expiration-time endpoint and mapping to
     * ExpirationModel; a non-200 code passes the server "msg" through.
     */
    public void getExpirationTime(Map<String, String> headers, Map<String, String> params,
                              final HttpCallbackListener<ExpirationModel> callback) {
        // Built the same way as the download URL: base URL, path, "?", then every param as
        // key=value&.
        String videoDownloadUrl = AppConstants.getBaseUrl()+"m/course/getExpirationTime?"+ parseGetParams(params);
        //get请求
        BJNetCall mCall = mRequestManager.newGetCall(videoDownloadUrl, headers, 0);
        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(httpException.getCode(), httpException.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        int resultCode = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    Gson gson = new Gson();
                                    try {
                                        // A shape mismatch between "data" and ExpirationModel
                                        // surfaces as onFailed(200, exceptionText), not as
                                        // onSuccess with empty fields.
                                        ExpirationModel videoInfo = gson.fromJson(jsonObject.get("data").getAsJsonObject().toString(), ExpirationModel.class);
                                        callback.onSuccess(videoInfo);
                                    } catch (Exception e) {
                                        callback.onFailed(resultCode, e.toString());
                                    }
                                } else {
                                    callback.onFailed(resultCode, msg);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // 正常情况下不应该走到这里
                        e.printStackTrace();
                        failInMain(callback, e);
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts play-history fields as a JSON object to the API base URL, with the cookie sent as a
     * "cookie" request header. On code 200 the listener receives a fixed marker string rather than
     * any data from the body.
     */
    public void setPlayHistory(String cookie, HashMap<String, String> bodyParams,
                              final HttpCallbackListener<String> callback) {
        // Uses getBaseApiUrl rather than getBaseUrl, the base used by every other call here.
        String url = AppConstants.getBaseApiUrl() + "course/setPlayHistory";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("cookie", cookie);
        // The HashMap is serialised by Gson into a flat JSON object of string values, for example
        // {"courseId":"5","time":"30"}.
        BJRequestBody bjRequestBody = BJRequestBody.createWithJson(new Gson().toJson(bodyParams));
        BJNetCall mCall = mRequestManager.newPostCall(url, bjRequestBody, headers);
        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(httpException.getCode(), httpException.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        int resultCode = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    try {
                                        // The success value is a constant string, so callers can
                                        // only learn from it that the server answered 200.
                                        callback.onSuccess("async success");
                                    } catch (Exception e) {
                                        callback.onFailed(resultCode, e.toString());
                                    }
                                } else {
                                    callback.onFailed(resultCode, msg);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // 正常情况下不应该走到这里
                        e.printStackTrace();
                        failInMain(callback, e);
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage());
                        }
                    });
                }

            }
        });
    }

    /**
     * Joins map entries into a query fragment in the map's own iteration order. Keys and values
     * are appended as given, without URL encoding, and every pair ends with "&". For example {a=1,
     * b=2} gives "a=1&b=2&". An empty map gives an empty string, so the URL simply ends in "?".
     */
    private String parseGetParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // The trailing "&" is kept; the URLs above append this result directly after "?".
        return builder.toString();
    }

    //判断服务器中是否应该签到
    public BJNetCall getIsShowSign( Map<String, String> headers, Map<String, String> params,
                               final HttpCallbackListener<SignInModel> callback) {
        // The URL ends in "?" with nothing after it, because the params travel in the JSON body,
        // not the query string.
        String videoDownloadUrl = AppConstants.getBaseUrl()+"m/api/live/studentEnter?";

        // Params are sent as a JSON object body built by Gson from the map.
        BJRequestBody bjRequestBody = BJRequestBody.createWithJson(new Gson().toJson(params));
        // Declared final so the call object can be returned to the caller after execution starts.
        final BJNetCall mCall = mRequestManager.newPostCall(videoDownloadUrl, bjRequestBody, headers);

        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(httpException.getCode(), httpException.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(final BJResponse bjResponse) {
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        final int resultCode = jsonObject.get("code").getAsInt();
                        final String msg = jsonObject.get("msg").getAsString();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    try {
                                        SignInModel signInModel = new SignInModel();
                                        // Both "count" and "signStatus" are read as ints from
                                        // "data". A missing field or non-numeric value throws and
                                        // is reported as onFailed(200, exceptionText).
                                        signInModel.count = jsonObject.get("data").getAsJsonObject().get("count").getAsInt();
                                        signInModel.signStatus = jsonObject.get("data").getAsJsonObject().get("signStatus").getAsInt();
                                        callback.onSuccess(signInModel);
                                    } catch (Exception e) {
                                        callback.onFailed(resultCode, e.toString());
                                    }
                                } else {
                                    callback.onFailed(resultCode, msg);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // 正常情况下不应该走到这里
                        e.printStackTrace();
                        failInMain(callback, e);
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage());
                        }
                    });
                }
            }
        });
        // Returns the call that was already started, giving the caller a handle to the in-flight
        // request.
        return mCall;
    }

    //课后签到信息提交问题
    public BJNetCall signResultCommit(Map<String, String> headers, Map<String, String> params, final boolean isLive,
                                      final HttpCallbackListener<String> callback) {
        // The endpoint depends on isLive: the live path ends with "?", the playback path does not.
        // In both cases params go in the JSON body rather than the URL.
        String signLiveUrl = AppConstants.getBaseUrl();
        if (isLive) {
            signLiveUrl += "m/api/live/sign?";
        } else {
            signLiveUrl += "m/api/live/playback/sign";
        }
        BJRequestBody bjRequestBody = BJRequestBody.createWithJson(new Gson().toJson(params));
        final BJNetCall mCall = mRequestManager.newPostCall(signLiveUrl, bjRequestBody, headers);

        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        callback.onFailed(httpException.getCode(), httpException.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(final BJResponse bjResponse) {
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        final int resultCode = jsonObject.get("code").getAsInt();
                        final String msg = jsonObject.get("msg").getAsString();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    try {
                                        // Success carries only a single-space string; the body's
                                        // "data" is not read.
                                        callback.onSuccess(" ");
                                    } catch (Exception e) {
                                        callback.onFailed(resultCode, e.toString());
                                    }
                                } else {
                                    callback.onFailed(resultCode, msg);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // 正常情况下不应该走到这里
                        e.printStackTrace();
                        failInMain(callback, e);
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage());
                        }
                    });
                }
            }
        });
        // As in getIsShowSign, the started call is returned to the caller.
        return mCall;
    }

    //打开app的时候判断是否需要显示升级内容
    public void getIsShowUpgrade(Map<String, String> headers, Map<String, String> params, final HttpCallbackListener<showUpGradeModel> callback) {
        // GET with params in the query string and headers sent separately, the same pattern as
        // videoDownload.
        String videoDownloadUrl = AppConstants.getBaseUrl()+"m/sys/showWindow?"+ parseGetParams(params);

        //get请求
        BJNetCall mCall = mRequestManager.newGetCall(videoDownloadUrl, headers, 0);
        //发起异步请求
        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                    @Override
                    public void runInMain() {
                        // Transport failures drop the exception's code and message and report -1
                        // with an empty message.
                        callback.onFailed(-1,"");
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        int resultCode = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    try {
                                        showUpGradeModel model = new showUpGradeModel();
                                        // Only the integer "showWindow" field of "data" is copied
                                        // into the model; nothing else from the reply is kept.
                                        model.showWindow = jsonObject.get("data").getAsJsonObject().get("showWindow").getAsInt();
                                        callback.onSuccess(model);
                                    } catch (Exception e) {
                                        callback.onFailed(resultCode, e.toString());
                                    }
                                } else {
                                    callback.onFailed(resultCode, msg);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // 正常情况下不应该走到这里
                        e.printStackTrace();
                        failInMain(callback, e);
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage());
                        }
                    });
                }
            }
        });
    }

    //上传是否更新的数据
    public void upGradeCommit(Map<String, String> headers, Map<String, String> params, final HttpCallbackListener<String> callback) {
        // Sends params in the query string of a GET to the update-count endpoint; the listener
        // passed in is never called by either callback below.
        String videoDownloadUrl = AppConstants.getBaseUrl()+"m/sys/api/updateUserNumber?"+ parseGetParams(params);

        //get请求
        BJNetCall mCall = mRequestManager.newGetCall(videoDownloadUrl, headers, 0);
        //发起异步请求
        mCall.executeAsync(this, new BJNetCallback() {
            // Both callbacks have empty bodies, so failures and responses from this request are
            // dropped without notice.
            @Override
            public void onFailure(HttpException httpException) {
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
            }
        });
    }

    //获取openkey，token的数据
    public void getPayUserToken( Map<String, String> headers, Map<String, String> params, final HttpCallbackListener<WXPayModel> callback) {
        // Fetches the user key and token for payment; params go in the query string and headers as
        // request headers.
        String payUserTokenUrl = AppConstants.getBaseUrl()+"m/course/getUserToken?"+ parseGetParams(params);
        //get请求
        BJNetCall mCall = mRequestManager.newGetCall(payUserTokenUrl, headers, 0);
        //发起异步请求
        mCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException httpException) {
                // Every transport failure is reported as code -1 with an empty message, and the
                // HttpException's details are not passed on.
                callback.onFailed(-1,"");
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if(bjResponse.isSuccessful()){
                    try {
                        String result = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        int resultCode = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                            @Override
                            public void runInMain() {
                                if (resultCode == 200) {
                                    try {
                                        WXPayModel model = new WXPayModel();
                                        // "key" from "data" is stored as userKey and "token" as
                                        // token; both must be present as strings, otherwise the
                                        // catch below runs.
                                        model.userKey = jsonObject.get("data").getAsJsonObject().get("key").getAsString();
                                        model.token = jsonObject.get("data").getAsJsonObject().get("token").getAsString();
                                        callback.onSuccess(model);
                                    } catch (Exception e) {
                                        // Unlike the other mappers, a parse failure here reports
                                        // the server's "msg" rather than the exception text, along
                                        // with code 200.
                                        callback.onFailed(resultCode, msg);
                                    }
                                } else {
                                    callback.onFailed(resultCode, msg);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A body that cannot be read becomes code -1 with an empty message,
                        // matching the transport-failure case above.
                        callback.onFailed(-1,"");
                    }
                } else {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            callback.onFailed(new HttpException(bjResponse).getCode(), new HttpException(bjResponse).getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * A body that cannot be read or parsed is reported to the listener in runInMain, like other
     * failures.
     */
    private static void failInMain(final HttpCallbackListener<?> callback, final Exception e) {
        // Shared by the parse and read-error paths so that these failures reach the listener
        // through runInMain, as the other outcomes do.
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
            @Override
            public void runInMain() {
                // The code is obtained by wrapping the exception in an HttpException, while the
                // message is taken directly from the exception, so it may be null.
                callback.onFailed(new HttpException(e).getCode(), e.getMessage());
            }
        });
    }
}
