// Stand-in for libdanmaku (com.ixtavan.libdanmaku), the barrage library, not in the sources: a callback doing nothing.
package com.ixtavan.libdanmaku.custom.simple;

import master.flame.danmaku.controller.DrawHandler;

/**
 * Callback with nothing to do by default; override what is needed.
 */
public class SimpleDanmakuCallback implements DrawHandler.Callback {
    @Override
    public void prepared() {
    }
}
