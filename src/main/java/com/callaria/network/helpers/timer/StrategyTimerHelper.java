/*
 * Drives every timer it creates from one shared one-second tick on a Handler, calling timingAction
 * on each registered timer per tick. start() begins the ticking and cancel() cancels every timer
 * and removes the tick. The two factory methods build a repeating or a one-shot timer, register it
 * and return it.
 */
package com.callaria.network.helpers.timer;

import android.os.Handler;

import java.util.ArrayList;

public class StrategyTimerHelper {
    /**
     * new Handler() binds to the Looper of the constructing thread, so the ticks and every
     * listener callback run on that thread.
     */
    private Handler mHandler = new Handler();
    ArrayList<StrategyTimerImpl> timerList = new ArrayList();
    private Runnable myRunnale = new Runnable() {
        @Override
        public void run() {
            // The runnable re-posts itself before running the timers, so ticking goes on until
            // cancel() removes it.
            mHandler.postDelayed(myRunnale, 1000);
            actionAllTimer();
        }
    };

    public void start() {
        mHandler.post(myRunnale);
    }

    public void cancel() {
        //遍历取消所有计时器
        for (StrategyTimerImpl timer : timerList) {
            timer.cancel();
        }
        mHandler.removeCallbacks(myRunnale);
    }

    /**
     * Creates a one-shot timer: after timeCount ticks it fires once and cancels itself; it stays
     * idle until start() is called.
     */
    public IStrategyTimer getStrategyDelayTimerWithListen(Integer timeCount, IStrategyTimerListener listen) {
        return getStrategyTimer(timeCount, false, listen);
    }

    /**
     * Creates a repeating timer that fires every timeCount ticks after start().
     */
    public IStrategyTimer getStrategyTimerWithListen(Integer timeCount, IStrategyTimerListener listen) {
        return getStrategyTimer(timeCount, true, listen);
    }

    private IStrategyTimer getStrategyTimer(Integer timeCount, Boolean isTiming, IStrategyTimerListener listen) {
        StrategyTimerImpl strategyTimer = new StrategyTimerImpl(timeCount, isTiming, listen);
        timerList.add(strategyTimer);
        return strategyTimer;
    }

    private void actionAllTimer() {
        for (StrategyTimerImpl timer : timerList) {
            timer.timingAction();
        }
    }
}
