/*
 * Inflates the subclass layout and calls initViews during construction, then builds a 20-stream
 * SoundPool that subclasses fill through addSoundItem. Sounds load asynchronously: the load
 * callback marks the matching item loaded and plays it if autoPlay is set. Play and stop find
 * sounds by key, and release stops and unloads every recorded sound before releasing the pool.
 */
package com.baijiahulian.live.ui.teamwork.base

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.baijiahulian.live.ui.LiveSDKWithUI

/**
 * 关于视图层面代码的分离
 */
abstract class GroupBaseView : FrameLayout {
    //获取外部传入的进入教室参数
    open var roomParams: LiveSDKWithUI.LPRoomParam? = null
    //获取外部传入的user模型
    open var user: LiveSDKWithUI.LiveRoomUserModel? = null
    open var errorListener: ((error: String) -> Unit)? = null
    open var exitListener: (() -> Unit)? = null
    var processEndListener: (() -> Unit)? = null
    protected lateinit var mSoundPool: SoundPool
    private var soundItemList: MutableList<SoundStreamItem> = mutableListOf()

    //仅仅在constructor中是同步初始化的，因此在构造器中是写一些初始化的逻辑
    constructor(context: Context) : super(context) {
        createView()
        // The pool is built after the views, and preLoadMusicResource runs inside this
        // constructor, before any subclass property initializers.
        initMusicPlayer()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        createView()
        initMusicPlayer()
    }

    private fun createView() {
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        initViews()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    open fun release() {
        soundItemList.forEach {
            mSoundPool.stop(it.playingID)
            mSoundPool.unload(it.streamID)
        }
        soundItemList.clear()
        // The pool is never recreated, so this view cannot play sounds after release.
        mSoundPool.release()
    }

    protected open fun preLoadMusicResource() {}

    /**
     * 初始化音频播放器资源
     */
    private fun initMusicPlayer() {
        mSoundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()).setMaxStreams(20).build()
        } else {
            SoundPool(20, AudioManager.STREAM_MUSIC, 0)
        }
        // Loading is asynchronous, so items are matched here by the sample ID that load returned.
        mSoundPool.setOnLoadCompleteListener { _, sampleId, _ ->
            //监听音频播放是否加载完成
            soundItemList.firstOrNull { item ->
                item.streamID == sampleId
            }?.apply {
                status = 1
                if (autoPlay) {
                    // Playback goes through the key lookup, so if two items share a key, the first
                    // loaded item with that key plays.
                    playSoundWithKey(key)
                }
            }
        }
        preLoadMusicResource()
    }

    protected fun addSoundItem(key: String, resId: Int, autoPlay: Boolean, loop: Int) {
        val streamId = mSoundPool.load(context, resId, 1)
        // load returns 0 on failure, and such sounds are never recorded, so later play or stop
        // calls with their key do nothing.
        if (streamId != 0) {
            soundItemList.add(SoundStreamItem(streamId, key, autoPlay, loop))
        }
    }

    fun playSoundWithKey(key: String) {
        soundItemList.firstOrNull { item ->
            item.key == key && item.status == 1
        }?.apply {
            //stop当前流，再播放新的音频
            mSoundPool.stop(playingID)
            // The returned stream ID is kept so that stop can end this playback; loop is passed to
            // play as the repeat count.
            playingID = mSoundPool.play(streamID, 1f, 1f, 1, loop, 1f)
        }
    }

    protected fun stopSoundWithKey(key: String) {
        soundItemList.firstOrNull { item ->
            item.key == key
        }?.apply {
            mSoundPool.stop(playingID)
        }
    }
}
