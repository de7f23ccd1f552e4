/*
 * Finds the teacher's stream in the speak queue and passes its video codec to the debug view when
 * subscribed. Nothing is shown if there is no teacher or the teacher is not in the queue.
 */
package com.baijiahulian.live.ui.debug;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.util.Precondition;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.models.imodels.IMediaModel;

import java.util.List;

public class DebugPresenter implements DebugContract.Presenter {

    private DebugContract.View mView;

    private LiveRoomRouterListener mRouterListener;

    public DebugPresenter(DebugContract.View debugView) {
        mView = debugView;
    }

    @Override
    public void subscribe() {
        // setRouter must be called before subscribe, or this check fails.
        Precondition.checkNotNull(mRouterListener);
        IMediaModel mediaModel = getTeacherMediaModel();
        if (mediaModel != null) {
            mView.showVideoCodec(mediaModel.getVideoCodec());
        }
    }

    private IMediaModel getTeacherMediaModel() {
        // No teacher in the room means there is no stream to look up.
        if (mRouterListener.getLiveRoom().getTeacherUser() == null) {
            return null;
        }

        List<IMediaModel> mediaModels = mRouterListener.getLiveRoom().getSpeakQueueVM().getSpeakQueueList();
        for (IMediaModel mediaModel : mediaModels) {
            // Matches by user id, and the first queue entry for the teacher wins.
            if (mediaModel.getUser().getUserId().equals(mRouterListener.getLiveRoom().getTeacherUser().getUserId())) {
                return mediaModel;
            }
        }
        return null;
    }


    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setRouter(BaseRouter router) {
        mRouterListener = (LiveRoomRouterListener) router;
    }
}
