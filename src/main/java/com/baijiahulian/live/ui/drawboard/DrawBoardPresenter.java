/*
 * Turns draw-board events from the view into live-room requests. An added shape becomes a model
 * tagged with the current user's name and number. Deleted shapes become an array of their ids.
 * Both are sent with the current room id and user id. Clicks are passed to the room's click
 * reporting. setRouter supplies the live room and must run first; until then, after destroy, or
 * while the room is null, every request is dropped.
 */
package com.baijiahulian.live.ui.drawboard;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.graffiti.util.LPShapeConverter;
import com.zenberix.livecore.models.LPGraffitiShapeModel;

import java.util.List;

public class DrawBoardPresenter implements DrawBoardContract.Presenter {

    DrawBoardContract.View view;

    private LiveRoomRouterListener routerListener;

    public DrawBoardPresenter(DrawBoardContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter baseRouter) {
        // The cast throws ClassCastException if the router is not a LiveRoomRouterListener.
        routerListener = (LiveRoomRouterListener) baseRouter;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void requestBrushAuthAdd(Shape shape, int measuredWidth, int measuredHeight) {
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            // The view's width and height go into the conversion along with the shape; the room id
            // is then sent as a string.
            LPGraffitiShapeModel shapeModel = LPShapeConverter.getModelFromShape(shape, measuredWidth, measuredHeight);
            shapeModel.userName = routerListener.getLiveRoom().getCurrentUser().name;
            shapeModel.userNumber = routerListener.getLiveRoom().getCurrentUser().number;
            routerListener.getLiveRoom().getBrushVM().requestBrushAuthAdd(String.valueOf(routerListener.getLiveRoom().getRoomInfoData().getCurRoomId()), routerListener.getLiveRoom().getCurrentUser().getUserId(), shapeModel);
        }
    }

    @Override
    public void requestBrushAuthDelete(List<Shape> selectedList) {
        // Skipped silently when no live room exists yet. The ids keep the
        // list order, and an empty list sends an empty array.
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            String[] shapeIds = new String[selectedList.size()];
            for (int i = 0; i < selectedList.size(); i++) {
                shapeIds[i] = selectedList.get(i).shapeId;
            }
            routerListener.getLiveRoom().getBrushVM().requestBrushAuthDelete(String.valueOf(routerListener.getLiveRoom().getRoomInfoData().getCurRoomId()), routerListener.getLiveRoom().getCurrentUser().getUserId(), shapeIds);
        }
    }

    @Override
    public void onClickEvent(String pageId, String value, int type) {
        if (null != routerListener && routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().getHubbleManager().onDrawBoardClickReport(pageId, value, type);
        }
    }

    @Override
    public void destroy() {
        view = null;
        routerListener = null;
    }
}
