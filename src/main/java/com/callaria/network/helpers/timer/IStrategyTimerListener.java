/*
 * Called by a strategy timer each time its tick count is reached.
 */
package com.callaria.network.helpers.timer;

public interface IStrategyTimerListener {

    void timeAction();
}
