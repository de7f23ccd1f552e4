/*
 * Lifecycle of a strategy timer: never started, running, or cancelled.
 */
package com.callaria.network.helpers.timer;

public enum TimerState {
    NONE, RUNNING, CANCEL;
}
