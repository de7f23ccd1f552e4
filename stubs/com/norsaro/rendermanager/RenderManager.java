// Stand-in for the real-time room engine's render manager (com.norsaro.rendermanager), a renderer: it keeps which
// view shows which stream and draws nothing.
package com.norsaro.rendermanager;

import android.content.Context;

import com.norsaro.rendermanager.videoRender.IRender;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which render view shows which stream of the room engine. The engine's frames are drawn
 * by the native library; this build has no native renderer, so views stay as they are.
 */
public class RenderManager {
    private final Map<IRender, String> bindings = new HashMap<>();

    public RenderManager(Context context) {
    }

    public synchronized void bindRenderWithStream(IRender render, String streamId) {
        bindings.put(render, streamId);
    }

    public synchronized void unbindRenderWithStream(IRender render) {
        bindings.remove(render);
    }

    public synchronized void destroyRender(IRender render) {
        bindings.remove(render);
    }

    public synchronized void destroy() {
        bindings.clear();
    }
}
