/*
 * Keeps one lazily created instance that sends JSON or form-encoded POST requests through a single
 * request manager and reports results through HttpListener callbacks. Both request methods follow
 * the same outcome rules. A transport failure, a non-successful HTTP status, or an IOException
 * while reading the body goes to onFailed. A parsed body with code 0 goes to onSuccess, and any
 * other code goes to onFailed with the body's own code and message. The third argument to onFailed
 * is always an empty string.
 */
package com.baijiahulian.live.ui.utils;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.live.ui.listener.HttpListener;
import com.baijiahulian.live.ui.model.SingleResultModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;

public class HttpUtil {
    private Gson gson;
    private static HttpUtil httpUtil = null;
    private HttpUtil(){
        // Logging is off and certificate checking stays enabled; this one client serves every call
        // made through the instance.
        BJNetworkClient client = new BJNetworkClient.Builder().setEnableLog(false).setUnCheckCertificate(false).build();
        mRequestManager = new BJNetRequestManager(client);
        GsonBuilder gsonBuilder=new GsonBuilder();
        // This Gson parses responses in post; request bodies are serialized with a separate new
        // Gson.
        gson = gsonBuilder.create();
    }
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static HttpUtil getInstance(){
        if (httpUtil==null){
            httpUtil = new HttpUtil();
        }
        return  httpUtil;
    }
    /**
     * Instance field initializers run before the constructor body, so this "= null" does not undo
     * the manager assigned in the constructor.
     */
    private BJNetRequestManager mRequestManager = null;
    public void post(String url, HashMap<String,String> params, final HttpListener<SingleResultModel> callback){
        // The params map becomes a flat JSON object body, e.g. a single entry a→1 is sent as
        // {"a":"1"}.
        BJRequestBody requestBody = BJRequestBody.createWithJson(new Gson().toJson(params));
        BJNetCall call = mRequestManager.newPostCall(url,requestBody,null);
        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                callback.onFailed(e.getCode(),e.getMessage(),"");
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {
                    try {
                        String  responseContent=bjResponse.getResponseString();
                        SingleResultModel model=gson.fromJson(responseContent,SingleResultModel.class);
                        // Code 0 in the parsed model means success; model.message is passed to
                        // either callback.
                        if (model.code==0){
                          callback.onSuccess(model,model.message);
                        }else {
                            callback.onFailed(model.code,model.message,"");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Reports the HTTP status code taken from the response together with the
                        // read error's message.
                        callback.onFailed(new HttpException(bjResponse).getCode(),e.getMessage(),"");
                    }
                }else {
                    callback.onFailed(new HttpException(bjResponse).getCode(),new HttpException(bjResponse).getMessage(),"");
                }
            }
        });
    }
    public void resolveRoomID(long roomID, final HttpListener<String> callback){
        HashMap<String,String>  params=new HashMap<String ,String>();
        // The room id is sent as a form field, so roomID 123 becomes the body room_id=123, posted
        // to the URL from UrlConstants.
        params.put("room_id",String.valueOf(roomID));
        BJRequestBody requestBody = BJRequestBody.createWithFormEncode(params);
        BJNetCall call = mRequestManager.newPostCall(UrlConstants.getResolveRoomIdUrl(),requestBody,null);
        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                callback.onFailed(e.getCode(),e.getMessage(),"");
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (bjResponse.isSuccessful()) {
                    try {
                        String  responseContent=bjResponse.getResponseString();
                        JsonParser parser = new JsonParser();
                        // Parsed by hand rather than into a model: the body must be a JSON object
                        // with an int "code" and a string "msg".
                        JsonElement jsonElement = parser.parse(responseContent);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        int code=jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        if (code==0){
                            // On success only the "pure_video" string inside the "data" object
                            // reaches the callback, with msg as the message.
                            String data =jsonObject.get("data").getAsJsonObject().get("pure_video").getAsString();
                            callback.onSuccess(data,msg);
                        }else {
                            callback.onFailed(code,msg,"");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailed(new HttpException(bjResponse).getCode(),e.getMessage(),"");
                    }
                }else {
                    callback.onFailed(new HttpException(bjResponse).getCode(),new HttpException(bjResponse).getMessage(),"");
                }
            }
        });
    }
}
