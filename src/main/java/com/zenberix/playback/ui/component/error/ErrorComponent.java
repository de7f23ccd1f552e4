/*
 * Turns error events into a call to the subclass's showError, passing the "string_data" message;
 * subclasses supply how the error is shown and dismissed.
 */
package com.zenberix.playback.ui.component.error;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;

public abstract class ErrorComponent extends BaseComponent {

    public ErrorComponent(Context context) {
        super(context);
    }


    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        super.onErrorEvent(eventCode, bundle);
        // Expects a non-null bundle; a missing "string_data" entry gives a null message.
        showError(eventCode, bundle.getString("string_data"));
    }

    public abstract void showError(int errorCode, String msg);

    public abstract void dismissError();

    @Override
    public ComponentKey getKey() {
        return ComponentKey.ERROR_COMPONENT;
    }
}
