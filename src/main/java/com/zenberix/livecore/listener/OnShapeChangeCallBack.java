/*
 * Callback for one added shape, a list of deleted shapes, and closing a pop-up window.
 */
package com.zenberix.livecore.listener;

import com.zenberix.livecore.graffiti.shape.Shape;

import java.util.List;

public interface OnShapeChangeCallBack {
    void shapeAdd(Shape shape);

    void shapeDelete(List<Shape> shapes);

    void dismissPopUpWindow();
}
