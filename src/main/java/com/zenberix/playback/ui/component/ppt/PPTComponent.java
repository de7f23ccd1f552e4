/*
 * Public concrete subclass that adds no behaviour to BasePPTComponent.
 */
package com.zenberix.playback.ui.component.ppt;

import android.content.Context;

public class PPTComponent extends BasePPTComponent {

    public PPTComponent(Context context) {
        super(context);
    }
}
