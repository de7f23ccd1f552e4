/*
 * Builds a whiteboard Shape from a signal's shape model by switching on its type. Each case sets
 * up a Paint from the model's colour, alpha and width strings, creates the matching shape class,
 * and places it at the model's x and y scaled to the shown page. Fractions become pixels by
 * multiplying by showWidth or showHeight and truncating to int. A parse failure inside the switch
 * is caught and printed, and the method returns whatever shape had been created by then. The
 * model's id and number are copied onto every shape returned.
 */
package com.zenberix.pbvm.ppt.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenberix.pbvm.models.LPShapeModel;
import com.zenberix.pbvm.ppt.whiteboard.shape.ArrowShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.DoodleShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.LaserShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.OvalShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.RectShape;
import com.zenberix.pbvm.ppt.whiteboard.shape.Shape;
import com.zenberix.pbvm.ppt.whiteboard.shape.TextShape;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.ArrayList;

/**
 * Turns a shape of a signal (fractions of the page) into a whiteboard shape in pixels of the page
 * shown.
 */
public class LPShapeConverter {

    /**
     * Null when the model lacks a name or number, or has a type the whiteboard does not draw.
     */
    public static Shape getShapeFromModel(LPShapeModel shapeModel, int showWidth, int showHeight) {
        Shape shape = null;
        if (shapeModel == null || shapeModel.name == null || shapeModel.number == null) {
            return null;
        }
        // Anti-aliasing and dithering apply to every type; each case then adds its own style,
        // colour and width.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        try {
            switch (shapeModel.name) {
                case Rect:
                    // The rect line width is used as given, in pixels, and not scaled by the page
                    // size the way the arrow's thickness is.
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    paint.setColor(parseColor(shapeModel.strokeStyle));
                    if (shapeModel.strokeAlpha != null) {
                        // Must follow setColor, which replaces the alpha with the colour's own.
                        // The 0..1 fraction maps to 0..255 and is truncated, so 0.5 gives 127.
                        paint.setAlpha((int) (shapeModel.strokeAlpha * 255));
                    }
                    shape = new RectShape(paint, Float.parseFloat(shapeModel.lineWidth), shapeModel.fillStyle, shapeModel.fillAlpha);
                    shape.setSourcePoint(sourcePoint(shapeModel, showWidth, showHeight));
                    ((RectShape) shape).setWidth((int) (Float.parseFloat(shapeModel.width) * showWidth));
                    ((RectShape) shape).setHeight((int) (Float.parseFloat(shapeModel.height) * showHeight));
                    break;
                case Doodle:
                    paint.setStyle(Paint.Style.STROKE);
                    Paint fillPaint = null;
                    // A closed doodle keeps the Paint's default stroke width; only an open path
                    // reads line_width.
                    if (!shapeModel.autoClosePath) {
                        paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    }
                    // An empty stroke colour keeps the Paint's default black instead of going
                    // through parseColor, which would give transparent.
                    if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                        paint.setColor(parseColor(shapeModel.strokeStyle));
                    }
                    if (shapeModel.strokeAlpha != null) {
                        paint.setAlpha((int) (shapeModel.strokeAlpha * 255));
                    }
                    // A fill paint is made only for a closed path with a non-zero fill alpha;
                    // otherwise DoodleShape gets null.
                    if (shapeModel.autoClosePath && shapeModel.fillAlpha != 0) {
                        fillPaint = new Paint();
                        fillPaint.setStyle(Paint.Style.FILL);
                        fillPaint.setAntiAlias(true);
                        fillPaint.setDither(true);
                        fillPaint.setColor(parseColor(shapeModel.fillStyle));
                        fillPaint.setAlpha((int) (shapeModel.fillAlpha * 255));
                    }
                    shape = new DoodleShape(paint, fillPaint);
                    shape.setSourcePoint(sourcePoint(shapeModel, showWidth, showHeight));
                    ((DoodleShape) shape).autoClosePath = shapeModel.autoClosePath;
                    ArrayList<PointF> interpolatePoints = new ArrayList<>();
                    ArrayList<Point> points = new ArrayList<>();
                    // Without points the doodle gets two empty lists.
                    if (shapeModel.points != null) {
                        // The points element is a JSON array of x and y string pairs, which Gson
                        // maps to ShapePoint objects.
                        ArrayList<LPShapeModel.ShapePoint> shapePoints = LPJsonUtils.gson.fromJson(shapeModel.points,
                                new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                                }.getType());
                        for (LPShapeModel.ShapePoint p : shapePoints) {
                            // Each point is scaled once as floats for the interpolated list and
                            // then truncated for the int list: 0.333 on a 600-pixel width gives
                            // 199.8 and 199.
                            PointF pointF = new PointF(Float.parseFloat(p.x) * showWidth, Float.parseFloat(p.y) * showHeight);
                            interpolatePoints.add(pointF);
                            points.add(new Point((int) pointF.x, (int) pointF.y));
                        }
                    }
                    ((DoodleShape) shape).setPoints(points);
                    ((DoodleShape) shape).setInterpolatedPoints(interpolatePoints, shapeModel.smooth);
                    break;
                case Arrow:
                    // The arrow's stroke width, like the text size below, scales with the shown
                    // width, and both take their colour from fill_style rather than stroke_style.
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.thickness) * showWidth);
                    paint.setColor(parseColor(shapeModel.fillStyle));
                    shape = new ArrowShape(paint);
                    // measureArrow is called only after both the source point and the end point
                    // are set, so it sees both ends.
                    shape.setSourcePoint(sourcePoint(shapeModel, showWidth, showHeight));
                    ((ArrowShape) shape).setEx((int) (Float.parseFloat(shapeModel.endX) * showWidth));
                    ((ArrowShape) shape).setEy((int) (Float.parseFloat(shapeModel.endY) * showHeight));
                    ((ArrowShape) shape).measureArrow();
                    break;
                case Text:
                    paint.setTextSize(Float.parseFloat(shapeModel.fontSize) * showWidth);
                    paint.setColor(parseColor(shapeModel.fillStyle));
                    shape = new TextShape(paint);
                    shape.setSourcePoint(sourcePoint(shapeModel, showWidth, showHeight));
                    ((TextShape) shape).setText(shapeModel.text);
                    break;
                // The laser point draws red whatever colour the model names, and only its position
                // is read.
                case Point:
                    paint.setColor(Color.RED);
                    shape = new LaserShape(paint);
                    shape.setSourcePoint(sourcePoint(shapeModel, showWidth, showHeight));
                    break;
                case Oval:
                    paint.setStyle(Paint.Style.STROKE);
                    // The oval ignores stroke alpha; its line width goes to the OvalShape
                    // constructor rather than onto this Paint.
                    if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                        paint.setColor(parseColor(shapeModel.strokeStyle));
                    }
                    Paint fillOvalPaint = null;
                    // The oval fill depends on fill alpha alone, whatever auto_close_path says.
                    if (shapeModel.fillAlpha != 0) {
                        fillOvalPaint = new Paint();
                        fillOvalPaint.setAntiAlias(true);
                        fillOvalPaint.setDither(true);
                        fillOvalPaint.setStyle(Paint.Style.FILL);
                        fillOvalPaint.setColor(parseColor(shapeModel.fillStyle));
                        fillOvalPaint.setAlpha((int) (shapeModel.fillAlpha * 255));
                    }
                    shape = new OvalShape(paint, fillOvalPaint, Float.parseFloat(shapeModel.lineWidth));
                    shape.setSourcePoint(sourcePoint(shapeModel, showWidth, showHeight));
                    ((OvalShape) shape).width = (int) (Float.parseFloat(shapeModel.width) * showWidth);
                    ((OvalShape) shape).height = (int) (Float.parseFloat(shapeModel.height) * showHeight);
                    break;
                // Types without a case leave shape null.
                default:
                    break;
            }
        } catch (Exception e) {
            // Float.parseFloat throws NullPointerException for a missing string and
            // NumberFormatException for a non-numeric one, and both land here.
            e.printStackTrace();
        }
        // Also reached after a caught failure, so a shape created before the failing step is still
        // returned, with its id and number set.
        if (shape != null) {
            shape.id = shapeModel.id;
            shape.number = shapeModel.number;
        }
        return shape;
    }

    /**
     * Truncates toward zero: x 0.25 and y 0.5 on an 800 by 600 page give the point (200, 300).
     */
    private static Point sourcePoint(LPShapeModel shapeModel, int showWidth, int showHeight) {
        return new Point((int) (Float.parseFloat(shapeModel.x) * showWidth), (int) (Float.parseFloat(shapeModel.y) * showHeight));
    }

    /**
     * A colour that does not parse draws transparent.
     */
    private static int parseColor(String color) {
        // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and some colour names, and
        // throws IllegalArgumentException for other text.
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }
}
