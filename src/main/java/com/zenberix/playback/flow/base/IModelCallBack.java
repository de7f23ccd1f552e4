/*
 * Load callback: LoadSuccess carries data of type T, and LoadFailed reports failure with no
 * detail.
 */
package com.zenberix.playback.flow.base;

public interface IModelCallBack<T> {

    void LoadSuccess(T data);
    void LoadFailed();
}
