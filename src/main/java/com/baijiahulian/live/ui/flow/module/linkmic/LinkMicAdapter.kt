/*
 * Adapter that shows one tile per user in a RecyclerView and starts playback or publishing for
 * each tile as it binds. Each tile is an audio-only layout when the shared FlowLinkMicViewModel's
 * link type is Voice, a local recorder tile for RECORD items, and a remote player tile otherwise.
 * That view model is looked up from the activity, and both the player and the recorder are reached
 * through it. setDataList, notifyItemInsertedModel, notifyItemRemovedUser and
 * notifyItemChangedModel change the backing list and find entries by userId. The methods that take
 * a LayoutManager skip rebinding and edit the tile views that are laid out at that moment: the
 * loading animation, the audio icon and the volume level.
 */
package com.baijiahulian.live.ui.flow.module.linkmic

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.module.linkmic.holder.FlowLinkBaseHolder
import com.baijiahulian.live.ui.flow.module.linkmic.holder.FlowLinkRecordHolder
import com.baijiahulian.live.ui.flow.module.linkmic.holder.FlowLinkVideoHolder
import com.baijiahulian.live.ui.flow.module.linkmic.model.FlowLinkMicModel
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix_basesdk.svga.Svga
import com.bumptech.glide.Glide
import com.opensource.svgaplayer.SVGAImageView
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.impl.LPRecorderView

/**
 * mediaList is held and changed in place, so the caller's list object is the one the adapter
 * edits.
 */
class LinkMicAdapter(val mContext: Context, private var mediaList: MutableList<FlowLinkMicModel>) :
    RecyclerView.Adapter<FlowLinkBaseHolder>() {
    /**
     * Called at the end of every bindRecord with that item's videoOn flag.
     */
    private var recordVideoOnCallback: ((Boolean?) -> Unit)? = null
    /**
     * Stays null when the context is not a FragmentActivity, and then every call made through it
     * with ?. is skipped.
     */
    private var mLinkViewModel: FlowLinkMicViewModel? = null

    init {
        mContext.run {
            if (this is FragmentActivity) {
                mLinkViewModel =
                    ViewModelProviders.of(this)[FlowLinkMicViewModel::class.java]
            }
        }
    }

    /**
     * The Voice check comes first, so in a voice link every item gets AUDIO, including RECORD
     * items; video links choose by each item's videoType.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mLinkViewModel?.linkType == LPConstants.MicrollType.Voice -> LinkAdapterType.AUDIO.type
            mediaList[position].videoType == LinkAdapterType.RECORD -> LinkAdapterType.RECORD.type
            else -> LinkAdapterType.VIDEO.type
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FlowLinkBaseHolder {
        val inflater = LayoutInflater.from(mContext)
        val itemView =
            inflater.inflate(R.layout.layout_recycle_item_link_mic, parent, false)
        // The row is 70dp tall for audio tiles and 88dp for the two video kinds.
        val flowLinkItemCl = itemView.findViewById<View>(R.id.flow_link_item_cl)
        flowLinkItemCl.layoutParams = flowLinkItemCl.layoutParams.apply {
            height = if (viewType == LinkAdapterType.AUDIO.type) 70.getDp() else 88.getDp()
        }
        val linkCardView = itemView.findViewById<CardView>(R.id.link_card_view)
        // AUDIO falls through to a plain FlowLinkBaseHolder with no video view added to the card.
        when (viewType) {
            LinkAdapterType.RECORD.type -> {
                val mLinkRecordView = LPRecorderView(mContext)
                mLinkRecordView.viewType = LPConstants.LPVideoViewType.SURFACE_VIEW
                mLinkRecordView.setZOrderMediaOverlay(true)
                // The recorder and player views share this id.
                mLinkRecordView.id = R.id.link_adapter_video_record
                linkCardView.addView(mLinkRecordView)
                return FlowLinkRecordHolder(itemView)
            }

            LinkAdapterType.VIDEO.type -> {
                val mLinkPlayerView = LPPlayerView(mContext)
                mLinkPlayerView.viewType = LPConstants.LPVideoViewType.SURFACE_VIEW
                mLinkPlayerView.setZOrderMediaOverlay(true)
                mLinkPlayerView.id = R.id.link_adapter_video_record
                linkCardView.addView(mLinkPlayerView)
                return FlowLinkVideoHolder(itemView)
            }
        }

        return FlowLinkBaseHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * bindLinkView runs first so playback or publishing starts before the icons, visibility and
     * name are set.
     */
    override fun onBindViewHolder(holder: FlowLinkBaseHolder, position: Int) {
        val item = mediaList[position]
        val isRecord = item.videoType == LinkAdapterType.RECORD
        bindLinkView(holder, item)
        holder.linkMicAudioIV.setImageResource(if (item.audioOn) R.drawable.layer_audio_size else R.drawable.flow_link_audio_forbid)
        // video is shown only in a video link with the camera on
        val showVideo = mLinkViewModel?.linkType == LPConstants.MicrollType.Video && item.videoOn
        // For audio holders getVideoView returns null, so only the video kinds are shown or hidden
        // here.
        holder.getVideoView()?.isVisible = showVideo
        //链麦控制布局
        holder.linkMicIV.isVisible = !showVideo
        holder.linkAvatarIV.isVisible = !showVideo
        // INVISIBLE keeps the bottom background's space in the layout when no video is shown.
        holder.bottomBgView.visibility = if (showVideo) View.VISIBLE else View.INVISIBLE
        // Names longer than MAX_NAME_COUNT are cut and given an ellipsis.
        holder.linkMicNameTV.text = filterName(item.userName)
        holder.linkMicNameTV.setTextColor(
            ContextCompat.getColor(mContext, if (isRecord) R.color.flow_ff5200 else R.color.base_white)
        )
        holder.linkMicNameTV.textSize = if (showVideo) 11f else 12f
        holder.bottomSpace.isVisible = !showVideo
        // The default avatar appears both while loading and when the avatar fails to load or is
        // missing.
        Glide.with(mContext).load(item.avatar)
            .placeholder(R.drawable.flow_link_mic_default_avatar)
            .error(R.drawable.flow_link_mic_default_avatar)
            .into(holder.linkAvatarIV)
    }

    /**
     * Only the holder type picks the video path; handleVolumeObservable runs for every holder,
     * including audio ones.
     */
    private fun bindLinkView(holder: FlowLinkBaseHolder, item: FlowLinkMicModel) {
        when (holder) {
            is FlowLinkRecordHolder -> bindRecord(holder, item)
            is FlowLinkVideoHolder -> bindVideo(holder, item)
        }
        mLinkViewModel?.handleVolumeObservable(item.userId, item.audioOn)
    }

    private fun bindVideo(holder: FlowLinkVideoHolder, item: FlowLinkMicModel) {
        // Nothing plays if the view model or its player is missing.
        val player = mLinkViewModel?.player ?: return
        when {
            // Audio-only users get playAudio; when video is on, playVideo is used whatever the
            // audio flag is; when both are off nothing is started.
            item.audioOn && !item.videoOn -> player.playAudio(item.userId)
            item.videoOn -> {
                holder.iconIV.isVisible = true
                // The loading animation is hidden at once only if playVideo returns true;
                // otherwise it keeps running until dismissVideoLoading finds this tile.
                Svga.get(mContext).loadWithAssets("flow_link_loading.svga").into(holder.iconIV)
                val previewAttach =
                    player.playVideo(item.user, holder.linkPlayerView)
                if (previewAttach) {
                    holder.iconIV.stopAnimation(true)
                    holder.iconIV.isVisible = false
                }
            }
        }
    }

    /**
     * Steps run in order: attach the preview, publish, attach or detach video, attach or detach
     * audio, then report videoOn through the callback.
     */
    private fun bindRecord(holder: FlowLinkRecordHolder, item: FlowLinkMicModel) {
        val recorder = mLinkViewModel?.recorder ?: return
        val recordView = recorder.preview

        // When a new holder binds the recorder tile, the preview is moved to that holder's view
        // and invalidVideo is called.
        if (recordView == null || recordView != holder.linkRecordView) {
            recorder.preview = holder.linkRecordView
            recorder.invalidVideo()
        }

        if (!recorder.isPublishing) {
            recorder.publish()
        }

        // Video is attached only when the item has video on and isAppForBackground is exactly
        // false.
        if (item.videoOn && mLinkViewModel?.isAppForBackground == false) {
            mLinkViewModel?.attachVideo()
        }

        // Video is detached when the item has video off or the app is in the background, so one of
        // these two calls runs whenever isAppForBackground is true or false.
        if (!item.videoOn || mLinkViewModel?.isAppForBackground == true) {
            mLinkViewModel?.detachVideo()
        }

        if (item.audioOn) {
            mLinkViewModel?.attachAudio()
        } else {
            mLinkViewModel?.detachAudio()
        }

        recordVideoOnCallback?.run {
            invoke(item.videoOn)
        }
    }

    /**
     * Changes only a tile that is laid out now; when no view sits at the position,
     * findViewByPosition gives null and nothing changes. The log line is written only when the
     * userId matched an item.
     */
    fun dismissVideoLoading(layoutManager: RecyclerView.LayoutManager?, userId: String?) {
        val targetPosition = getTargetPosition(userId)
        if (!checkPositionValid(targetPosition)) return
        val childViewHolder = layoutManager?.findViewByPosition(targetPosition)
        val findViewById =
            childViewHolder?.findViewById<View>(R.id.link_mic_icon_iv)
        if (findViewById is SVGAImageView) {
            if (findViewById.visibility == View.VISIBLE) {
                findViewById.stopAnimation(true)
                findViewById.isVisible = false
            }
        }
        LiveLog.record(TAG, "dismissVideoLoading:userId-$userId")
    }

    /**
     * The icon is changed on the matched tile. Publishing, if not yet started, and audio attach or
     * detach then go through the view model's recorder.
     */
    fun changeTargetAudio(layoutManager: RecyclerView.LayoutManager?, userId: String?, audioOn: Boolean) {
        val targetPosition = getTargetPosition(userId)
        if (!checkPositionValid(targetPosition)) return
        changeAudioIcon(layoutManager, targetPosition, audioOn)

        val recorder = mLinkViewModel?.recorder
        if (recorder?.isPublishing == false) {
            recorder.publish()
        }

        if (audioOn) {
            mLinkViewModel?.attachAudio()
        } else {
            mLinkViewModel?.detachAudio()
        }
    }

    fun changeAudioIcon(layoutManager: RecyclerView.LayoutManager?, targetPosition: Int, audioOn: Boolean) {
        // The position is checked again because this method is public and callers can pass any
        // index.
        if (!checkPositionValid(targetPosition)) return
        val childViewHolder = layoutManager?.findViewByPosition(targetPosition)
        val findViewById = childViewHolder?.findViewById<View>(R.id.link_mic_audio_iv)
        if (findViewById is ImageView) {
            findViewById.setImageResource(if (audioOn) R.drawable.layer_audio_size else R.drawable.flow_link_audio_forbid)
        }
    }

    /**
     * The volume becomes the LayerDrawable's level without scaling, and null becomes 0; nothing
     * changes when the icon's current drawable is not a LayerDrawable.
     */
    fun updateTargetVolume(layoutManager: RecyclerView.LayoutManager?, userId: String?, volume: Int?) {
        val targetPosition = getTargetPosition(userId)
        if (!checkPositionValid(targetPosition)) return
        val childViewHolder = layoutManager?.findViewByPosition(targetPosition)
        val findViewById = childViewHolder?.findViewById<View>(R.id.link_mic_audio_iv)
        (findViewById as? ImageView)?.let {
            if (it.drawable is LayerDrawable) {
                val layerDrawable = it.drawable as LayerDrawable
                layerDrawable.level = volume ?: 0
            }
        }
    }

    /**
     * For example, with 3 items only 0, 1 and 2 pass; NO_POSITION (-1) always fails.
     */
    private fun checkPositionValid(position: Int): Boolean {
        return position in 0 until itemCount
    }

    private fun FlowLinkBaseHolder.getVideoView(): View? {
        return when (this) {
            is FlowLinkVideoHolder -> this.linkPlayerView
            is FlowLinkRecordHolder -> this.linkRecordView
            else -> null
        }
    }

    /**
     * Rebuilds the whole list. Null models are skipped, every entry is typed VIDEO, and one full
     * refresh follows.
     */
    fun setDataList(mediaList: List<IMediaModel?>?) {
        this.mediaList.clear()
        mediaList?.forEach { model ->
            model?.run {
                this@LinkMicAdapter.mediaList.add(createLinkMicModel(this, LinkAdapterType.VIDEO))
            }
        }
        notifyDataSetChanged()
    }

    fun createLinkMicModel(model: IMediaModel, type: LinkAdapterType): FlowLinkMicModel {
        val linkMicModel = FlowLinkMicModel(type)
        updateLinkMicModel(linkMicModel, model)
        return linkMicModel
    }

    /**
     * A non-null model always supplies the audio and video flags and the user. Avatar, userId and
     * name are copied only when that user is non-null; otherwise the entry's old values stay.
     */
    private fun updateLinkMicModel(
        arrayList: FlowLinkMicModel,
        it: IMediaModel?
    ) {
        it?.let {
            arrayList.apply {
                audioOn = it.isAudioOn
                videoOn = it.isVideoOn
                user = it.user
            }
        }
        it?.run {
            user?.let {
                arrayList.apply {
                    avatar = it.avatar
                    userId = it.userId
                    userName = it.name
                }
            }
        }
    }

    /**
     * Null models are ignored; other models are added at the end as VIDEO entries.
     */
    fun notifyItemInsertedModel(model: IMediaModel?) {
        if (model == null) return
        notifyItemInsertedModel(createLinkMicModel(model, LinkAdapterType.VIDEO), mediaList.size)
    }

    /**
     * position must lie between 0 and the list size, or add throws IndexOutOfBoundsException; the
     * item at that position is then also marked changed.
     */
    fun notifyItemInsertedModel(model: FlowLinkMicModel, position: Int) {
        mediaList.add(position, model)
        notifyItemInserted(position)
        notifyItemChanged(position.coerceAtLeast(0))
    }

    /**
     * Returns true whenever the userId matched an entry, and in that case the entry is removed.
     */
    fun notifyItemRemovedUser(userId: String?): Boolean {
        val targetPosition = getTargetPosition(userId)
        if (targetPosition != RecyclerView.NO_POSITION) {
            if (targetPosition < mediaList.size) {
                mediaList.removeAt(targetPosition)
                notifyItemRemoved(targetPosition)
            }
        }
        return targetPosition != RecyclerView.NO_POSITION
    }

    /**
     * A null or empty id gives null; when several entries share the id, the last one is returned.
     */
    fun getTargetModel(userId: String?): FlowLinkMicModel? {
        if (TextUtils.isEmpty(userId)) return null
        var targetPosition: FlowLinkMicModel? = null

        mediaList.forEach {
            if (TextUtils.equals(userId, it.userId)) {
                targetPosition = it
            }
        }
        return targetPosition
    }

    /**
     * The last match wins: if entries 0 and 2 have the id, 2 is returned; a null or empty id gives
     * NO_POSITION.
     */
    fun getTargetPosition(userId: String?): Int {
        if (TextUtils.isEmpty(userId)) return RecyclerView.NO_POSITION
        var targetPosition = RecyclerView.NO_POSITION

        mediaList.forEachIndexed { i, v ->
            if (userId == v.userId) {
                targetPosition = i
            }
        }
        return targetPosition
    }

    fun notifyItemChangedUser(userId: String?) {
        val targetPosition = getTargetPosition(userId)
        if (targetPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(targetPosition)
        }
    }

    fun notifyItemChangedModel(model: IMediaModel?) {
        // A null model or user makes targetId null, which matches entries whose userId is still
        // null.
        val targetId = model?.user?.userId
        var targetPosition = RecyclerView.NO_POSITION
        // Every matching entry is updated, but only the last matching position is notified.
        mediaList.forEachIndexed { index, linkMicModel ->
            if (targetId == linkMicModel.userId) {
                targetPosition = index
                updateLinkMicModel(linkMicModel, model)
            }
        }
        if (targetPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(targetPosition)
        }
    }

    fun setRecordVideoOnCallback(callback: ((Boolean?) -> Unit)?) {
        recordVideoOnCallback = callback
    }

    /**
     * Returns the same backing list object, not a copy.
     */
    fun getDataList(): List<FlowLinkMicModel> {
        return mediaList
    }

    companion object {
        private const val TAG = "Link_Mic_Tag"
        private const val MAX_NAME_COUNT = 6
    }

    /**
     * For example, "ABCDEFGH" becomes "ABCDEF..." and a six-letter name stays whole; null gives
     * "".
     */
    private fun filterName(name: String?): String {
        return if ((name?.length ?: 0) > MAX_NAME_COUNT) "${name?.subSequence(0, MAX_NAME_COUNT)}..."
        else name ?: ""
    }
}
