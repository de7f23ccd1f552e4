// Stand-in for libdanmaku (com.ixtavan.libdanmaku), the barrage library, not in the sources: an empty stuffer proxy.
package com.ixtavan.libdanmaku.custom.simple;

import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * Items hold no resources of their own, so there is nothing to prepare or release.
 */
public class SimpleCacheStufferProxy extends BaseCacheStuffer.Proxy {
}
