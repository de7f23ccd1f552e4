// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by the registry: a loaded animation
// file. The stand-in keeps the file's bytes and plays a fixed timeline of FRAMES frames at FPS.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public static final int FPS = 20;
    public static final int FRAMES = 20;

    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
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
