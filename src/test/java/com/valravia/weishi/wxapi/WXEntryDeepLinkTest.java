/*
 * Checks that a WeChat ShowMessageFromWX request opens WSMainActivity and that its messageExt
 * becomes readable from JS. The IWXAPI proxy answers handleIntent by passing the prepared request
 * to onReq, and returns false, 0 or null for everything else. After building WXEntryActivity, the
 * test reads the started intent. It then asks a new module in a new React context for the
 * "courseInfo" parameter and expects the whole ext string back. That means the value outlives the
 * activity and any single module instance.
 */
package com.valravia.weishi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.rn.wsCaptcha.WSCommonModule;
import com.valravia.weishi.weixin.WXOperationImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/** A WeChat message opens the app: its JSON extra becomes a launch parameter that JS reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryDeepLinkTest {

    @Test
    public void messageFromWeChatOpensTheMainScreenAndReachesJs() {
        // The key later passed to getH5Params is this JSON's "type" value.
        String ext = "{\"type\":\"courseInfo\",\"courseId\":\"42\"}";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = ext;
        WXOperationImpl.getInstance().setWXApi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("handleIntent")) {
                        ((IWXAPIEventHandler) args[1]).onReq(req);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? false
                            : method.getReturnType() == int.class ? 0 : null;
                }));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();

        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(WSMainActivity.class.getName(), started.getComponent().getClassName());
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ctx.addNativeModule(new WSCommonModule(ctx));
        // PromiseImpl keeps the value the module resolves, for getValue below.
        PromiseImpl promise = new PromiseImpl();
        ctx.callNativeMethod("WSCommonModule", "getH5Params", "courseInfo", promise);
        assertEquals(ext, promise.getValue());
    }
}
