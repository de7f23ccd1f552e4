/*
 * Presenter for the extra settings menu that switches the uplink (recorder) and downlink (player)
 * transport between TCP and UDP and sets capture resolution. setRouter caches the live room's
 * recorder and player, so it must run before subscribe and before the switch methods. subscribe
 * then shows the current link types on the view. Each switch method asks the recorder or player to
 * change, shows the new state or an error, and then sends a click report through the hubble
 * manager. destroy clears all four references.
 */
package com.baijiahulian.live.ui.extramenu;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.util.Precondition;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;

import java.util.HashMap;

public class ExtraMenuPresenter implements ExtraMenuContract.Presenter {

    private ExtraMenuContract.View mView;
    private LiveRoomRouterListener mRouterListener;
    /**
     * Uplink side, taken from the live room in setRouter.
     */
    private LPRecorder mRecorder;
    /**
     * Downlink side, also taken in setRouter.
     */
    private LPPlayer mPlayer;


    public ExtraMenuPresenter(ExtraMenuContract.View view) {
        mView = view;
    }

    @Override
    public void setVideoDefinitionChanged(LPConstants.LPResolutionType type) {
       // Passes the chosen resolution straight to the recorder, so setRouter must already have set
       // mRecorder.
       mRecorder.setCaptureVideoDefinition(type);
    }

    @Override
    public void setUpLinkTCP() {
        // setLinkType returns whether the switch took effect; only on success does the view show
        // TCP, otherwise it shows the error and the earlier state stays displayed.
        if(mRecorder.setLinkType(LPConstants.LPLinkType.TCP)){
            mView.showUpLinkTCP();
        }else {
            mView.showSwitchLinkTypeError();
        }
        // The report is sent whether or not the switch succeeded; each step of the chain is
        // null-checked, so a missing router, room or hubble manager just skips it.
        if (mRouterListener != null && mRouterListener.getLiveRoom() != null && mRouterListener.getLiveRoom().getHubbleManager() != null) {
            mRouterListener.getLiveRoom().getHubbleManager().onClickReport("4757035117471744");
        }
    }

    @Override
    public void setUpLinkUDP() {
        if (mRecorder.setLinkType(LPConstants.LPLinkType.UDP)) {
            mView.showUpLinkUDP();
        } else {
            mView.showSwitchLinkTypeError();
        }
        if (mRouterListener != null && mRouterListener.getLiveRoom() != null && mRouterListener.getLiveRoom().getHubbleManager() != null) {
            mRouterListener.getLiveRoom().getHubbleManager().onClickReport("4757035117471744");
        }
    }

    @Override
    public void setDownLinkTCP() {
        // The player is only asked to switch when the room engine is AV_SDK; with any other
        // engine, or no router or room, short-circuiting skips setLinkType and the error is shown.
        if (mRouterListener!=null&&mRouterListener.getLiveRoom()!=null&&mRouterListener.getLiveRoom().getRoomEngineType() == LPPlayerType.AV_SDK &&mPlayer.setLinkType(LPConstants.LPLinkType.TCP)) {
            mView.showDownLinkTCP();
        } else {
            mView.showSwitchLinkTypeError();
        }
        if (mRouterListener != null && mRouterListener.getLiveRoom() != null && mRouterListener.getLiveRoom().getHubbleManager() != null) {
            mRouterListener.getLiveRoom().getHubbleManager().onClickReport("4757035117471744");
        }
    }

    @Override
    public void setDownLinkUDP() {
        // Same AV_SDK gate as setDownLinkTCP, for UDP.
        if (mRouterListener!=null&&mRouterListener.getLiveRoom()!=null&&mRouterListener.getLiveRoom().getRoomEngineType() == LPPlayerType.AV_SDK&&mPlayer.setLinkType(LPConstants.LPLinkType.UDP)) {
            mView.showDownLinkUDP();
        } else {
            mView.showSwitchLinkTypeError();
        }
        if (mRouterListener != null && mRouterListener.getLiveRoom() != null && mRouterListener.getLiveRoom().getHubbleManager() != null) {
            mRouterListener.getLiveRoom().getHubbleManager().onClickReport("4757035117471744");
        }
    }

    @Override
    public void commonClick(String reportId) {
        // Builds a two-entry map with the given id as info_type and live_type fixed at "0";
        // nothing is sent without a router and room.
        if (mRouterListener != null && mRouterListener.getLiveRoom() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("info_type", reportId);
            map.put("live_type", "0");
            mRouterListener.getLiveRoom().commonClickReport(map);
        }
    }

    @Override
    public LPPlayerType getRoomEngineType() {
        // Falls back to AV_SDK when router, room or engine type is null, so the result is never
        // null.
        return mRouterListener != null && mRouterListener.getLiveRoom() != null && mRouterListener.getLiveRoom().getRoomEngineType() != null ?
                mRouterListener.getLiveRoom().getRoomEngineType() : LPPlayerType.AV_SDK;
    }

    @Override
    public void subscribe() {
        // setRouter has to have been called before this.
        Precondition.checkNotNull(mRouterListener);
        if (mView == null) {
            return;
        }
        // Anything but TCP, including a null recorder, is shown as UDP; the player below follows
        // the same rule.
        if (mRecorder != null && mRecorder.getLinkType() == LPConstants.LPLinkType.TCP) {
            mView.showUpLinkTCP();
        } else {
            mView.showUpLinkUDP();
        }
        if (mPlayer != null && mPlayer.getLinkType() == LPConstants.LPLinkType.TCP) {
            mView.showDownLinkTCP();
        } else {
            mView.showDownLinkUDP();
        }
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setRouter(BaseRouter router) {
        // Any router other than a LiveRoomRouterListener fails this cast with ClassCastException.
        mRouterListener = (LiveRoomRouterListener) router;
        mRecorder = mRouterListener.getLiveRoom().getRecorder();
        mPlayer = mRouterListener.getLiveRoom().getPlayer();
    }


    @Override
    public void destroy() {
        mRecorder = null;
        mRouterListener = null;
        mPlayer = null;
        mView = null;
    }
}
