/*
 * Exercises WzzbBaseActivity through RoomActivity, a minimal subclass that counts network-state
 * callbacks and exposes showDialogFragment. The first test checks the keep-screen-on window flag
 * and polls until a network report arrives. It then shows a SettingDialog twice with a recording
 * presenter and follows the presenter calls through dismiss. The other tests use the same activity
 * for a one-button CommonDialog and for FileUtil.saveImage, whose effect on the gallery is read
 * from the shadowed broadcasts and the content resolver.
 */
package com.valravia.android.zenberix_basesdk.activity;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valravia.android.zenberix_basesdk.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_basesdk.util.CommonDialog;
import com.valravia.android.zenberix_basesdk.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The base activity keeps the screen on and reports the network state; a dialog it shows
 * gets its content and title, and the dialog's presenter subscribes with the view and is destroyed
 * with the fragment. An image it saves reaches the gallery once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WzzbBaseActivityTest {

    /**
     * Fills the abstract hooks with no-ops and a stock one-line layout, so only the base class's
     * own behaviour is under test.
     */
    public static class RoomActivity extends WzzbBaseActivity {
        /**
         * Incremented on each onNetStateChanged call and read by the polling loop in the test.
         */
        int netChanges;

        @Override protected void onNetStateChanged() { netChanges++; }
        @Override protected void initViews() { }
        @Override protected void init(Bundle state) { }
        @Override protected int getLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override protected void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { }
        @Override protected void onActivityRenderOver() { }

        /**
         * Gives the test access to the protected showDialogFragment.
         */
        void show(BaseDialogFragment dialog) {
            showDialogFragment(dialog);
        }
    }

    /**
     * Its init sets the title, the edit-button text and the editable state through the base
     * dialog's chained setters. It then writes "speed" into the content view, which is a TextView
     * because the stock layout's root is one.
     */
    public static class SettingDialog extends BaseDialogFragment {
        @Override protected int getLayoutId() { return android.R.layout.simple_list_item_1; }

        @Override
        protected void init(Bundle savedInstanceState, Bundle arguments) {
            title("Settings").editText("Save").editable(true);
            ((TextView) contentView).setText("speed");
        }

        /**
         * Exposes the protected setBasePresenter so that a recording presenter can be attached
         * before the dialog is shown.
         */
        void bind(BasePresenter presenter) {
            setBasePresenter(presenter);
        }
    }

    @Test
    public void activityKeepsScreenOnReportsNetworkAndDrivesDialogPresenter() throws Exception {
        ActivityController<RoomActivity> controller = Robolectric.buildActivity(RoomActivity.class).setup();
        RoomActivity activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The report is not expected synchronously after setup. The loop therefore idles the main
        // looper and sleeps in 20 ms steps for up to 5000 ms before the assertion fails.
        long deadline = System.currentTimeMillis() + 5000;
        while (activity.netChanges == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("network state never reported", activity.netChanges > 0);

        final List<String> calls = new ArrayList<>();
        SettingDialog dialog = new SettingDialog();
        // Each presenter call is recorded by name, so the order of subscribe, unSubscribe and
        // destroy can be checked as one string.
        dialog.bind(new BasePresenter() {
            @Override public void setRouter(BaseRouter router) { calls.add("router"); }
            @Override public void subscribe() { calls.add("subscribe"); }
            @Override public void unSubscribe() { calls.add("unSubscribe"); }
            @Override public void destroy() { calls.add("destroy"); }
        });
        activity.show(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        // A second show of the added dialog adds nothing.
        activity.show(dialog);
        shadowOf(Looper.getMainLooper()).idle();

        // The tag is expected to be the simple class name followed by the dialog's hashCode, and
        // only one fragment is in the manager after the two shows.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SettingDialog" + dialog.hashCode()));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(dialog.getDialog().isShowing());
        // The title set in init reaches the base dialog's title view.
        assertEquals("Settings", ((TextView) dialog.getDialog().findViewById(R.id.base_dialog_title)).getText().toString());
        // Only subscribe has run while the dialog is up, and setRouter has not been called.
        assertEquals("[subscribe]", calls.toString());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing is expected to bring unSubscribe and then destroy, in that order.
        assertEquals("[subscribe, unSubscribe, destroy]", calls.toString());
    }

    @Test
    public void singleButtonClosesCommonDialogWithoutListener() {
        RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        // Only a title and the single button's text are set, with no click listener.
        CommonDialog dialog = CommonDialog.getInstance(activity).title("No network").singleSelect("OK");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the single button is not shown", dialog.findViewById(R.id.text_single).isShown());
        dialog.findViewById(R.id.text_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The single button closes the dialog on its own when no listener is given.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedImageReachesTheGalleryOnce() {
        RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        // Creates DCIM/Camera under external storage before saving, so the folder is already in
        // place for the save.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera").mkdirs();

        // Saves a 4x4 ARGB bitmap as a PNG under the name "weishi".
        FileUtil.saveImage(activity, "weishi", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);

        List<Intent> scans = new ArrayList<>();
        // Keeps only the media-scan broadcasts out of all the intents the application sent.
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) scans.add(sent);
        }
        assertEquals("the written file is scanned", 1, scans.size());
        // An empty insert log on the content resolver shows that the image was not also added as a
        // second copy.
        assertTrue("no second copy is inserted", shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
