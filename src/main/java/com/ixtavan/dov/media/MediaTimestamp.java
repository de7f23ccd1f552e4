package com.ixtavan.dov.media;

/**
 * Part of the MediaPlayer-shaped API that the dov player does not support; it only names the type.
 */
public class MediaTimestamp {
}
