/*
 * Connection stages from connect or reconnect through four handshake steps to success, plus
 * failure and close states, each carrying an integer code read through showState.
 */
package com.callaria.network.connection;

public enum ConnectState {
    CONNECT(10),
    RECONNECT(11),

    SOCKET_CONNECT(20),//握手 1/4
    HANDSHAKE_REQUEST(30),//握手 2/4
    HANDSHAKE_RESPONSE(40),//握手 3/4
    CONNECT_SUCCESS(50),//握手 4/4

    CONNECT_FAIL(60),
    CONNECT_FAIL_TIMEOUT(61),
    CONNECT_FAIL_PONG_TIMEOUT(62),
    CONNECT_FAIL_CLOSE(70);

    int state;

    ConnectState(int state) {
        this.state = state;
    }

    public int showState() {
        return state;
    }
}
