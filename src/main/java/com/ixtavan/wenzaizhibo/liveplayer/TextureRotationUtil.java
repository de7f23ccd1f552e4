/*
 * Gives the vertex and texture coordinates for drawing a frame as a four-vertex triangle strip.
 * CUBE fills the whole clip space. getRotation picks the texture coordinates for a Rotation,
 * copies them, and optionally mirrors them on either axis, so the shared arrays are never changed.
 */
package com.ixtavan.wenzaizhibo.liveplayer;

/**
 * Vertex and texture coordinates for drawing a frame on a full-screen quad, as triangle-strip
 * order (bottom left, bottom right, top left, top right).
 */
public class TextureRotationUtil {

    /**
     * Pairs of x and y in clip space, from -1 to 1.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * v is 1 at the bottom vertices and 0 at the top ones, so texture row 0 appears at the top of
     * the screen.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * The texture coordinates for the rotation, mirrored as asked.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            case NORMAL:
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        // Flips are applied to a copy so the static arrays, including the public
        // TEXTURE_NO_ROTATION, keep their values for every later call.
        float[] result = rotated.clone();
        // Even indices hold u and odd indices hold v. Example: flipHorizontal on NORMAL turns
        // (0,1),(1,1),(0,0),(1,0) into (1,1),(0,1),(1,0),(0,0).
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = flip(result[i]);
            }
            if (flipVertical) {
                result[i + 1] = flip(result[i + 1]);
            }
        }
        return result;
    }

    /**
     * Only exactly 0 becomes 1 and any other value becomes 0, which is enough here because every
     * table entry is either 0 or 1.
     */
    private static float flip(float value) {
        return value == 0.0f ? 1.0f : 0.0f;
    }
}
