/*
 * Declares the playback room: a ZenbeRixVideoPlayer is bound to it, enterRoom and quitRoom bracket
 * its life, and it hands out chat, document-list, shape and page view models along with the room
 * server. reset takes new video info params; tryLocalPPTFile returns a string map for local
 * courseware.
 */
package com.zenberix.pbvm;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.pbvm.room.IRoomServer;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;

import java.util.Map;

/**
 * A playback room: the bound player, the replayed signals and the view models fed by them.
 */
public interface PBRoom {
    void bindVideoPlayer(ZenbeRixVideoPlayer player);

    ZenbeRixVideoPlayer getZenbeRixVideoPlayer();

    void enterRoom();

    ChatVM getChatVM();

    IRoomServer getPBRoomServer();

    void quitRoom();

    DocListVM getDocListVM();

    /**
     * The shape view model takes the drawing listener it will report to.
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);

    /**
     * The page view model takes the LPPPTView it drives.
     */
    PPTVM newPPTVM(LPPPTView v);

    boolean isOffline();

    void reset(IVideoInfoParams params);

    void setTaOnly(boolean taOnly);

    Map<String, String> tryLocalPPTFile();

    void memoryHelperUpdateImmediately();
}
