package com.valravia.weishi.server;

import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.zenberix.log.Constants;
import com.zenberix.log.DeployType;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import org.robolectric.shadows.ShadowMediaPlayer;


/**
 * The one place where the start command and the tests point the program at the stand-in backend: starts it,
 * forgets what earlier callers left there, and points the hosts that stand only in first-commit constants at it
 * (hosts with a setting of their own follow the Test deploy type).
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInBackend start() {
        StandInBackend backend = StandInBackend.get();
        backend.reset();
        UrlConstants.HUBBLE_HOST[HubbleConstants.HubbleDeployType.Test.ordinal()] = backend.url().replaceAll("/$", "");
        Constants.SERVER[DeployType.TEST.ordinal()] = Constants.SERVER_FAST[DeployType.TEST.ordinal()] = backend.url();
        HostConfig.HOSTS_WEB[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        HostConfig.HOSTS_WEB_DCDN[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        HostConfig.HOSTS_FAST_WEB[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        PBConstants.HOSTS[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        PBConstants.HOSTS_DOT[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        PBConstants.HOST_FEED[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        PBConstants.HOST_ILIVE[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        com.zenberix.playback.UrlConstants.KNOWLEDGE_URL[PlayerEnv.TEST.getType()] = "http://127.0.0.1:" + StandInBackend.PORT;
        LiveSDK.init(LPConstants.LPDeployType.Test); // as LiveUtil.entryRoom sets it under the app's Test deploy type
        LiveSDK.templateType = LPConstants.ClassTemplateType.STANDARD; // a room of an earlier caller leaves its own
        LPConstants.HOSTS_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        LPConstants.QUICK_HOST_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        LPConstants.QUICK_DNS_HOST_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        LPConstants.ILIVE_HOST_WEB[LPConstants.LPDeployType.Test.getType()] = backend.url();
        // the device's player plays each sound the program opens (the asset sounds), as a phone does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        return backend;
    }
}
