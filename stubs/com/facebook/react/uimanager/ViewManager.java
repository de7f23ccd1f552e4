// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes the native views JavaScript names.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
