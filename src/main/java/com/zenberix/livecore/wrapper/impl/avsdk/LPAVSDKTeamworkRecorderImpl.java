/*
 * Publishes like its parent but announces media changes through sendTeamworkMediaPublish. It also
 * signals when preview starts or stops while a stream is live.
 */
package com.zenberix.livecore.wrapper.impl.avsdk;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;

public class LPAVSDKTeamworkRecorderImpl extends LPAVSDKRecorderImpl {

    public LPAVSDKTeamworkRecorderImpl(LivePlayer livePlayer,
                               LPMediaServerInfoModel serverInfoModel,
                               LPSDKContext sdkContext) {
        super(livePlayer, serverInfoModel, sdkContext);
    }

    @Override
    public void sendSignal() {
        sdkContext.getMediaVM().sendTeamworkMediaPublish();
    }

    /**
     * The parent's startPreview and stopPreview send no signal, so one is added here only when
     * publishing.
     */
    @Override
    public void startPreview() {
        super.startPreview();
        if (isPublishing()) {
            sendSignal();
        }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if (isPublishing()) {
            sendSignal();
        }
    }
}
