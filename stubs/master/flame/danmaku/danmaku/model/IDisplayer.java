// Stand-in for DanmakuFlameMaster (master.flame.danmaku), the barrage renderer, which the registry does not serve.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** Text drawn with an outline in the item's shadow colour; the style value is the outline width. */
    int DANMAKU_STYLE_STROKEN = 2;
}
