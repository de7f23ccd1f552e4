/*
 * Starts WSProtocol through Robolectric with an agreement type in the intent, then reads the url
 * the shadow WebView loaded last. One test keeps the default network and checks the privacy page
 * along with the title text. The other clears the active network first and expects the bundled
 * asset copy of the user agreement.
 */
package com.valravia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valravia.weishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The agreement viewer: online it loads the document's page, offline the bundled copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSProtocolTest {

    /**
     * setup drives the activity through create, start and resume, so the page is already loaded
     * when the WebView is inspected.
     */
    private WSProtocol open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSProtocol.class)
                .putExtra(WSProtocol.AGREEMENT_TYPE, type);
        return Robolectric.buildActivity(WSProtocol.class, intent).setup().get();
    }

    @Test
    public void privacyPolicyOnlineLoadsItsPage() {
        WSProtocol protocol = open(WSProtocol.USER_PRIVACY_PROTOCOL);

        WebView webView = protocol.findViewById(R.id.activity_ws_protocol_popwebview);
        assertEquals("https://www.protocol.example/privacy/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("微师隐私政策",
                ((TextView) protocol.findViewById(R.id.activity_weishi_base_title_tv)).getText().toString());
    }

    @Test
    public void userAgreementOfflineLoadsTheBundledCopy() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the activity see no connection; it is set before open so the
        // check made during setup sees it.
        shadowOf(cm).setActiveNetworkInfo(null);

        WSProtocol protocol = open(WSProtocol.USER_SERVER_PROTOCOL);

        WebView webView = protocol.findViewById(R.id.activity_ws_protocol_popwebview);
        assertEquals("file:///android_asset/weishi_user_agreement.html", shadowOf(webView).getLastLoadedUrl());
    }
}
