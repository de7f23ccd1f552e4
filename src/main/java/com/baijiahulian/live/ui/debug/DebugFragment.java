/*
 * Shows the video codec reported by the presenter as a label in the debug panel.
 */
package com.baijiahulian.live.ui.debug;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.zenberix.livecore.context.LPConstants;

public class DebugFragment extends BaseFragment implements DebugContract.View {
    public static final String TAG = DebugFragment.class.getSimpleName();
    
    @Override
    public int getLayoutId() {
        return R.layout.fragment_debug;
    }

    /**
     * The presenter is handed to the base fragment rather than kept in a field here.
     */
    @Override
    public void setPresenter(DebugContract.Presenter presenter) {
        super.setBasePresenter(presenter);
    }

    @Override
    public void showVideoCodec(final LPConstants.LPVideoCodec videoCodec) {
        // Any value other than H265, including null, is labelled H264.
        if (videoCodec == LPConstants.LPVideoCodec.VIDEO_CODECH265) {
            $.id(R.id.fragment_debug_video_codec).text("H265");
        } else {
            $.id(R.id.fragment_debug_video_codec).text("H264");
        }
    }
}
