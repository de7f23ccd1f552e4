/*
 * Tests that LPShapeConverter round-trips graffiti shapes. Each test draws a shape on an 800 x 600
 * board and converts it to an LPShapeModel. The model is written to JSON and read back with the
 * shared Gson instance, then turned into a shape for a board of the same size. The doodle test
 * also checks the encoded form of the model; the arrow test checks that the end point and the
 * colour survive the trip.
 */
package com.zenberix.livecore.graffiti.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.zenberix.livecore.graffiti.shape.ArrowShape;
import com.zenberix.livecore.graffiti.shape.DoodleShape;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.pbvm.utils.LPJsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A student's stroke leaves as a model with compressed points (fractions of the board)
 * and, parsed back from its JSON, draws the same points on a board of the same size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPShapeConverterTest {

    @Test
    public void doodleGoesOutCompressedAndComesBackAsTheSamePoints() {
        Paint paint = new Paint();
        // The stroke width and colour travel in the model, so the colour can be compared after the
        // round trip.
        paint.setStrokeWidth(4);
        paint.setColor(Color.RED);
        DoodleShape doodle = new DoodleShape(paint);
        doodle.setSourcePoint(new Point(100, 60));
        // Moves right/down and back left/up, so the deltas change sign.
        ArrayList<Point> points = new ArrayList<>(Arrays.asList(
                new Point(100, 60), new Point(180, 90), new Point(400, 300), new Point(120, 30)));
        doodle.setPoints(points);

        // The board size passed here, 800 x 600, matches the one given to getShapeFromModel below,
        // so the fractions scale back to the same pixels.
        LPShapeModel model = LPShapeConverter.getModelFromShape(doodle, 800, 600, 0);
        // The encoding type is pinned at 2, and x is the source point's x as a fraction of the
        // board width to four decimals: 100 / 800 = 0.1250.
        assertEquals(2, model.encodeType);
        assertEquals("0.1250", model.x);

        // Going through JSON means the converter works on a freshly parsed model rather than the
        // object it just built.
        LPShapeModel received = LPJsonUtils.gson.fromJson(LPJsonUtils.gson.toJson(model), LPShapeModel.class);
        Shape shape = LPShapeConverter.getShapeFromModel(received, 800, 600);

        assertTrue(shape instanceof DoodleShape);
        // Point equality compares x and y, so all four points, including those after the sign
        // change, must come back exactly.
        assertEquals(points, ((DoodleShape) shape).getPoints());
        assertEquals(Color.RED, shape.getPaint().getColor());
    }

    @Test
    public void arrowGoesOutAndComesBackAsTheSameArrow() {
        Paint paint = new Paint();
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLUE);
        ArrowShape arrow = new ArrowShape(paint);
        arrow.setSourcePoint(new Point(100, 60));
        // An arrow has a source point and one appended end point; after the round trip the end is
        // read back through getEx and getEy.
        arrow.appendPoint(new Point(400, 300));

        LPShapeModel model = LPShapeConverter.getModelFromShape(arrow, 800, 600, 0);
        LPShapeModel received = LPJsonUtils.gson.fromJson(LPJsonUtils.gson.toJson(model), LPShapeModel.class);
        Shape shape = LPShapeConverter.getShapeFromModel(received, 800, 600);

        assertTrue(shape instanceof ArrowShape);
        assertEquals(400, ((ArrowShape) shape).getEx());
        assertEquals(300, ((ArrowShape) shape).getEy());
        assertEquals(Color.BLUE, shape.getPaint().getColor());
    }
}
