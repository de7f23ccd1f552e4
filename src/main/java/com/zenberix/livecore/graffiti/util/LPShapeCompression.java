package com.zenberix.livecore.graffiti.util;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Packs a stroke's points (fractions of the board size) into a short string: each coordinate is
 * kept to four decimals (as an int of ten-thousandths), the first point as is and every other one
 * as the difference to the point before; each number is written zig-zag encoded in 5-bit groups,
 * one character per group: a character of MORE when another group follows, of LAST for the
 * final group.
 */
public class LPShapeCompression {

    private static final float SCALE = 10000f;
    private static final String LAST = "0123456789ABCDEFGHIJKLMNOPQRSTUV";
    private static final String MORE = "abcdefghijklmnopqrstuvwxyz!#$%&*";

    public static String compression(ArrayList<PointF> points) {
        StringBuilder sb = new StringBuilder();
        int lastX = 0, lastY = 0;
        for (PointF p : points) {
            int x = Math.round(p.x * SCALE);
            int y = Math.round(p.y * SCALE);
            write(sb, x - lastX);
            write(sb, y - lastY);
            lastX = x;
            lastY = y;
        }
        return sb.toString();
    }

    public static ArrayList<PointF> unCompression(String data) {
        ArrayList<PointF> points = new ArrayList<>();
        int[] pos = {0};
        int x = 0, y = 0;
        while (data != null && pos[0] < data.length()) {
            x += read(data, pos);
            y += read(data, pos);
            points.add(new PointF(x / SCALE, y / SCALE));
        }
        return points;
    }

    private static void write(StringBuilder sb, int value) {
        int v = (value << 1) ^ (value >> 31);
        while ((v & ~31) != 0) {
            sb.append(MORE.charAt(v & 31));
            v >>>= 5;
        }
        sb.append(LAST.charAt(v));
    }

    private static int read(String data, int[] pos) {
        int v = 0, shift = 0;
        while (true) {
            char c = data.charAt(pos[0]++);
            int last = LAST.indexOf(c);
            if (last >= 0) {
                v |= last << shift;
                break;
            }
            v |= MORE.indexOf(c) << shift;
            shift += 5;
        }
        return (v >>> 1) ^ -(v & 1);
    }
}
