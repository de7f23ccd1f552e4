/*
 * Builds the emoji picker's pages. Page 0 shows the plain emoji list from the fragment-scoped view
 * model, and each later page shows one sticker group as a two-row horizontal RecyclerView grid.
 * Pages are built lazily in instantiateItem, cached in viewList and reused after destroyItem.
 * Clicks from every page are forwarded to one callback, and getCustomView supplies each position's
 * tab icon.
 */
package com.baijiahulian.live.ui.flow.module.discuss.emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix_basesdk.R
import com.bumptech.glide.Glide
import com.zenberix.livecore.models.imodels.IExpressionModel

class FlowEmojiPagerAdapter(val fragment: Fragment) : PagerAdapter() {

    private val mContext: Context = fragment.requireContext()
    /**
     * The view model is scoped to the fragment, so this adapter reads the same emoji data that the
     * fragment's other users of FlowEmojiViewModel fill.
     */
    private val mFlowEmojiViewModel = ViewModelProviders.of(fragment).get(FlowEmojiViewModel::class.java)
    /**
     * The array is sized from the page count at construction. Sticker groups added later can make
     * it too short, which is why instantiateItem grows it on demand.
     */
    private var viewList = arrayOfNulls<View>(count) //缓存的界面跟数量

    override fun getCount(): Int = mFlowEmojiViewModel.getPageCount()

    /**
     * instantiateItem returns the page view itself as the key object, so matching is plain
     * identity.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (viewList.size <= position || viewList[position] == null) {
            val mRecycleView = RecyclerView(mContext)
            mRecycleView.layoutManager = GridLayoutManager(mContext, mFlowEmojiViewModel.rouCount, GridLayoutManager.HORIZONTAL, false)
            mRecycleView.setPadding(0.getDp(), 0, 0.getDp(), 15.getDp())
            val adapter = if (position == 0) {
                FlowEmojiRecycleAdapter(mContext, mFlowEmojiViewModel.emojiList, position)
            } else if (mFlowEmojiViewModel.emojiLists == null || mFlowEmojiViewModel.emojiListsKey == null) {
                FlowEmojiRecycleAdapter(mContext, null, position)
            } else {
                // Sticker pages are offset by one because page 0 is the plain list. For example,
                // position 2 uses the second key. A key absent from the map gives a null list and
                // an empty grid.
                FlowEmojiRecycleAdapter(mContext, mFlowEmojiViewModel.emojiLists!![mFlowEmojiViewModel.emojiListsKey!![position - 1]], position)
            }
            // The lambda reads mOnEmojiClickCallback at click time, so a callback set after pages
            // exist still gets the clicks.
            adapter.setOnEmojiClickCallback { iExpressionModel, text, code ->
                mOnEmojiClickCallback?.invoke(iExpressionModel, text, code)
            }
            mRecycleView.addItemDecoration(EmojiMarginDecoration())
            mRecycleView.adapter = adapter
            if (viewList.size <= position) {
                viewList = viewList.copyOf(position + 1)
            }
            viewList[position] = mRecycleView
        }
        container.addView(viewList[position])
        return viewList[position]!!
    }


    private var mOnEmojiClickCallback: ((iExpressionModel:IExpressionModel?,text:String,code:Int) -> Unit)? = null

    fun setOnEmojiClickCallback(callback: ((iExpressionModel:IExpressionModel?,text:String,code:Int) -> Unit)?) {
        this.mOnEmojiClickCallback = callback
    }

    /**
     * This only detaches the view. The cached RecyclerView stays in viewList and is added back
     * when the page returns.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(viewList[position])
    }

    fun getCustomView(position: Int): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_flow_emoji_tab_item, null)
        val img = view.findViewById<AppCompatImageView>(R.id.flow_emoji_tab_iv)
        if (position == 0) {
            img.setImageResource(R.drawable.flow_icon_barrage_emoji)
        } else {
            mFlowEmojiViewModel.emojiListsUrl?.let {
                // emojiListsUrl is filled in step with emojiListsKey, so position - 1 picks the
                // icon of the group shown on that page.
                Glide.with(mContext).load(it[position - 1]).override(36.getDp()).into(img)
            }
        }
        return view
    }
}
