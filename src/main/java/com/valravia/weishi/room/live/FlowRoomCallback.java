/*
 * Lifecycle callback the live SDK calls for a room. It keeps the context from initInstance or
 * onPrepareParams, and when loading is dismissed it shows a sign dialog once, for the room number
 * LiveUtil saved at entry. onDestroy marks the room as exited in WSLiveModule and releases the
 * SignTool. Most of the other callbacks are left empty.
 */
package com.valravia.weishi.room.live;

import android.content.Context;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.valravia.weishi.room.dialog.SignDialog;
import com.valravia.weishi.room.tools.SignTool;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPCommendModel;

import java.io.Serializable;
import java.util.HashMap;

public class FlowRoomCallback implements LiveSDKWithUI.FlowBusinessListener {

    private Context mContext;
    /**
     * Set once the sign tool has been created and never reset, not even in onDestroy, so each
     * instance shows the sign dialog at most once.
     */
    private boolean isExecuteSign;
    private SignTool mSignTool;

    @Override
    public void onLoadingDismiss() {
        // The room number is LiveUtil's static value; it is null before entryRoom runs or after
        // LiveRoomCallback clears it.
        executeSign(LiveUtil.getRoomNumber());
    }

    @Override
    public void getStudentCoinCount(String userId, String roleName, boolean isStudentCoinCount, LiveSDKWithUI.StudentCoinCountGetListener listener) {

    }

    @Override
    public void goldCoinsIncrease(int currentIncrease, int totalIncrease, boolean isActiveSign, String currentUserId, LiveSDKWithUI.GoldCoinsIncreaseListener listener) {

    }

    @Override
    public void loadEmojiList(LiveSDKWithUI.EmojiLoadListener listener) {

    }

    @Override
    public void onRoomConnectStateChange(LPConstants.RoomConnectState roomConnectState) {

    }

    /**
     * 进入房间页面生命周期
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void initInstance(Context context, HashMap<String, Serializable> data) {
        this.mContext = context;
    }

    @Override
    public void onFirstFrame(Context context) {

    }

    @Override
    public void onDestroy() {
        WSLiveModule.setExitRoom(true);

        // The sign tool exists only if executeSign got past its guards, so it can be null here.
        if (mSignTool != null) {
            mSignTool.clear();
            mSignTool = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onReceiveIFrameOperation(Context context, LPCommendModel lpCommendModel, boolean showAll) {

    }

    @Override
    public void onPrepareParams(Context context) {
        this.mContext = context;
    }

    @Override
    public String[] onHttpDnsLookUp(String domainName) {
        // An empty array comes back for every domain name.
        return new String[0];
    }


    private void executeSign(String roomNumber) {

        // onLoadingDismiss can fire more than once; after the first successful run, later calls
        // return here.
        if (isExecuteSign) {
            return;
        }

        // Returns without setting the flag, so a later call can still show the dialog once a
        // context and room number are available.
        if (roomNumber == null || mContext == null) {
            return;
        }

        isExecuteSign = true;

        mSignTool = new SignTool(mContext, roomNumber, true);
        // The quit listener's body is empty, so choosing quit runs no exit steps from this
        // callback.
        mSignTool.setOnClickQuitRoomListener(new SignDialog.OnClickQuitRoomListener() {
            @Override
            public void quitRoom() {
            }
        });
        mSignTool.show();
    }

}
