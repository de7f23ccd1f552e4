// Stand-in for DanmakuFlameMaster (master.flame.danmaku), the barrage renderer, which the registry does not serve.
// Source of the items a view starts with.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    protected abstract IDanmakus parse();

    public IDanmakus getDanmakus() {
        return parse();
    }
}
