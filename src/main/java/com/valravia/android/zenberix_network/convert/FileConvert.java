/*
 * Streams the response body into destFile in 8 KB chunks and returns a BaseResponse whose data is
 * that File, leaving code and msg at their defaults.
 */
package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the answer's body to the destination file, which becomes the payload.
 */
public class FileConvert implements IConvert<File> {
    private final File destFile;

    public FileConvert(File destFile) {
        this.destFile = destFile;
    }

    @Override
    public BaseResponse convert(Response<File> response) throws Throwable {
        // Missing parent directories are created first, because FileOutputStream throws when the
        // directory does not exist; a bare file name has no parent, so this step is skipped for
        // it.
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = response.getRealResponse().body().byteStream();
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, and each pass writes only the len bytes
            // just read, so a short final read of 100 bytes writes 100, not 8192.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // The streams and the response are closed even when the copy throws, and the exception
            // still reaches the caller.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            response.close();
        }
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.data = destFile;
        return baseResponse;
    }

    @Override
    public Class<File> getClazz() {
        return File.class;
    }
}
