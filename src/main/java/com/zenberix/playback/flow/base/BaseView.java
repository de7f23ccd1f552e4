package com.zenberix.playback.flow.base;

/**
 * The view side of a flow playback contract, typed by its presenter.
 */
public interface BaseView<T> {
}
