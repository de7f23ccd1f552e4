/*
 * A queued task for offline rooms that extracts a zip into a destination folder and then reads
 * that folder with FakeUnzipSignalTask.readPackage. Both offline paths therefore build room data
 * the same way. An extraction error and a missing all.json both fail the task with the JSON parse
 * code.
 */
package com.zenberix.player.playback.dataloader;

import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.player.playback.bean.PBRoomData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Offline rooms: unpacks the zipped signal package into the playback folder and reads it into the
 * room data (see {@link FakeUnzipSignalTask} for the package's files).
 */
public class UnzipSignalTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

    private final File mZipFile;
    private final File mDestDir;

    public UnzipSignalTask(File zipFile, File destDir) {
        super(null);
        mZipFile = zipFile;
        mDestDir = destDir;
    }

    @Override
    public void run() {
        try {
            // Any I/O error stops the task before the folder is read, and entries already written
            // stay on disk.
            unzip(mZipFile, mDestDir);
        } catch (IOException e) {
            setError(new LPError(LPError.CODE_ERROR_JSON_PARSE_FAIL, e));
            return;
        }
        PBRoomData data = FakeUnzipSignalTask.readPackage(mDestDir);
        if (data == null) {
            setError(new LPError(LPError.CODE_ERROR_JSON_PARSE_FAIL, "no signal file in " + mZipFile));
        } else {
            setResult(data);
        }
    }

    private static void unzip(File zipFile, File destDir) throws IOException {
        // The trailing separator makes the prefix test exact. With a destination of /x/pkg, an
        // entry that resolves to /x/pkg2/a fails the check instead of passing as a prefix match.
        String destPath = destDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // entries may not leave the destination folder
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    // Throwing abandons the rest of the archive and lands in run's catch.
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may list a file without a
                // separate directory entry for it.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends this loop. The
                    // outer getNextEntry then moves to the next entry, and the same buffer is
                    // reused throughout.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
