package com.ixtavan.dov.media;

/**
 * DRM is not supported by the dov player; this only names the types of its API.
 */
public class MediaDrm {
    public static final class KeyRequest {
    }
}
