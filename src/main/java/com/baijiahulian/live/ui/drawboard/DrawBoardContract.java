/*
 * Declares the draw-board view and presenter pair. The view only carries its presenter. The
 * presenter sends a new shape along with the drawing view's size, sends a batch of deleted shapes,
 * and reports click events by page id, value and type.
 */
package com.baijiahulian.live.ui.drawboard;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.graffiti.shape.Shape;

import java.util.List;

public class DrawBoardContract {

    public interface View extends BaseView<Presenter> {
        
    }

    public interface Presenter  extends BasePresenter{
        /**
         *   请求画笔添加消息
         *
         * @param shape 发送的图形
         * @param measuredWidth
         * @param measuredHeight
         */
        void requestBrushAuthAdd(Shape shape, int measuredWidth, int measuredHeight);

        /**
         *   请求画笔删除消息批量
         * @param selectedList  发送的图形
         */
        void requestBrushAuthDelete(List<Shape> selectedList);

        void onClickEvent(String pageId, String value, int type);
    }
}
