/*
 * Shows custom emoji as tabs over a ViewPager and reports the picked emoji through
 * mSelectCallBack. onCreateView builds a fragment-scoped FlowEmojiViewModel. Its data comes from
 * the activity's LiveRoomViewModel: the chatVM expressions plus the bridge emoji map. A callback
 * writes updated expression lists back to chatVM. Every pager adapter comes from
 * createPagerAdapter, which wraps emoji clicks so they first record flowLastUseList. The tab
 * listener also writes that value, and onCreateView reads it to preselect a tab.
 * onConfigurationChanged relies on the lateinit views from onCreateView, so it must not run before
 * the view exists.
 */
package com.baijiahulian.live.ui.flow.module.discuss.emoji

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.valravia.android.zenberix_basesdk.R
import com.google.android.material.tabs.TabLayout
import com.zenberix.livecore.models.imodels.IExpressionModel

/**
 * 自定义表情Fragment
 * @mFlowEmojiTL        表情TabLayout
 * @mFlowEmojiVP        表情Viewpager
 * @mFlowEmojiViewModel FlowEmojiFragment对应ViewModel
 * @mSelectCallBack     选择表情回调
 */
class FlowEmojiFragment : Fragment(){
    /**
     * Public and read while tabs are built in onCreateView. Setting it before the view is created
     * chooses which tab starts highlighted.
     */
    var flowLastUseList = 0

    private lateinit var mFlowEmojiTL: TabLayout
    private lateinit var mFlowEmojiVP: ViewPager
    private var mFlowEmojiViewModel: FlowEmojiViewModel? = null
    /**
     * Receives the clicked expression, a title string and the position from the pager adapter.
     */
    private var mSelectCallBack: ((IExpressionModel?, String, Int) -> Unit)? = null

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle. Nothing here reads any arguments.
         */
        fun newInstance(): FlowEmojiFragment {
            val args = Bundle()
            val fragment = FlowEmojiFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_flow_emoji, container, false)
        mFlowEmojiTL = view.findViewById(R.id.flow_emoji_tl)
        mFlowEmojiVP = view.findViewById(R.id.flow_emoji_vp)
        // Scoped to this fragment, unlike the LiveRoomViewModel below, which is shared through the
        // activity.
        mFlowEmojiViewModel = ViewModelProviders.of(this).get(FlowEmojiViewModel::class.java)

        //表情模块ViewModel初始化
        if (context is FragmentActivity) {
            // 由于ViewModel一般生命周期与Activity绑定，所以我们通过Activity获取到这个ViewModel
            val liveRoomViewModel = ViewModelProviders.of(context as FragmentActivity).get(LiveRoomViewModel::class.java)
            mFlowEmojiViewModel?.apply {
                // An empty map stands in when the bridge or its emojiMap is missing. The lambda
                // pushes a new expression list back into the live room's chatVM.
                initData(liveRoomViewModel.liveRoom?.chatVM?.expressions,
                    liveRoomViewModel.mClassRoomBridge?.emojiMap ?: hashMapOf<String, LiveSDKWithUI.Sticker>()) { list ->
                    liveRoomViewModel.liveRoom?.chatVM?.setExpressions(list)
                }
            }
        }
        val pagerAdapter = createPagerAdapter()
        mFlowEmojiVP.adapter = pagerAdapter
        // setupWithViewPager creates one tab per adapter page, so custom tab views can only be
        // attached after this call.
        mFlowEmojiTL.setupWithViewPager(mFlowEmojiVP)

        // Each tab gets its custom view from the adapter. For example, with flowLastUseList 0 the
        // first tab's image is marked selected, the tab is selected and its background
        // highlighted. Through the link made by setupWithViewPager, selecting the tab also moves
        // the pager.
        for (i in 0..(mFlowEmojiViewModel?.emojiListsKey?.size ?: 0) step 1) {
            mFlowEmojiTL.getTabAt(i)?.apply {
                customView = pagerAdapter.getCustomView(i)
                if (i == flowLastUseList) {
                    customView?.findViewById<View>(R.id.flow_emoji_tab_iv)?.apply {
                        if (this is AppCompatImageView) {
                            isSelected = true
                        }
                    }
                    mFlowEmojiTL.getTabAt(i)?.select()
                    customView?.setBackgroundResource(R.drawable.shape_emoji_tab_bg)
                }
            }
        }
        // The listener is added after the initial select, so that select does not run tabSelected.
        mFlowEmojiTL.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tabSelected(tab)
            }
        })

        return view
    }

    /**
     *   选择表情回调传递
     * @param callBack
     */
    fun setOnSelectCallback(callBack: ((IExpressionModel?, String, Int) -> Unit)?) {
        mSelectCallBack = callBack
    }

    /**
     * Returns early with no context. Otherwise it builds a fresh adapter for the new
     * configuration, returns to page 0 and reattaches custom views to the existing tabs. The
     * highlight is reapplied to whichever tab is still selected.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (context == null) {
            return
        }
        val pagerAdapter = createPagerAdapter()
        mFlowEmojiVP.adapter = pagerAdapter
        mFlowEmojiVP.setCurrentItem(0)
        for (i in 0 until mFlowEmojiTL.tabCount) {
            mFlowEmojiTL.getTabAt(i)?.apply {
                customView = pagerAdapter.getCustomView(i)
                if (isSelected) {
                    customView?.findViewById<View>(R.id.flow_emoji_tab_iv)?.isSelected = true
                    customView?.setBackgroundResource(R.drawable.shape_emoji_tab_bg)
                }
            }
        }
    }

    /**
     * Each call makes a new adapter. Its click callback stores the position in flowLastUseList
     * before forwarding the click, so the next view build preselects from it.
     */
    fun createPagerAdapter(): FlowEmojiPagerAdapter {
        val pagerAdapter = FlowEmojiPagerAdapter(this)
        pagerAdapter.setOnEmojiClickCallback { data, title, position ->
            flowLastUseList = position
            mSelectCallBack?.invoke(data, title, position)
        }
        return pagerAdapter
    }

    /**
     * Both selection and reselection record the tab position and apply the highlight background.
     */
    private fun tabSelected(tab: TabLayout.Tab?){
        tab?.apply {
            flowLastUseList = tab.position
            tab.customView?.setBackgroundResource(R.drawable.shape_emoji_tab_bg)
        }
    }
}
