/*
 * Converts between pixel-space shapes and shared models whose coordinates are stored as strings
 * holding fractions of the display size. getShapeFromModel picks a shape class from the model
 * name, builds its paint from the style fields and multiplies each fraction by showWidth or
 * showHeight. getModelFromShape divides pixel values back into four-decimal fractions. Doodle
 * point lists travel either compressed through LPShapeCompression or as a JSON array; the model's
 * encodeType chooses the format on read, and the caller's argument chooses it on write. A second
 * model type carries only doodle points, and always in compressed form.
 */
package com.zenberix.livecore.graffiti.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.graffiti.shape.ArrowShape;
import com.zenberix.livecore.graffiti.shape.DoodleShape;
import com.zenberix.livecore.graffiti.shape.LaserShape;
import com.zenberix.livecore.graffiti.shape.OvalShape;
import com.zenberix.livecore.graffiti.shape.RectShape;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.graffiti.shape.TextShape;
import com.zenberix.livecore.models.LPGraffitiShapeModel;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.ArrayList;
import java.util.Locale;

public class LPShapeConverter {

    /**
     * Returns null when the model, its name or its number is missing, or when the name matches no
     * case. Parse errors inside the switch go to the outer catch. If the shape object already
     * exists at that point it is still returned, holding only the fields set before the failure,
     * with id and number copied from the model.
     */
    public static Shape getShapeFromModel(LPShapeModel shapeModel, int showWidth, int showHeight) {

        Shape shape = null;
        if (shapeModel == null || shapeModel.name == null || shapeModel.number == null) {
            return shape;
        }

        // A single Paint is configured by the chosen case and then copied by the shape
        // constructor.
        Paint paint = new Paint();

        try {
            switch (shapeModel.name) {
                case Rect:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // The Rect stroke width is used as raw pixels, not scaled by showWidth. The
                    // same value is passed on as the fill padding.
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    try {
                        // Color.parseColor throws IllegalArgumentException for an unknown color
                        // string. In that case a fixed fallback color is used instead of
                        // abandoning the shape.
                        paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                    }catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    if (shapeModel.strokeAlpha != null) {
                        // Alphas are fractions from 0 to 1, so 0.4 becomes 102. This must come
                        // after setColor, because setColor also replaces the alpha with the
                        // color's own alpha.
                        paint.setAlpha((int)(shapeModel.strokeAlpha * 255));
                    }

                    shape = new RectShape(paint, Float.parseFloat(shapeModel.lineWidth), shapeModel.fillStyle, shapeModel.fillAlpha);
                    // Fractions are scaled and then truncated. For example, x "0.25" on an
                    // 800-pixel-wide view gives 200.
                    shape.setSourcePoint(new Point((int) (Float.parseFloat(shapeModel.x) * showWidth),
                            (int) (Float.parseFloat(shapeModel.y) * showHeight)));
                    ((RectShape) shape).setWidth((int) (Float.parseFloat(shapeModel.width) * showWidth));
                    ((RectShape) shape).setHeight((int) (Float.parseFloat(shapeModel.height) * showHeight));

                    break;

                case Doodle:
                    paint.setAntiAlias(true);
                    paint.setDither(true);

                    Paint fillPaint = null;
                    // The closed-path branch sets no stroke width, so the paint keeps its default
                    // width.
                    if (shapeModel.autoClosePath) {// 多边形
                        paint.setStyle(Paint.Style.STROKE);
                        try {
                            if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                                paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                            }
                        }catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (shapeModel.strokeAlpha != null) {
                            paint.setAlpha((int)(shapeModel.strokeAlpha * 255));
                        }

                        // A zero fillAlpha creates no fill paint, so null is passed to
                        // DoodleShape.
                        if (shapeModel.fillAlpha != 0) {
                            fillPaint = new Paint();
                            fillPaint.setStyle(Paint.Style.FILL);
                            fillPaint.setAntiAlias(true);
                            fillPaint.setDither(true);
                            fillPaint.setColor(Color.parseColor(shapeModel.fillStyle));
                            fillPaint.setAlpha((int)(shapeModel.fillAlpha * 255));
                        }

                    } else {// doodle
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                        try {
                            if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                                paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                            }
                        }catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (shapeModel.strokeAlpha != null) {
                            paint.setAlpha((int) (shapeModel.strokeAlpha * 255));
                        }
                    }

                    shape = new DoodleShape(paint, fillPaint);
                    shape.setSourcePoint(new Point((int) (Float.parseFloat(shapeModel.x) * showWidth),
                            (int) (Float.parseFloat(shapeModel.y) * showHeight)));
                    ((DoodleShape) shape).autoClosePath = shapeModel.autoClosePath;

                    // Each decoded point is kept twice: as a float PointF for smoothing, and as a
                    // truncated int Point for the raw list.
                    ArrayList<PointF> mInterpolatePoints = new ArrayList<>();
                    ArrayList<Point> mPoints = new ArrayList<>();
                    // encodeType 2 marks the compressed string format. Any other value is read as
                    // a JSON array of ShapePoint entries with string coordinates.
                    if (shapeModel.encodeType == 2) {
                        ArrayList<PointF> compressPoints = LPShapeCompression.unCompression(shapeModel.points);
                        for (PointF p : compressPoints) {
                            PointF interpolatePoint = new PointF();
                            interpolatePoint.x = p.x * showWidth;
                            interpolatePoint.y = p.y * showHeight;
                            mInterpolatePoints.add(interpolatePoint);
                            mPoints.add(new Point((int) interpolatePoint.x, (int) interpolatePoint.y));
                        }

                    } else {// json points
                        try {
                            ArrayList<LPShapeModel.ShapePoint> points = LPJsonUtils.gson.fromJson(shapeModel.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                            }.getType());
                            for (LPShapeModel.ShapePoint p : points) {
                                PointF interpolatePoint = new PointF();
                                interpolatePoint.x = Float.parseFloat(p.x) * showWidth;
                                interpolatePoint.y = Float.parseFloat(p.y) * showHeight;
                                mInterpolatePoints.add(interpolatePoint);
                                mPoints.add(new Point((int) interpolatePoint.x, (int) interpolatePoint.y));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ((DoodleShape) shape).setPoints(mPoints);
                    ((DoodleShape) shape).setInterpolatedPoints(mInterpolatePoints, shapeModel.smooth);

                    break;

                case Arrow:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Unlike the pixel line widths of Rect and Doodle, arrow thickness is a
                    // fraction of the view width. The arrow color comes from fillStyle, not
                    // strokeStyle.
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.thickness) * showWidth);
                    try {
                        paint.setColor(Color.parseColor(shapeModel.fillStyle));
                    }catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }

                    shape = new ArrowShape(paint);

                    shape.setSourcePoint(new Point((int) (Float.parseFloat(shapeModel.x) * showWidth),
                            (int) (Float.parseFloat(shapeModel.y) * showHeight)));

                    ((ArrowShape) shape).setEx((int) (Float.parseFloat(shapeModel.endX) * showWidth));
                    ((ArrowShape) shape).setEy((int) (Float.parseFloat(shapeModel.endY) * showHeight));

                    ((ArrowShape) shape).measureArrow();
                    break;

                case Text:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // The font size is a fraction of the view width, so 0.05 on 800 pixels gives
                    // 40.
                    paint.setTextSize(Float.parseFloat(shapeModel.fontSize) * showWidth);
                    try {
                        paint.setColor(Color.parseColor(shapeModel.fillStyle));
                    }catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }

                    shape = new TextShape(paint);
                    shape.setSourcePoint(new Point((int) (Float.parseFloat(shapeModel.x) * showWidth),
                            (int) (Float.parseFloat(shapeModel.y) * showHeight)));

                    ((TextShape) shape).setText(shapeModel.text);
                    break;
                case Point:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Point models become a red LaserShape, and only the position is read from the
                    // model.
                    paint.setColor(Color.RED);
                    shape = new LaserShape(paint);
                    shape.setSourcePoint(new Point((int) (Float.parseFloat(shapeModel.x) * showWidth),
                            (int) (Float.parseFloat(shapeModel.y) * showHeight)));
                    break;

                case Oval:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    try {
                        if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                            paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                        }
                    }catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }

                    Paint fillOvalPaint = null;

                    // The oval fill follows the same rule as polygons: a zero fillAlpha leaves the
                    // fill paint null.
                    if (shapeModel.fillAlpha != 0) {
                        fillOvalPaint = new Paint();
                        fillOvalPaint.setAntiAlias(true);
                        fillOvalPaint.setDither(true);
                        fillOvalPaint.setStyle(Paint.Style.FILL);
                        fillOvalPaint.setColor(Color.parseColor(shapeModel.fillStyle));
                        fillOvalPaint.setAlpha((int)(shapeModel.fillAlpha * 255));
                    }

                    // lineWidth is parsed without scaling and passed to OvalShape separately from
                    // the paint.
                    shape = new OvalShape(paint, fillOvalPaint, Float.valueOf(shapeModel.lineWidth).floatValue());
                    shape.setSourcePoint(new Point((int) (Float.parseFloat(shapeModel.x) * showWidth),
                            (int) (Float.parseFloat(shapeModel.y) * showHeight)));
                    ((OvalShape) shape).width = (int) (Float.parseFloat(shapeModel.width) * showWidth);
                    ((OvalShape) shape).height = (int) (Float.parseFloat(shapeModel.height) * showHeight);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // id and number are copied only once a shape exists, and they replace the random number
        // generated by the Shape constructor.
        if (shape != null) {
            shape.id = shapeModel.id;
            shape.number = shapeModel.number;
        }
        return shape;
    }

    /**
     * 从数据模型到跨平台需要的画笔模型
     * @return 画笔信息
     */
    public static LPShapeModel getModelFromShape(Shape shape, int showWidth, int showHeight, int encodeType) {

        // The shape, its paint and its source point must all be non-null. Common fields are filled
        // first, and then the branch for the concrete type adds its own fields.
        LPShapeModel shapeModel = new LPShapeModel();

        shapeModel.id = shape.id;
        shapeModel.number = shape.number;

        // Pixel positions become four-decimal fractions; for example, 200 on an 800-pixel width
        // gives "0.2500".
        shapeModel.x = getFormattedRatio(shape.getSourcePoint().x, showWidth);
        shapeModel.y = getFormattedRatio(shape.getSourcePoint().y, showHeight);
        // The line width is written as truncated whole pixels, which matches how the Rect and
        // Doodle cases read it back unscaled.
        shapeModel.lineWidth = String.valueOf((int) shape.getPaint().getStrokeWidth());
        shapeModel.strokeStyle = getColorHex(shape.getPaint().getColor());
        // Stroke alpha is always written as 1, because the alpha byte is also carried inside the
        // eight-digit color hex.
        shapeModel.strokeAlpha = 1.0f;

        if (shape instanceof RectShape) {

            shapeModel.name = LPConstants.ShapeType.Rect;
            //rect need width & height
            RectShape rectShape = (RectShape) shape;
            shapeModel.width = getFormattedRatio(rectShape.getWidth(), showWidth);
            shapeModel.height = getFormattedRatio(rectShape.getHeight(), showHeight);
        } else if (shape instanceof DoodleShape) {

            shapeModel.name = LPConstants.ShapeType.Doodle;
            shapeModel.smooth = true;
            DoodleShape doodleShape = (DoodleShape) shape;
                ArrayList<Point> points = doodleShape.getPoints();

            // an encodeType argument of 0 selects the compressed format (encodeType 2)
            if (encodeType == 0) {
                ArrayList<PointF> scalePoint = new ArrayList<>();
                for (Point point : points) {
                    // These points are divided as floats with no rounding before compression,
                    // while the JSON branch rounds each coordinate to four decimals.
                    scalePoint.add(new PointF((float) point.x / showWidth, (float) point.y / showHeight));
                }
                shapeModel.encodeType = 2;
                shapeModel.points = LPShapeCompression.compression(scalePoint);
            } else {
                ArrayList<LPShapeModel.ShapePoint> scalePoint = new ArrayList<>();
                for (Point point : points) {
                    scalePoint.add(new LPShapeModel.ShapePoint(getFormattedRatio(point.x, showWidth), getFormattedRatio(point.y, showHeight)));
                }
                shapeModel.encodeType = 0;
                shapeModel.points = LPJsonUtils.gson.toJson(scalePoint);
            }

        } else if (shape instanceof ArrowShape) {
            shapeModel.name = LPConstants.ShapeType.Arrow;
            ArrowShape arrowShape = (ArrowShape) shape;
            shapeModel.endX = getFormattedRatio(arrowShape.getEx(), showWidth);
            shapeModel.endY = getFormattedRatio(arrowShape.getEy(), showHeight);
            shapeModel.fillStyle = getColorHex(shape.getPaint().getColor());

            // The stroke width is truncated to whole pixels before dividing, so 8.6 on 800 pixels
            // gives "0.0100". This reverses the thickness scaling applied on read.
            shapeModel.thickness = getFormattedRatio((int) shape.getPaint().getStrokeWidth(), showWidth);

        } else if (shape instanceof TextShape)  {

        } else if (shape instanceof LaserShape)  {

        }

        // Text shapes, laser shapes and any other type get no name or type-specific fields, so
        // only the common fields are returned.
        return shapeModel;
    }


    /**
     * Builds the graffiti model variant. Its number comes from the sequential shapeId rather than
     * the random number, and both colors come from the single paint color. The line width is a
     * float fraction of the width, so 6 pixels on 600 gives 0.01. Only doodles get points, always
     * compressed; other shapes carry just the style fields.
     */
    public static LPGraffitiShapeModel getModelFromShape(Shape shape, int showWidth, int showHeight) {
        LPGraffitiShapeModel shapeModel = new LPGraffitiShapeModel();
        shapeModel.number = shape.shapeId;
        shapeModel.strokeStyle = getColorHex(shape.getPaint().getColor());
        shapeModel.fillStyle = getColorHex(shape.getPaint().getColor());
        shapeModel.lineWidth = shape.getPaint().getStrokeWidth() / showWidth;

        if (shape instanceof DoodleShape) {
            shapeModel.smooth = true;
            // The type is sent as the enum ordinal, so reordering the ShapeType constants changes
            // the value written.
            shapeModel.type = LPConstants.ShapeType.Doodle.ordinal();

            DoodleShape doodleShape = (DoodleShape) shape;
            ArrayList<Point> points = doodleShape.getPoints();
            ArrayList<PointF> scalePoint = new ArrayList<>();
            for (Point point : points) {
                scalePoint.add(new PointF(((float) point.x) / showWidth, ((float) point.y) / showHeight));
            }
            shapeModel.points = LPShapeCompression.compression(scalePoint);
        }
        return shapeModel;
    }

    private static String getFormattedRatio(int position, int width) {
        // Locale.US keeps the decimal separator as '.' whatever the device locale. A zero width
        // gives "Infinity", "-Infinity" or "NaN" from the float division.
        return String.format(Locale.US, "%.4f", (float) position / width);
    }

    private static String getColorHex(int color) {
        // %x prints the ARGB int as unsigned hex, so opaque red gives "#ffff0000". Eight digits
        // are always printed, so 0x00ff0000 gives "#00ff0000".
        return "#" + String.format("%08x", color);
    }
}
