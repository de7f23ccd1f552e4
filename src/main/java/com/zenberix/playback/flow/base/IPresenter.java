package com.zenberix.playback.flow.base;

/**
 * The presenter side of a flow playback contract.
 */
public interface IPresenter {
}
