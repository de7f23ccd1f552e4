package com.ixtavan.gaotu.network.probe;

public final class R {
    private R() {
    }
}
