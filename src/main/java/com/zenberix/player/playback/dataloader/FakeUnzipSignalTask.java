package com.zenberix.player.playback.dataloader;

import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.player.playback.bean.PBRoomData;

import java.io.File;
import java.util.HashMap;

/**
 * Offline rooms whose signal package is already unpacked: reads the package folder into the room
 * data, as {@link UnzipSignalTask} does after unpacking. The folder holds {@code all.json} (the
 * replay, required), {@code expression.json} with the images of its expressions in
 * {@code expression/} (named by expression key), and the PPT images in {@code ppt/}.
 */
public class FakeUnzipSignalTask extends LPSDKTaskQueue.TaskItem<PBRoomData> {

    private final String mSignalFilePath;

    public FakeUnzipSignalTask(String signalFilePath) {
        super(null);
        mSignalFilePath = signalFilePath;
    }

    @Override
    public void run() {
        PBRoomData data = readPackage(new File(mSignalFilePath));
        if (data == null) {
            setError(new LPError(LPError.CODE_ERROR_JSON_PARSE_FAIL, "no signal file in " + mSignalFilePath));
        } else {
            setResult(data);
        }
    }

    /**
     * The room data of an unpacked package, or null when it has no {@code all.json}.
     */
    static PBRoomData readPackage(File dir) {
        File all = new File(dir, "all.json");
        if (!all.isFile()) {
            return null;
        }
        PBRoomData data = new PBRoomData();
        data.signal = new PBRoomData.Signal();
        data.signal.all = localFile(all);
        File expression = new File(dir, "expression.json");
        if (expression.isFile()) {
            data.signal.expression = localFile(expression);
        }
        File expressionDir = new File(dir, "expression");
        data.signal.expressionDir = localFile(expressionDir);
        data.expressionFiles = new HashMap<>();
        File[] images = expressionDir.listFiles();
        for (int i = 0; images != null && i < images.length; i++) {
            String name = images[i].getName();
            int dot = name.lastIndexOf('.');
            data.expressionFiles.put(dot > 0 ? name.substring(0, dot) : name, images[i].getAbsolutePath());
        }
        data.pptFiles = new HashMap<>();
        File[] pages = new File(dir, "ppt").listFiles();
        for (int i = 0; pages != null && i < pages.length; i++) {
            data.pptFiles.put(pages[i].getName(), pages[i].getAbsolutePath());
        }
        return data;
    }

    private static PBRoomData.SignalFile localFile(File file) {
        PBRoomData.SignalFile signalFile = new PBRoomData.SignalFile();
        signalFile.name = file.getName();
        signalFile.localFile = file;
        return signalFile;
    }
}
