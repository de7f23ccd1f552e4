package com.zenberix.pbvm;

import android.content.Context;

import com.zenberix.pbvm.models.PBUserModel;
import com.zenberix.pbvm.room.IRoomServer;

/**
 * What the playback view models share: the context, the room server and the current user.
 */
public interface PBSDKContext {
    Context getContext();

    IRoomServer getRoomServer();

    void onDestroy();

    PBUserModel getCurrentUser();
}
