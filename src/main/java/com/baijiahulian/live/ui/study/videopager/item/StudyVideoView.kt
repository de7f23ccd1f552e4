/*
 * Builds one grid tile from an inflated layout with a render surface for video, an avatar shown
 * when video is off, a mic-off icon or volume meter depending on audio, a name label and an
 * empty-state overlay. The render mode is fixed at construction and handed to the inner
 * VideoRenderView, whose player or recorder surface renderView exposes. showStudyState and
 * notifyVolumeChange then refresh the tile from a StudyItem.
 */
package com.baijiahulian.live.ui.study.videopager.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.mentoring.widget.VolumeChangeView
import com.baijiahulian.live.ui.study.videopager.pager.StudyItem
import com.baijiahulian.live.ui.utils.ImageLoader
import com.growingio.android.sdk.autoburry.VdsAgent

class StudyVideoView : FrameLayout {
    private val mode: VideoRenderView.RenderMode
    private lateinit var render: VideoRenderView
    private lateinit var avatar: AppCompatImageView
    private lateinit var micState: AppCompatImageView
    private lateinit var volumeChangeView: VolumeChangeView
    private lateinit var emptyState: RelativeLayout
    private lateinit var name: AppCompatTextView

    constructor(context: Context, mode: VideoRenderView.RenderMode) : super(context) {
        // Assigned before initViews runs, because initViews passes it to render.initByMode.
        this.mode = mode
        LayoutInflater.from(context).inflate(R.layout.layout_study_video_grid_item, this)
        initViews()
    }

    private fun initViews() {
        render = findViewById(R.id.study_video_grid_item_render)
        avatar = findViewById(R.id.study_video_grid_item_avatar)
        micState = findViewById(R.id.study_video_grid_item_mic_state)
        volumeChangeView = findViewById(R.id.study_video_mic_status)
        emptyState = findViewById(R.id.study_video_grid_item_empty_state_container)
        name = findViewById(R.id.study_video_grid_item_name)
        render.initByMode(mode)
    }

    val renderView: View
        get() = render.getRenderView()

    /**
     * Only reveals the overlay; name, avatar and mic views keep whatever they last showed.
     */
    fun showEmptyState() {
        emptyState.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(emptyState, View.VISIBLE)
    }


    /**
     * Hides the empty overlay and shows exactly one of the mic-off icon or the volume meter; the
     * avatar image is loaded only while video is off.
     */
    fun showStudyState(studyItem: StudyItem) {
        name.text = studyItem.name
        emptyState.visibility = View.GONE
        VdsAgent.onSetViewVisibility(emptyState, View.GONE)
        if (!studyItem.isAudioOn) {
            micState.visibility = View.VISIBLE
            volumeChangeView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(volumeChangeView, View.GONE)
        } else {
            micState.visibility = View.GONE
            volumeChangeView.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(volumeChangeView, View.VISIBLE)
        }
        if (!studyItem.isVideoOn) {
            avatar.visibility = View.VISIBLE
            val url = studyItem.avatar
            ImageLoader.loadImage(context, url, avatar)
        } else {
            avatar.visibility = View.GONE
        }
    }

    /**
     * Feeds the volume meter, which showStudyState hides while audio is off.
     */
    fun notifyVolumeChange(volume: Int) {
        volumeChangeView.notifyVolumeChange(volume)
    }

}
