/*
 * Builds a two-page interaction panel: a TabLayout tied to a ViewPager whose pages are the views
 * held in viewList. load() must run before the other public methods except showMessageForbidChat,
 * because it creates the ChatView and the pager adapter and installs a listener that restyles tabs
 * as selection changes. addPagerView puts a video page in front of the chat page and shows the
 * tabs, and removePagerView takes the video page out again and hides them. The chat-related
 * methods pass their calls on to the ChatView.
 */
package com.baijiahulian.live.ui.study.chat

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.baijiahulian.live.ui.study.videopager.pager.VideoPagerView
import com.google.android.material.tabs.TabLayout

/**
 * 互动页面
 */
class InteractView(context: Context) : BaseView(context) {
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    /**
     * Page list read directly by StudyPagerAdapter; list order is page and tab order, with the
     * chat page always last.
     */
    private var viewList: MutableList<View> = mutableListOf()

    private lateinit var chatView: ChatView

    private lateinit var pagerAdapter: StudyPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.layout_study_interact
    }

    override fun initViews() {
        tabLayout = findViewById(R.id.study_view_tablayout)
        viewPager = findViewById(R.id.study_view_viewpager)
    }

    /**
     * Builds a fresh custom tab view: position 0 starts in the selected style and position 1 in
     * the unselected style, while any other position keeps the layout's defaults.
     */
    private fun getTabLayout(position: Int): View? {
        val viewItem = LayoutInflater.from(context).inflate(R.layout.live_tablayout_msg, null)
        when (position) {
            0 -> {
                viewItem.findViewById<TextView>(R.id.live_tablayout_item).setTextColor(Color.parseColor("#FF212121"))
                viewItem.findViewById<TextView>(R.id.live_tablayout_item).text = "视频区"
                viewItem.setBackgroundColor(Color.parseColor("#FFEEEEEE"))
                viewItem.findViewById<TextView>(R.id.live_tablayout_item).setBackgroundResource(R.drawable.shape_study_video_select_tab_bg)
            }
            1 -> {
                viewItem.findViewById<TextView>(R.id.live_tablayout_item).setTextColor(Color.parseColor("#FFC3C3C3"))
                viewItem.findViewById<TextView>(R.id.live_tablayout_item).text = "讨论区"
                viewItem.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                viewItem.findViewById<TextView>(R.id.live_tablayout_item).setBackgroundResource(R.drawable.shape_study_chat_no_select_tab_bg)
            }
        }
        return viewItem
    }

    override fun onLiveRoomInit() {

    }

    /**
     * Hands the live room and router from BaseView to the chat page before loading it, then starts
     * with the chat page as the only page.
     */
    fun load() {
        chatView = ChatView(context)
        chatView.liveRoom = liveRoom
        chatView.router = router
        chatView.load()

        viewList.add(chatView)
        pagerAdapter = StudyPagerAdapter()
        viewPager.adapter = pagerAdapter
        // setupWithViewPager rebuilds the tabs from the adapter's count and rebuilds them again
        // whenever the adapter's data changes, which is why updateTab follows each change to the
        // list.
        tabLayout.setupWithViewPager(viewPager)
        // Hides the indicator because selection is shown by the custom views' colours and
        // backgrounds.
        tabLayout.setSelectedTabIndicatorHeight(0)
        updateTab()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    tab.customView?.let {
                        it.setBackgroundColor(Color.parseColor("#FFEEEEEE"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setTextColor(Color.parseColor("#FF212121"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setBackgroundResource(R.drawable.shape_study_video_select_tab_bg)
                    }
                } else if (tab.position == 1) {
                    tab.customView?.let {
                        it.setBackgroundColor(Color.parseColor("#FFEEEEEE"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setTextColor(Color.parseColor("#FF212121"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setBackgroundResource(R.drawable.shape_study_chat_select_tab_bg)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    tab.customView?.let {
                        it.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setTextColor(Color.parseColor("#FFC3C3C3"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setBackgroundResource(R.drawable.shape_study_video_no_select_tab_bg)
                    }
                } else if (tab.position == 1) {
                    tab.customView?.let {
                        it.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setTextColor(Color.parseColor("#FFC3C3C3"))
                        it.findViewById<TextView>(R.id.live_tablayout_item).setBackgroundResource(R.drawable.shape_study_chat_no_select_tab_bg)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Each page object is the view itself, so isViewFromObject compares by identity. Returning
     * POSITION_NONE makes the ViewPager remove and re-create every page on notifyDataSetChanged,
     * which is needed when index 0 changes from chat to video.
     */
    inner class StudyPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return viewList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // ViewGroup.addView throws if the view already has a parent, so a page must be
            // detached before it is instantiated again.
            container.addView(viewList[position])
            return viewList.get(position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }

    fun addPagerView(videoPagerView: VideoPagerView) {
        tabLayout.visibility = View.VISIBLE
        // Detaches chatView from its current parent so the pager can add it again.
        if (chatView.parent != null) {
            var viewGroup = chatView.parent as ViewGroup
            viewGroup.removeView(chatView)
        }
        // Rebuilds the list from scratch so repeated calls give [video, chat] and never
        // duplicates.
        viewList.clear()
        viewList.add(videoPagerView)
        viewList.add(chatView)
        pagerAdapter.notifyDataSetChanged()
        updateTab()
    }

    /**
     * Leaves only the chat page. updateTab is not called here, so the single rebuilt tab keeps
     * TabLayout's default view.
     */
    fun removePagerView(videoPagerView: VideoPagerView) {
        tabLayout.visibility = View.GONE
        viewList.remove(videoPagerView)
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * Installs a new custom view on each existing tab and selects tab 0; with two pages, count is
     * 1 and the loop runs for i = 0 and 1.
     */
    private fun updateTab() {
        var count = viewList.size - 1
        for (i in 0..count) {
            val tab = tabLayout.getTabAt(i)
            tab?.let {
                it.customView = getTabLayout(i)
                if (i == 0) {
                    tab.select()
                }
            }
        }
    }

    /**
     * 禁言提示
     * @param isForbidAllChat 是否全体禁言
     * @param isOn true:禁言，false:解禁
     */
    fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        // Calls made before load() are ignored here instead of failing on the uninitialised field.
        if (this::chatView.isInitialized) {
            chatView.showMessageForbidChat(isOn, isForbidAllChat)
        }
    }
    /**
     * Gives the existing chat page the current live room and router and loads it again; this needs
     * load() to have run first.
     */
    fun restore() {
        chatView.liveRoom = liveRoom
        chatView.router = router
        chatView.load()
    }

    fun studyChatSendImage(path: String) {
        chatView.studyChatSendImage(path)
    }
}
