package com.zenberix.player.rx;

import rx.Subscriber;

/**
 * A subscriber that hands each item to call and only prints errors, so a failing stream never
 * crashes the player.
 */
public abstract class PlayerErrorSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(T t) {
        call(t);
    }

    public abstract void call(T t);
}
