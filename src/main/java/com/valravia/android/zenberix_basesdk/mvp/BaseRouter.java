package com.valravia.android.zenberix_basesdk.mvp;

/**
 * What a presenter is handed to reach the room or player that hosts its view (the room view, a
 * player component, a router bridge). Each presenter casts it to the listener type it needs.
 */
public interface BaseRouter {
}
