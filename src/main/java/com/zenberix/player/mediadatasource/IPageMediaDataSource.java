package com.zenberix.player.mediadatasource;

import java.io.IOException;

/**
 * Media read page by page, unmasked with the given mask.
 */
public interface IPageMediaDataSource {
    void setMask(char[] mask);

    int readAt(long position, byte[] buffer, int offset, int size, long fileSize) throws IOException;

    void desctory();
}
