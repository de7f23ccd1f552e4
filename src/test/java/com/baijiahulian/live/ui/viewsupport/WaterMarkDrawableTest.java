package com.baijiahulian.live.ui.viewsupport;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The rooms' watermark, drawn as a view's background (live rooms and playback). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkDrawableTest {

    /** The watermark leaves the canvas as it found it, so what the view draws after it stays upright. */
    @Test
    public void watermarkLeavesTheCanvasUnturned() {
        Context context = RuntimeEnvironment.getApplication();
        for (Drawable mark : new Drawable[] {new WaterMarkDrawable(context, Arrays.asList("Ann 1007")),
                new com.zenberix.playback.ui.component.custom.WaterMarkDrawable(context, Arrays.asList("Ann 1007"))}) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
            mark.setBounds(0, 0, 200, 100);
            mark.draw(canvas);
            assertTrue(canvas.getMatrix().isIdentity());
        }
    }
}
