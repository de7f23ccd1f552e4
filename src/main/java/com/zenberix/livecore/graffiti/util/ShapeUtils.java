/*
 * Creates empty shapes for the drawing tools, and produces the random number tags that the Shape
 * constructor stores on each new shape.
 */
package com.zenberix.livecore.graffiti.util;

import android.graphics.Paint;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.graffiti.shape.ArrowShape;
import com.zenberix.livecore.graffiti.shape.DoodleShape;
import com.zenberix.livecore.graffiti.shape.LaserShape;
import com.zenberix.livecore.graffiti.shape.RectShape;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.graffiti.shape.TextShape;

import java.util.Random;

public class ShapeUtils {


    /**
     * Types without a case, such as Oval, fall back to a DoodleShape with no fill paint. A null
     * type throws NullPointerException from the enum switch.
     */
    public static Shape createShape(LPConstants.ShapeType shapeType, Paint mPaint) {

        switch (shapeType) {
            case Doodle:
                return new DoodleShape(mPaint, null);
            case Rect:
                return new RectShape(mPaint);
            case Arrow:
                return new ArrowShape(mPaint);
            case Text:
                return new TextShape(mPaint);
            case Point:
                return new LaserShape(mPaint);
        }
        return new DoodleShape(mPaint, null);
    }

    /**
     * {@link com.zenberix.livecore.models.LPShapeModel#number}
     */
    public static String generateNonceStr() {
        // Returns seven random characters followed by the current time in milliseconds as decimal
        // digits.
        return getRandomString(7) + System.currentTimeMillis();
    }

    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(36) yields 0 to 35, which are exactly the indices of the 36-character
            // alphabet. A new Random is created on each call.
            int number = random.nextInt(36);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
