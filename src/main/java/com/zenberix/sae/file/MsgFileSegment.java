package com.zenberix.sae.file;

import java.io.File;

/**
 * One downloaded piece of a segmented message signal file: the local file and the last
 * offset_timestamp it covers.
 */
public class MsgFileSegment {
    public File localFile;
    public int endOffset;

    public MsgFileSegment(File localFile, int endOffset) {
        this.localFile = localFile;
        this.endOffset = endOffset;
    }
}
