/*
 * Builds .wz1 files with this test's own masking, either through mask and writeMasked or through
 * an inline loop, and reads them back through FileMediaDataSource and DovFileMediaDataSource,
 * which must undo the masking when setMask is given the same mask. Reads are checked from offset
 * 0, from inside a masked run, across page borders and beyond 2 GiB. A file without the suffix has
 * to come back unchanged.
 */
package com.zenberix.wzzbvideoplayer.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The .wz1 format: in each 512-byte page, 67 bytes starting (page % 67) into the page are XORed
 * with a mask made of the base mask's chars plus the file size, mod 256.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileMediaDataSourceTest {
    private static final String WZ1_BASE_MASK =
            "f134bd8a17d2f500053b15dacf18a6667f7d156d2db1447ec379cfc28bb2035fWZ1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The bytes vary from position to position, so any byte left masked or read from the wrong
     * place shows up in the array compare.
     */
    private static byte[] plain(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + 7);
        }
        return data;
    }

    /**
     * Adds the file size to every char of the base mask, mod 256; both sides must use the same
     * size, which is why the tests pass file.length() to setMask. For example, a char of 100 with
     * a size of 3000 gives 3100 % 256 = 28.
     */
    private static char[] mask(long size) {
        char[] mask = WZ1_BASE_MASK.toCharArray();
        for (int i = 0; i < mask.length; i++) {
            mask[i] = (char) ((mask[i] + size) % 256);
        }
        return mask;
    }

    private File writeMasked(String name, byte[] data) throws IOException {
        byte[] masked = data.clone();
        char[] mask = mask(data.length);
        // Page 0 masks bytes 0 to 66, page 1 starts its run at 512 + 1 = 513, and page 5 at 2560 +
        // 5 = 2565; the inner bound stops at the file's end, so a short last page is masked only
        // in part.
        for (int page = 0; page * 512 < masked.length; page++) {
            int start = page * 512 + page % 67;
            for (int k = 0; k < 67 && start + k < masked.length; k++) {
                // The compound XOR narrows the result back to a byte, so only the low 8 bits of
                // each mask char count, and applying the same mask twice gives back the original
                // bytes.
                masked[start + k] ^= mask[k];
            }
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(masked);
        }
        return file;
    }

    @Test
    public void readsMaskedWz1FileBackAsPlainBytes() throws IOException {
        byte[] data = plain(3000);
        File file = writeMasked("lesson.wz1", data);
        FileMediaDataSource source = new FileMediaDataSource(file);
        source.setMask(mask(file.length()));

        // The size is the file length, 3000 bytes.
        assertEquals(3000, source.getSize());
        byte[] whole = new byte[3000];
        assertEquals(3000, source.readAt(0, whole, 0, 3000));
        assertArrayEquals(data, whole);

        // A read that starts inside the masked run of page 1 (513..579) and spans page 2.
        byte[] part = new byte[600];
        // 540 lies inside page 1's run, and the 600 bytes end at 1139, which crosses the whole of
        // page 2's run at 1026 to 1092.
        assertEquals(600, source.readAt(540, part, 0, 600));
        assertArrayEquals(Arrays.copyOfRange(data, 540, 1140), part);
        source.close();
    }

    @Test
    public void readsPastTwoGiBBackAsPlainBytes() throws IOException {
        // The file is 2 GiB plus 8192 bytes, and the data sits at 2^31 + 1000; these offsets do
        // not fit in an int, so all the arithmetic uses long.
        long size = (1L << 31) + 8192;
        long at = (1L << 31) + 1000;
        byte[] data = plain(3000);
        byte[] masked = data.clone();
        char[] mask = mask(size);
        for (int i = 0; i < masked.length; i++) {
            // Each byte is masked by its absolute offset, and inRun is its distance from the start
            // of its page's run. The first byte, at 2^31 + 1000, is in page 4194305, whose run
            // starts at 2^31 + 512 + 38, so inRun is 450 and the byte is left as it is.
            long page = (at + i) / 512;
            long inRun = at + i - (page * 512 + page % 67);
            if (inRun >= 0 && inRun < 67) {
                masked[i] ^= mask[(int) inRun];
            }
        }
        File file = folder.newFile("long.wz1");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its full size without writing the rest, so
            // mask(file.length()) below matches mask(size) used for the masking.
            out.setLength(size);
            out.seek(at);
            out.write(masked);
        }
        FileMediaDataSource source = new FileMediaDataSource(file);
        source.setMask(mask(file.length()));

        byte[] part = new byte[3000];
        assertEquals(3000, source.readAt(at, part, 0, 3000));
        assertArrayEquals(data, part);
        source.close();
    }

    @Test
    public void dovSourceUnmasksTheSameFormat() throws IOException {
        byte[] data = plain(2000);
        File file = writeMasked("lesson2.wz1", data);
        // The dov source has to undo the same format when given the same mask.
        DovFileMediaDataSource source = new DovFileMediaDataSource(file);
        source.setMask(mask(file.length()));

        byte[] part = new byte[1200];
        assertEquals(1200, source.readAt(100, part, 0, 1200));
        assertArrayEquals(Arrays.copyOfRange(data, 100, 1300), part);
    }

    @Test
    public void fileWithoutSuffixGoesRawToTheDecodeListener() throws IOException {
        byte[] data = plain(1024);
        File file = folder.newFile("nosuffix");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        byte[][] decoded = new byte[1][];
        FileMediaDataSource source = new FileMediaDataSource(file);
        // The listener has to receive the same buffer object that readAt was given, which
        // assertSame checks.
        source.setOnDecodeListener(buffer -> decoded[0] = buffer);

        byte[] buffer = new byte[1024];
        source.readAt(0, buffer, 0, 1024);
        assertArrayEquals(data, buffer);
        assertSame(buffer, decoded[0]);

        decoded[0] = null;
        // A read that does not start at offset 0 is expected not to reach the listener, so decoded
        // stays null.
        source.readAt(512, new byte[100], 0, 100);
        assertEquals(null, decoded[0]);
    }
}
