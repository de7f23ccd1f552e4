// Stand-in for DanmakuFlameMaster (master.flame.danmaku), the barrage renderer, which the registry does not serve.
// A collection of barrage items (what a parser yields).
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    Collection<BaseDanmaku> items();
}
