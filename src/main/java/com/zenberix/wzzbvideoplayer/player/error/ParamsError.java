/*
 * Declares a checked throwable that carries only a detail message for invalid parameters.
 */
package com.zenberix.wzzbvideoplayer.player.error;

public class ParamsError extends Throwable {
    public ParamsError(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
