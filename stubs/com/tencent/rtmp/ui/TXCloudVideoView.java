// Stand-in for Tencent LiteAV SDK (com.tencent.rtmp.ui.TXCloudVideoView): the view a TRTC stream
// renders into; here an empty FrameLayout.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
