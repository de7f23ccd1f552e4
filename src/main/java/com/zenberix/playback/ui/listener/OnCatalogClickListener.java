package com.zenberix.playback.ui.listener;

/**
 * The host opens its own catalog when the catalog icon is tapped.
 */
public interface OnCatalogClickListener {
    void click();
}
