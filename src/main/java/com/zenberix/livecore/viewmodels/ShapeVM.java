/*
 * Declares the shape layer over courseware pages, with a start and destroy lifecycle and requests
 * to fetch a page's shapes, add one, or erase all. The nested listener is the drawing side: it
 * receives single or batched updates, whole-page redraws, deletions by page and id, and whether
 * the board is empty.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;

/**
 * The shapes drawn on the courseware pages.
 */
public interface ShapeVM {
    void start();

    void destroy();

    void requestPageAllShape(String docId, int page);

    void requestShapeAdd(LPResRoomShapeSingleModel model);

    int getDoodlePointsEncodeType();

    void eraseAllShape();

    /**
     * The view that draws the shapes.
     */
    interface LPShapeReceiverListener {
        void updateShapeInfo(LPResRoomShapeSingleModel shapeModel);

        void updateShape(LPResRoomShapeMultipleModel multipleModel);

        void deleteAllShape();

        /**
         * A shape is addressed by its page together with its id.
         */
        void deleteShape(int page, String id);

        void drawAllShape(LPResRoomShapeMultipleModel multipleModel);

        void notifyPPTBoardStatus(boolean isEmpty);
    }
}
