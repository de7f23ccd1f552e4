/*
 * Zips a file or a directory tree into one archive, and extracts an archive into a directory.
 * compress checks that the source exists, wraps the output in a CRC32-checked stream and a
 * ZipOutputStream, then walks directories recursively. Each entry is named by its path relative to
 * the source's parent, so the source's own name becomes the top folder. decompress creates the
 * target directory and writes every entry beneath it, creating parent folders as needed. It skips
 * entries whose resolved path would fall outside the target.
 */
package com.zenberix.log;

import com.valravia.android.zenberix_network.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Copy buffer size used only for compression; decompression uses its own 1024-byte buffer.
     */
    private static final int BUFFER = 8192;

    static void compress(String srcPath, String dstPath) throws IOException {
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);
        if (!srcFile.exists()) {
            throw new FileNotFoundException(srcPath + " not exist");
        }
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        try {
            out = new FileOutputStream(dstFile);
            CheckedOutputStream cos = new CheckedOutputStream(out, new CRC32());
            zipOut = new ZipOutputStream(cos);
            String baseDir = "";
            compress(srcFile, zipOut, baseDir);
            // Closing explicitly lets an error while finishing the archive surface as an
            // IOException; the quiet closes in finally only cover earlier failures.
            zipOut.close();
        } finally {
            IOUtils.closeQuietly(zipOut);
            IOUtils.closeQuietly(out);
        }
    }

    private static void compress(File file, ZipOutputStream zipOut, String baseDir) throws IOException {
        if (file.isDirectory()) {
            compressDirectory(file, zipOut, baseDir);
        } else {
            compressFile(file, zipOut, baseDir);
        }
    }

    /**
     * For example, compressing a directory logs that holds sub/a.txt yields the entry
     * logs/sub/a.txt. An empty directory adds no entry, and one whose listFiles returns null is
     * skipped without error.
     */
    private static void compressDirectory(File dir, ZipOutputStream zipOut, String baseDir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            compress(file, zipOut, baseDir + dir.getName() + "/");
        }
    }

    private static void compressFile(File file, ZipOutputStream zipOut, String baseDir) throws IOException {
        if (!file.exists()) {
            // A file that disappeared after its directory was listed is skipped without creating
            // an entry.
            return;
        }
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            ZipEntry entry = new ZipEntry(baseDir + file.getName());
            zipOut.putNextEntry(entry);
            int count;
            byte[] data = new byte[BUFFER];
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                zipOut.write(data, 0, count);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeEntry runs even after a failure, so the next putNextEntry starts from a closed
            // entry.
            zipOut.closeEntry();
            IOUtils.closeQuietly(bis);
        }
    }

    public static void decompress(String srcPath, String dstPath) throws IOException {
        File dstDiretory = new File(dstPath);
        if (!dstDiretory.exists()) {
            dstDiretory.mkdirs();
        }
        ZipFile zipFile = new ZipFile(srcPath);
        try {
            // The trailing separator stops a sibling such as out2 from passing the prefix check
            // when the target is out.
            String dstCanonical = dstDiretory.getCanonicalPath() + File.separator;
            for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = zipFile.getInputStream(entry);
                    // Backslashes in entry names become forward slashes, so the parent-folder
                    // split below finds the last separator.
                    String outPath = (dstPath + "/" + zipEntryName).replaceAll("\\\\", "/");
                    // 跳过解压后会落在目标目录之外的条目
                    if (!new File(outPath).getCanonicalPath().startsWith(dstCanonical)) {
                        continue;
                    }
                    //判断路径是否存在,不存在则创建文件路径
                    File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //判断文件全路径是否为文件夹,如果是则上面已经创建,不需要解压
                    if (new File(outPath).isDirectory()) {
                        continue;
                    }
                    // An existing file at this path is overwritten.
                    out = new FileOutputStream(outPath);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // The finally also runs on continue, so each entry's streams are closed before
                    // the next entry is processed.
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
    }

}
