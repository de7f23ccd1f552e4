/*
 * Drives one launch of the program under Robolectric with native graphics and dumps what each
 * screen shows. The backend is started once before the single test, so it is already listening
 * when App (here TestHostApp) starts calling it. The test builds the launcher activity, lets the
 * main looper run for a second so the agreement dialog appears, clicks its positive button, and
 * builds whatever activity the launcher asked for next from that intent. show prints each screen's
 * tree with print and renders it to a PNG. The run ends by waiting for the backend's collector to
 * get an event and listing every request the backend received.
 */
package com.valravia.weishi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.weishi.guide.MainActivity;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (not a test): starts the stand-in backend, then launches the program the way Android
 * does, in Robolectric: App, then the launcher MainActivity, agreeing to the user agreement, then
 * WSMainActivity. Prints each screen's view tree and writes a PNG of it to target/screens/, then what
 * reached the stand-in.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHostApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static StandInBackend backend;

    @BeforeClass
    public static void startStandIn() {
        // Started before the test body, so the program's first requests have somewhere to go.
        backend = StandIn.start();
    }

    @Test
    public void start() throws Exception {
        // The instance is the TestHostApp subclass, so its superclass name printed here is App's.
        System.out.println("== App started: " + App.getInstance().getClass().getSuperclass().getName());

        // setup() runs create, start, resume and makes the activity visible, so the decor view is
        // laid out and show can draw it.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show("1-launch-screen", launcher.getWindow().getDecorView());

        // Moves the main looper's clock one second ahead so delayed posts run; the agreement
        // dialog is then taken as the most recently shown dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("2-user-agreement", agreement.getWindow().getDecorView());

        System.out.println("== tapping agree");
        agreement.findViewById(R.id.dialog_user_agreement_positive_bt).performClick();
        // Robolectric does not start activities by itself: the click only records an intent on the
        // launcher's shadow, and the next screen is built from that intent by hand.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(WSMainActivity.class, next).setup().get();
        show("3-main-screen " + main.getClass().getName(), main.getWindow().getDecorView());

        // Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper each
        // round so callbacks posted there run, until the collector has an event; it goes on even
        // if none arrived.
        for (int i = 0; i < 100 && backend.collector.events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== reached the stand-in backend " + backend.url());
        backend.requests.forEach(request -> System.out.println("  " + request));
    }

    /**
     * Always prints the tree, but draws only a root laid out with a nonzero size, because
     * createBitmap rejects zero dimensions. The file takes the name up to its first space, so
     * "3-main-screen com.x.Y" is written as 3-main-screen.png.
     */
    private static void show(String name, View root) throws IOException {
        System.out.println("== screen " + name);
        print(root, "  ");
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, name.split(" ")[0] + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  PNG: " + png.getAbsolutePath());
        }
    }

    /**
     * Depth-first, one line per view, children indented two more spaces: class name, id, quoted
     * text when not empty, visibility when not VISIBLE, then width x height.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry makes getResourceEntryName throw
            // Resources.NotFoundException, a RuntimeException; the raw number is printed then.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        line.append(" ").append(view.getWidth()).append('x').append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
