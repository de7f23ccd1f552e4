package com.zenberix.wzzbvideoplayer.constant;

/**
 * Deploy environment; its type indexes the HostConfig host arrays (test, beta, production).
 */
public enum PlayerEnv {
    TEST(0), BETA(1), PROD(2);

    private final int type;

    PlayerEnv(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
