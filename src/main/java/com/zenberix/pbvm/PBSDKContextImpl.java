/*
 * Holds the context and SAEngine given by the room, lazily builds a single PBRoomServer from them,
 * and supplies a default current user. onDestroy releases the server and drops the context, so a
 * later getRoomServer would build a new server with a null context.
 */
package com.zenberix.pbvm;

import com.zenberix.livecore.context.LPConstants;
import android.content.Context;

import com.zenberix.pbvm.models.PBUserModel;
import com.zenberix.pbvm.room.IRoomServer;
import com.zenberix.pbvm.room.PBRoomServer;
import com.zenberix.sae.SAEngine;

public class PBSDKContextImpl implements PBSDKContext {

    private PBUserModel currentUser;


    private Context mContext;

    private IRoomServer pbChatServer;

    private SAEngine mSAEngine;


    public PBSDKContextImpl(Context context, SAEngine saEngine){
        this.mContext = context;
        this.mSAEngine = saEngine;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public IRoomServer getRoomServer() {
        if (pbChatServer == null) {
            pbChatServer = new PBRoomServer(mContext, mSAEngine);
        }
        return pbChatServer;
    }

    @Override
    public void onDestroy() {
        if (pbChatServer != null) {
            pbChatServer.release();
            pbChatServer = null;
        }
        mContext = null;
    }

    @Override
    public PBUserModel getCurrentUser() {
        // The default user is built once: an Android end type, the Assistant role, userId
        // "-2147483648" (Integer.MIN_VALUE as text) and status 1.
        if (null == currentUser) {

            currentUser = new PBUserModel();
            currentUser.endType = LPConstants.LPEndType.Android;
            currentUser.type = LPConstants.LPUserType.Assistant;
            currentUser.userId = String.valueOf(Integer.MIN_VALUE);
            currentUser.status = 1;
        }
        return currentUser;
    }
}
