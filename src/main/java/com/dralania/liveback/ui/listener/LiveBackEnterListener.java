package com.dralania.liveback.ui.listener;

/**
 * The host hears whether entering a liveback worked.
 */
public interface LiveBackEnterListener {
    void onLoadError(int errorNo, String msg);

    void onLoadingComplete();
}
