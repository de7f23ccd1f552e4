package com.zenberix.pbvm.ppt.vm;

import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;

/**
 * Hands the replayed drawing signals to the whiteboard.
 */
public interface ShapeVM {
    void start();

    void destroy();

    void requestPageAllShape(String pptId, int pageIndex);

    int getDoodlePointsEncodeType();

    /**
     * The whiteboard side that receives the shapes.
     */
    interface LPShapeReceiverListener {
        void updateShapeInfo(LPResRoomShapeSingleModel data);

        void updateShape(LPResRoomShapeMultipleModel data);

        void deleteAllShape();

        void deleteShape(int docId, String shapeId);

        void drawAllShape(LPResRoomShapeMultipleModel data);

        void notifyPPTBoardStatus(boolean isEmpty);
    }
}
