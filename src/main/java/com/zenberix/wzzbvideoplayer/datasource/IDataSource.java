package com.zenberix.wzzbvideoplayer.datasource;

import java.io.IOException;

/**
 * A source of media bytes read at an absolute position.
 */
public interface IDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    void destroy();
}
