// Stand-in for the live engine's renderer factory: it makes the stand-in ViEAndroidSurfaceView.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Makes the view the live engine renders a remote stream into.
 */
public class ViESurfaceViewRenderer {

    /**
     * useOpenGL chooses the GL renderer in the engine; the stand-in engine has one view for both.
     */
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGL) {
        return new ViEAndroidSurfaceView(context);
    }
}
