/*
 * Entry activity the WeChat SDK opens for callbacks. Each incoming intent, at creation or later,
 * goes to the shared WXOperation with this activity as the event handler. A request to show a
 * message from WeChat stores its extras as launch parameters and opens WSMainActivity. A login
 * authorization result passes its code and state on when it succeeds, or shows a short message
 * otherwise.
 */
package com.valravia.weishi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.weixin.WXOperation;
import com.valravia.weishi.weixin.WXOperationImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private WXOperation wxOperation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        wxOperation = WXOperationImpl.getInstance();
        wxOperation.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent rather than the one that first started the
        // activity.
        setIntent(intent);
        wxOperation.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // 4: show message from WeChat
        if (req.getType() == 4) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            WXMediaMessage wxMsg = showReq.message;

            String extras = wxMsg.messageExt;
            String typeString = null;
            try {
                // The extras are expected to be JSON with a "type" string. Invalid JSON or a
                // missing type is caught, leaving typeString null while the raw extras are still
                // stored.
                JsonObject jsonObject = new JsonParser().parse(extras).getAsJsonObject();
                typeString = jsonObject.get("type").getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppConstants.setLaunchParams(typeString, extras);
            // Opening the main screen and finishing happen only when an application context
            // exists; otherwise this activity stays open.
            if (getApplicationContext() != null) {
                Intent intent = new Intent(this, WSMainActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            // Other error codes show nothing, and the activity finishes after every response,
            // including responses that are not authorization results.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    wxOperation.sendResp(sendResp.code, sendResp.state );
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    wxOperation.showMessage("登录取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    wxOperation.showMessage("登录被拒绝");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    wxOperation.showMessage("不支持");
                    break;
            }
        }
        finish();
    }

}
