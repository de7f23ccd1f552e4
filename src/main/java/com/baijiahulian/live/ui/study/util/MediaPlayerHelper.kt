/*
 * Plays a sound file from the app's assets once, on the music stream, through a new MediaPlayer
 * for each call.
 */
package com.baijiahulian.live.ui.study.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import java.io.IOException

object MediaPlayerHelper {

    fun play(context: Context, res : String) {

        val player = MediaPlayer()
        //设置音频流类型为音乐
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        val assetMgr = context.resources.assets
        try {
            //从 APK 的 assets 中打开声音文件
            val afd = assetMgr.openFd(res) //获取音乐文件
            // The descriptor is closed in finally once setDataSource returns or throws, so it
            // never stays open.
            try {
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            } finally {
                afd.close()
            }
            // Each player releases itself on completion or on error, and returning true marks the
            // error as handled, so no completion callback follows it.
            player.setOnCompletionListener { it.release() }
            player.setOnErrorListener { mp, _, _ ->
                mp.release()
                true
            }
            player.prepare()
            player.start()
        } catch (e: IOException) {
            player.release()
            e.printStackTrace()
        }
    }

}
