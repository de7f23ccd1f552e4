package com.callaria.network.helpers.timer;

public class StrategyTimerImpl implements IStrategyTimer {
    Integer timeCount = 0;
    Boolean isTiming = false;//是否为循环定时器（定时起点以start开始算起）
    IStrategyTimerListener listen;//定时器时间到触发事件回调方法

    //计算器
    Integer currentCount = 0;
    //定时器当前状态
    TimerState timerState = TimerState.NONE;

    public StrategyTimerImpl(Integer timeCount, Boolean isTiming, IStrategyTimerListener listen) {
        this.timeCount = timeCount;
        this.isTiming = isTiming;
        this.listen = listen;
    }

    @Override
    public void start() {
        // A cancelled timer, repeating or one-shot, runs again from a count of 0.
        currentCount = 0;
        timerState = TimerState.RUNNING;
    }

    @Override
    public void resetTime() {
        currentCount = 0;
    }

    @Override
    public void cancel() {
        currentCount = 0;
        timerState = TimerState.CANCEL;
    }

    /**
     * Also stops the timer, so start must be called before the new interval takes effect.
     */
    @Override
    public void resetInterval(Integer timeCount) {
        cancel();
        this.timeCount = timeCount;
    }

    @Override
    public Integer getCurrentCount() {
        return currentCount;
    }

    @Override
    public TimerState getTimerState() {
        return timerState;
    }

    /**
     * Fires on the tick where the count reaches timeCount. For example, timeCount 3 fires on every
     * third tick. A count of 0 or below never matches.
     */
    public void timingAction() {
        if (timerState != TimerState.RUNNING) {
            return;
        }
        if (!(++currentCount).equals(timeCount)) {
            return;
        }
        currentCount = 0;
        // One-shot timers cancel themselves before firing: cancelled after, they also stopped a
        // start() made meanwhile (a reconnect that failed at once never retried).
        if (!isTiming) {
            cancel();
        }
        if (listen != null) {
            listen.timeAction();
        }
    }
}
