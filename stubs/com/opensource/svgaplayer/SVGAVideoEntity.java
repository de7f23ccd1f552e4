// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by the registry: a loaded animation
// file. The stand-in keeps the file's bytes and plays a fixed timeline of FRAMES frames at FPS; of an SVGA 1.x
// file (a zip holding movie.spec) it reads the view box and the rect and ellipse shapes that its sprites show first.
package com.opensource.svgaplayer;

import android.graphics.Color;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAVideoEntity {
    public static final int FPS = 20;
    public static final int FRAMES = 20;

    private final byte[] data;

    final RectF viewBox = new RectF();
    /** Shapes in view box units, filled with their colours; an oval where ovals[i]. */
    final List<RectF> shapes = new ArrayList<>();
    final List<Boolean> ovals = new ArrayList<>();
    final List<Integer> colors = new ArrayList<>();

    /**
     * Data that is not a zip, or a zip with no movie.spec (such as an SVGA 2.x file, which
     * SVGAPlayer decodes), leaves the view box empty, so SVGADrawable draws no shapes.
     */
    public SVGAVideoEntity(byte[] data) {
        this.data = data;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if ("movie.spec".equals(entry.getName())) {
                    ByteArrayOutputStream spec = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        spec.write(buffer, 0, n);
                    }
                    readSpec(new JSONObject(spec.toString("UTF-8")));
                }
            }
        } catch (IOException | JSONException ignored) {
        }
    }

    private void readSpec(JSONObject spec) throws JSONException {
        JSONObject box = spec.getJSONObject("movie").getJSONObject("viewBox");
        viewBox.set(0, 0, (float) box.getDouble("width"), (float) box.getDouble("height"));
        JSONArray sprites = spec.optJSONArray("sprites");
        for (int i = 0; sprites != null && i < sprites.length(); i++) {
            JSONArray frameShapes = sprites.getJSONObject(i).getJSONArray("frames").getJSONObject(0).optJSONArray("shapes");
            for (int j = 0; frameShapes != null && j < frameShapes.length(); j++) {
                JSONObject shape = frameShapes.getJSONObject(j);
                JSONObject args = shape.optJSONObject("args");
                JSONArray fill = shape.optJSONObject("styles") == null ? null : shape.getJSONObject("styles").optJSONArray("fill");
                if (args == null || fill == null) {
                    continue;
                }
                // Unlike SVGAPlayer, neither the sprite's layout and transform nor the shape's own
                // transform is applied, so x and y are used as view box coordinates just as
                // written.
                float x = (float) args.getDouble("x");
                float y = (float) args.getDouble("y");
                if ("rect".equals(shape.getString("type"))) {
                    shapes.add(new RectF(x, y, x + (float) args.getDouble("width"), y + (float) args.getDouble("height")));
                    ovals.add(false);
                } else if ("ellipse".equals(shape.getString("type"))) {
                    float rx = (float) args.getDouble("radiusX");
                    float ry = (float) args.getDouble("radiusY");
                    shapes.add(new RectF(x - rx, y - ry, x + rx, y + ry));
                    ovals.add(true);
                } else {
                    continue;
                }
                colors.add(Color.argb((int) (fill.getDouble(3) * 255), (int) (fill.getDouble(0) * 255),
                        (int) (fill.getDouble(1) * 255), (int) (fill.getDouble(2) * 255)));
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getFPS() {
        return FPS;
    }

    public int getFrames() {
        return FRAMES;
    }
}
