/*
 * Launches CropImageActivity under Robolectric with a 400x200 PNG written to a temporary folder
 * and square crop options, then presses confirm. From the photos source the result must be
 * RESULT_OK with an intent naming a saved 100x100 file; from an unrecognised source type the
 * result must be RESULT_CANCELED.
 */
package com.callaria.superclass.gtpicker.internal.ui;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callaria.superclass.gtpicker.R;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop screen crops the picked picture to the requested square and returns the
 * saved file; a crop screen started from elsewhere returns no result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a new 400x200 PNG, which the folder rule deletes after the test; newFile throws if
     * the name already exists, so this may run only once per test.
     */
    private Intent cropIntent(String fromType) throws Exception {
        File picture = folder.newFile("picture.png");
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageOptions options = new CropImageOptions();
        // A fixed 1:1 ratio with a requested 100x100 output means the saved crop must be exactly
        // 100 by 100, even though the source is 2:1.
        options.fixAspectRatio = true;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        options.outputRequestWidth = 100;
        options.outputRequestHeight = 100;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_IMAGE_PATH, picture.getAbsolutePath());
        intent.putExtra(CropImageActivity.EXTRA_FROM_TYPE, fromType);
        intent.putExtra(CropImageActivity.EXTRA_CROP_OPTIONS, options);
        return intent;
    }

    @Test
    public void confirmSavesSquareCrop() throws Exception {
        Activity activity = Robolectric.buildActivity(CropImageActivity.class,
                cropIntent(CropImageActivity.FROM_TYPE_PHOTOS))
                .setup().get();
        // The result is read straight after the click with no looper idling, so confirming must
        // set the result before performClick returns.
        activity.findViewById(R.id.tv_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra(CropImageActivity.EXTRA_IMAGE_PATH);
        assertNotNull(path);
        // decodeFile returns null for a missing or unreadable file, so such a file fails here with
        // an exception on getWidth rather than with an assertion message.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void unknownSourceGivesNoResult() throws Exception {
        Activity activity = Robolectric.buildActivity(CropImageActivity.class,
                cropIntent("other"))
                .setup().get();
        activity.findViewById(R.id.tv_confirm).performClick();
        // RESULT_CANCELED is an activity's default result code, so this holds as long as confirm
        // sets no result for the source type "other".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
