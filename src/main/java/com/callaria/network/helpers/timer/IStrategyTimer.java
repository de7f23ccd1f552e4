/*
 * A tick-counting timer that can be started, restarted, cancelled and re-sized.
 */
package com.callaria.network.helpers.timer;

public interface IStrategyTimer {
    void start();

    void resetTime();

    void cancel();

    void resetInterval(Integer timeCount);

    Integer getCurrentCount();

    TimerState getTimerState();
}
