// Stand-in for DanmakuFlameMaster (master.flame.danmaku), the barrage renderer, which the registry does not serve.
package master.flame.danmaku.controller;

public class DrawHandler {

    public interface Callback {
        /** The view has read its parser and can start. */
        void prepared();
    }
}
