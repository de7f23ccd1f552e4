/*
 * Offers two static helpers for drawing. One is a factory that maps a tool type to a new shape
 * built with the caller's Paint. The other builds a nonce string from random characters and the
 * current time.
 */
package com.zenberix.pbvm.ppt.util;

import android.graphics.Paint;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.ppt.whiteboard.shape.ArrowShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.DoodleShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.LaserShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.RectShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.Shape;
import com.zenberix.pbvm.ppt.whiteboard.shape.TextShape;

import java.util.Random;

/**
 * Creates the whiteboard shape for a drawing tool, and the number that names a new shape.
 */
public class ShapeUtils {

    public static Shape createShape(LPConstants.ShapeType shapeType, Paint paint) {
        switch (shapeType) {
            case Rect:
                return new RectShape(paint);
            case Arrow:
                return new ArrowShape(paint);
            case Text:
                return new TextShape(paint);
            case Point:
                return new LaserShape(paint);
            case Doodle:
            // Doodle, and any type without a case such as Oval, becomes a doodle with no fill
            // paint.
            default:
                return new DoodleShape(paint, null);
        }
    }

    /**
     * Seven random letters or digits followed by the clock in milliseconds.
     */
    public static String generateNonceStr() {
        String str = "abcdefghijklmnopqrstuvwxyz1234567890";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            sb.append(str.charAt(random.nextInt(str.length())));
        }
        // The result is seven characters followed by the decimal millisecond count, so with a
        // 13-digit clock it is 20 characters long.
        return sb.append(System.currentTimeMillis()).toString();
    }
}
