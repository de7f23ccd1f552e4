package com.ixtavan.dov.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A load request for the dov player keys its video by the url's file name. */
public class VideoFileInfoTest {

    @Test
    public void loadRequestKeysTheVideoByItsFileName() {
        assertEquals("abc", VideoFileInfo.create("http://cdn.example/d/abc_f.wz1").mVideoKey);
        assertEquals("abc", VideoFileInfo.create("http://cdn.example/d/abc.flv").mVideoKey);
        assertEquals("abc.mp4", VideoFileInfo.create("http://cdn.example/d/abc.mp4").mVideoKey);
    }
}
