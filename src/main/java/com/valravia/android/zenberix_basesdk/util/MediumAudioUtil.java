/*
 * Plays one audio file from the app's assets through a single MediaPlayer held in a field, reached
 * through a lazily created shared instance. playMediumAudio releases any previous player before
 * building a new one, so only one sound plays through this object at a time. stopMediumAudio and
 * releaseMediumAudio both release that player and null the field, so a repeated call finds null
 * and does nothing.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediumAudioUtil {
    private MediaPlayer player;

    private static MediumAudioUtil playAudio;

    public static MediumAudioUtil getInstance() {
        if (playAudio == null) {
            synchronized (MediumAudioUtil.class) {
                if (playAudio == null) {
                    playAudio = new MediumAudioUtil();
                }
            }
        }
        return playAudio;
    }

    public MediumAudioUtil() {
        super();
    }

    public void playMediumAudio(Resources resources, String assetPath, boolean loop) {
        // Each call releases the previous MediaPlayer and stores a new one in the field. Only the
        // most recent one can be stopped or released through this object.
        releaseMediumAudio();
        player = new MediaPlayer();
        AssetManager assetManager = resources.getAssets();
        try {
            // openFd fails for assets stored compressed in the APK. The IOException lands in the
            // catch below.
            AssetFileDescriptor afd = assetManager.openFd(assetPath);
            // Offset and length are needed because the asset is a slice of the APK file, not a
            // file of its own.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() is synchronous, so the calling thread waits until the file is decoded and
            // ready.
            player.prepare();
            player.setLooping(loop);
            player.start();
        } catch (IOException e) {
            // On failure the new, unprepared player stays in the field and is released by the next
            // play, stop or release call.
            e.printStackTrace();
        }
    }

    public void stopMediumAudio() {
        try {
            // stop() can throw when the player never reached a prepared state. The finally block
            // still releases it.
            if (player != null)
                player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public void releaseMediumAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
