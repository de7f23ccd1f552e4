/*
 * Exercises the debug environment switch on WSProtocol under a plain Application, so App's own
 * startup does not run. The test stores a session cookie, long-clicks the label to open a
 * MaterialDialog, and clicks its positive action while a SecurityManager turns System.exit into an
 * exception. It then checks that the cookie was cleared, the deploy type is Test and DEBUG is
 * stored under DEPLOY. tearDown puts Product back because DeployUtil's type is read through static
 * calls and would otherwise carry into later tests in the same JVM.
 */
package com.valravia.weishi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.valravia.WSProtocol;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The debug environment switch: long press on the label, choose Test; the app then exits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvSwitchTest {

    @After
    public void tearDown() {
        DeployUtil.initDeployType(AppConstants.DeployType.Product);
    }

    @Test
    public void choosingTestSavesItForTheNextStartAndDropsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        WSProtocol screen = Robolectric.buildActivity(WSProtocol.class, new Intent(app, WSProtocol.class)).setup().get();
        CookieUtil.setCookie(app, "_const_weishi_id_=s1");

        screen.findViewById(R.id.activity_weishi_base_surprise_tv).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // Throwing from checkExit stops the exit and carries the status to the catch; the empty
        // checkPermission lets every other check pass instead of consulting the access policy.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The click must reach System.exit; if it returns normally, fail ends the test.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            fail("the app must exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // Restored in finally so a failing assertion does not leave exits blocked for the rest
            // of the JVM.
            System.setSecurityManager(previous);
        }

        assertEquals("", CookieUtil.getCookie(app));
        assertEquals(AppConstants.DeployType.Test, DeployUtil.getDeployType());
        // what the next start reads
        assertEquals("DEBUG", new SharePreferenceUtil(app, "APP_CONSTANT").getStringValue("DEPLOY", ""));
    }
}
