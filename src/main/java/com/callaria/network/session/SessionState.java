/*
 * Coarse session availability reported to listeners, each level carrying a rank: Offline 10,
 * Connecting 20, Connected 30.
 */
package com.callaria.network.session;

public enum SessionState {
    /**
     * 断开状态[不可用]
     */
    Offline(10),

    /**
     * 正在连接中[不可用]
     */
    Connecting(20),

    /**
     * 连接上[可用]
     */
    Connected(30);

    int state;

    SessionState(int state) {
        this.state = state;
    }

    public int showState() {
        return state;
    }
}
