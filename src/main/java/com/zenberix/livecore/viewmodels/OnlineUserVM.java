/*
 * Declares the online-user contract: lookup by id, user id, user number or list position, counts
 * of all and studying users, loadMoreUser for paging, and streams for the user list, joins, leaves
 * and count changes.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface OnlineUserVM {

    IUserModel getUserById(String id);

    // 获取某个用户
    IUserModel getUser(int pos);

    // return 所有的用户数量
    int getUserCount();

    // return在学用户数
    int getStudyingCount();

    Flowable<List<IUserModel>> getObservableOfOnlineUser();

    Observable<IUserInModel> getObservableOfUserIn();

    /**
     * Leaves carry only a String, not a user model.
     */
    Observable<String> getObservableOfUserOut();

    Flowable<LPResRoomUserCountModel> getObservableOfUserCountChange();

    void loadMoreUser();

    void destroy();

    IUserModel getUserByUserId(String userId);

    IUserModel getUserByUserNumber(String userNumber);
}
