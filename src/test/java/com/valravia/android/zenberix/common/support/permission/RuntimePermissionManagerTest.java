/*
 * Checks RuntimePermissionManager.requestPermission with a CAMERA request built by camera(), whose
 * callback writes "success N" or "failed N" into results. The first test uses a FragmentActivity:
 * it closes the rationale dialog while the permission is missing, then asks again after
 * Robolectric's application shadow has granted CAMERA. The second test uses a plain Activity. It
 * presses the request button in the dialog and answers the recorded system prompt by hand with a
 * result intent that carries the granted state.
 */
package com.valravia.android.zenberix.common.support.permission;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.valravia.android.zenberix_basesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A granted permission is reported at once; a missing one brings up the rationale dialog,
 * and closing it reports the request as failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimePermissionManagerTest {

    /**
     * Callback outcomes stored as "success <code>" or "failed <code>" and compared through
     * List.toString().
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Builds a necessary request for a single permission. Its request code is echoed in results,
     * so each step of a test can be told apart by its code.
     */
    private PermissionsEntity camera(int requestCode) {
        return new PermissionsEntity.PermissionBuild(new String[]{Manifest.permission.CAMERA}, requestCode)
                .necessary(true)
                .addRequestCallBack(new IPermissionRequestCallBack() {
                    @Override
                    public void onPermissionGainedSuccess(int code) {
                        results.add("success " + code);
                    }

                    @Override
                    public void onPermissionGainedFailed(int code) {
                        results.add("failed " + code);
                    }
                })
                .build();
    }

    @Test
    public void grantedIsReportedAtOnceMissingAsksAndCancelFails() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        RuntimePermissionManager.requestPermission(camera(11), activity);
        // The dialog appears through main-looper work, so the looper is idled before ShadowDialog
        // is asked for the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no rationale dialog for a missing permission", dialog);
        assertTrue(dialog.isShowing());
        // Closing the rationale is expected to report failure with the request's own code, 11.
        dialog.findViewById(R.id.permission_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed 11]", results.toString());

        // Cleared so that the second request's outcome is checked on its own.
        results.clear();
        // With CAMERA granted on the application, the next request is expected to report success
        // without any dialog step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RuntimePermissionManager.requestPermission(camera(12), activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success 12]", results.toString());
    }

    @Test
    public void plainActivityAnswerReachesTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RuntimePermissionManager.requestPermission(camera(21), activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The permission_request button moves on to the system prompt, which Robolectric records
        // as an activity started for result instead of showing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_request).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no system prompt was asked for", prompt);

        // The grant is made before the answer arrives, so any check of the permission state after
        // the result agrees with the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The answer carries an array of permission names and a matching array with one result per
        // name, here PERMISSION_GRANTED.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        // Delivers the answer with RESULT_OK for the recorded prompt intent. The callback is
        // expected to see it even though this activity is not a FragmentActivity.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success 21]", results.toString());
    }
}
