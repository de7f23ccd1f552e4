/* Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.misc.IMediaDataSource (not served):
 * a source the player reads media bytes from. */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
