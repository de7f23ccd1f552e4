/*
 * Shows a list of study entries in one of two vertical containers: a RecyclerView strip in PPT
 * mode, or a ViewPager2 of grid pages in the four- and nine-grid modes. load() must run first,
 * because it creates the presenter from liveRoom and builds both adapters from the presenter's
 * study list, then subscribes the presenter. changeMode detaches every study view, then shows and
 * attaches the container that matches the new mode. The presenter reports list changes through the
 * notify callbacks, and each one goes to the adapter that matches the current mode.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager

class VideoPagerView : BaseView , VideoPagerContract.View {

    enum class VideoPagerMode {
        PPT, STUDY_FOUR_GRID, STUDY_NINE_GRID
    }

    /**
     * Starts as PPT, so until changeMode picks a grid mode, every notify call and refresh goes to
     * the scroll adapter.
     */
    private var mode = VideoPagerMode.PPT
    private lateinit var presenter: VideoPagerPresenter
    private lateinit var videoPager: ViewPager2
    private lateinit var videoScroller: RecyclerView

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var videoPagerAdapter: VideoPagerAdapter
    private lateinit var videoScrollAdapter: VideoScrollAdapter

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {}

    override fun initViews() {
        videoPager = findViewById(R.id.study_video_pager)
        videoScroller = findViewById(R.id.study_recycler_scroller)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_study_video_pager
    }

    override fun setPresenter(presenter: VideoPagerContract.Presenter) {
    }

    override fun onLiveRoomInit() {
    }

    fun load() {
        // Throws if liveRoom is still null. The presenter and both adapters are assigned only
        // here, so every other method except closeSelfAV needs load to have run first.
        presenter = VideoPagerPresenter(this, liveRoom!!)
        videoPagerAdapter = VideoPagerAdapter(context, presenter.getStudyList())
        videoPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL)

        mLayoutManager = LinearLayoutWrapManager(context)
        videoScrollAdapter = VideoScrollAdapter(presenter.getStudyList())
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        videoScroller.layoutManager = mLayoutManager
        (videoScroller.itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false
        videoScroller.getItemAnimator()!!.setChangeDuration(0)
        videoScroller.getItemAnimator()!!.setAddDuration(0)
        videoScroller.getItemAnimator()!!.setMoveDuration(0)
        videoScroller.getItemAnimator()!!.setRemoveDuration(0)
        videoScroller.setItemViewCacheSize(0)
        presenter.subscribe()
    }

    /**
     * Chooses the adapter with the inverse test of notifyDataSetChanged, with the same result: PPT
     * refreshes the scroll adapter and either grid mode refreshes the pager adapter.
     */
    fun refresh() {
        if(mode == VideoPagerMode.PPT) {
            videoScrollAdapter.notifyDataSetChanged()
        }else{
            videoPagerAdapter.notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener : VideoPagerAdapter.OnItemClickListener){
        videoPagerAdapter.setOnItemClickListener(listener)
    }

    private fun changeRowAndCol(row: Int , col : Int) {
        videoPagerAdapter.itemRow = row
        videoPagerAdapter.itemColumns = col
    }

    fun changeMode(mode: VideoPagerMode) {
        if(presenter.getStudyList().size > 0) {
            // Only the first entry changes. For example, switching to STUDY_FOUR_GRID sets its
            // flag to true, and switching back to PPT sets it to false.
            presenter.getStudyList()[0].isZOrderMediaOverlay = mode != VideoPagerMode.PPT
        }
        // An Android view that still has a parent cannot be added to another, so each study view
        // is detached before the other container's adapter hosts it.
        removeAllStudyViewFromParent()
        this.mode = mode
        if (mode == VideoPagerMode.PPT) {
            presenter.changeMode(mode)
            videoScroller.visibility = View.VISIBLE
            videoPager.visibility = View.GONE
            videoScroller.adapter = videoScrollAdapter
        } else {
            videoScroller.visibility = View.GONE
            videoPager.visibility = View.VISIBLE
            // The row and column counts are set before presenter.changeMode runs, so getRow and
            // getCol already return the new grid size, for example 3 and 3 for nine-grid.
            if (mode == VideoPagerMode.STUDY_NINE_GRID) {
                changeRowAndCol(3,3)
            }else if(mode == VideoPagerMode.STUDY_FOUR_GRID){
                changeRowAndCol(2,2)
            }
            presenter.changeMode(mode)
            resetPagerConfig()
            // The first switch to a grid mode attaches the adapter. Later switches keep it
            // attached and only refresh its data.
            if (videoPager.adapter == null) {
                videoPager.adapter = videoPagerAdapter
            } else {
                videoPagerAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun removeAllStudyViewFromParent() {
        for(i in 0 until presenter.getStudyList().size){
            presenter.getStudyList()[i].removeViewFromParent()
        }
    }

    /**
     * Grid modes send the position to the pager adapter and PPT sends it to the scroll adapter.
     * The three notify methods below follow the same rule.
     */
    override fun notifyItemInserted(position: Int) {
        if(mode != VideoPagerMode.PPT) {
            videoPagerAdapter.notifyItemInserted(position)
        }else{
            videoScrollAdapter.notifyItemInserted(position)
        }
    }

    override fun notifyItemRemoved(position: Int) {
        if(mode != VideoPagerMode.PPT) {
            videoPagerAdapter.notifyItemRemoved(position)
        }else{
            videoScrollAdapter.notifyItemRemoved(position)
        }
    }

    override fun notifyItemChanged(position: Int) {
        if(mode != VideoPagerMode.PPT) {
            videoPagerAdapter.notifyItemChanged(position)
        }else{
            videoScrollAdapter.notifyItemChanged(position)
        }
    }

    override fun notifyDataSetChanged() {
        if(mode != VideoPagerMode.PPT) {
            videoPagerAdapter.notifyDataSetChanged()
        }else{
            videoScrollAdapter.notifyDataSetChanged()
        }
    }

    override fun notifyPagerInit() {
        if(mode != VideoPagerMode.PPT) {
            // Each call in a grid mode registers one more callback, which passes every selected
            // page index to the pager adapter.
            videoPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    videoPagerAdapter.onPageSelected(position)
                }
            })
            resetPagerConfig()
            videoPager.adapter = videoPagerAdapter
        }else{
            videoScroller.adapter = videoScrollAdapter
        }
    }

    // ViewPager2 hosts its pages in an inner RecyclerView (its first child)
    private fun resetPagerConfig() {
        (videoPager.getChildAt(0) as RecyclerView).setItemViewCacheSize(0)
        ((videoPager.getChildAt(0) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun getRow(): Int {
        return videoPagerAdapter.itemRow;
    }

    override fun getCol(): Int {
        return videoPagerAdapter.itemColumns;
    }

    /**
     * Returns the pager adapter's count whatever the current mode is.
     */
    override fun getPagerCount(): Int {
        return videoPagerAdapter.itemCount
    }

    fun release() {
        presenter.destroy()
    }

    fun closeSelfAV() {
        // Unlike the other methods, this one can be called before load, because it returns early
        // when the presenter has not been created yet.
        if (!this::presenter.isInitialized) return
        if (presenter.getStudyList().size > 0) {
            // Only the first entry's audio and video flags are cleared.
            presenter.getStudyList()[0].isAudioOn = false
            presenter.getStudyList()[0].isVideoOn = false
        }
    }
}
