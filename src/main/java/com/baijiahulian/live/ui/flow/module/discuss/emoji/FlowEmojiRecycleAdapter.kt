/*
 * Binds one page's emoji models into grid cells, showing each image loaded from its URL next to
 * its name. Taps are reported to a callback that the pager adapter sets, along with this page's
 * index.
 */
package com.baijiahulian.live.ui.flow.module.discuss.emoji

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.valravia.android.zenberix_basesdk.R
import com.bumptech.glide.Glide
import com.zenberix.livecore.models.imodels.IExpressionModel

/**
 * mIndex is the page position. It is passed back as the code of every click and also chooses the
 * label text.
 */
class FlowEmojiRecycleAdapter(val mContext: Context, private val mEmoji: List<IExpressionModel>?, val mIndex: Int) :
    RecyclerView.Adapter<FlowEmojiRecycleAdapter.ViewHolder>() {

    private var mOnEmojiClickCallback: ((iExpressionModel:IExpressionModel?,text:String,code:Int) -> Unit)? = null

    fun setOnEmojiClickCallback(callback: ((iExpressionModel:IExpressionModel?,text:String,code:Int) -> Unit)?) {
        this.mOnEmojiClickCallback = callback
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIV: AppCompatImageView = itemView.findViewById(R.id.flow_emoji_item_iv)
        val mTV: TextView = itemView.findViewById(R.id.flow_emoji_item_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_recycle_item_flow_emoji, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list gives zero items, so binding never touches it.
        return mEmoji?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (mEmoji != null) {
            mEmoji[position]?.let {
                if (!TextUtils.isEmpty(it.url)) {
                    Glide.with(mContext).load(it.url).into(holder.mIV)
                    holder.mTV.text = it.name
                    holder.mTV.gravity = Gravity.CENTER
                    // Page 0 reports an empty text, and other pages report the span_label_shop
                    // string. For example, a tap on page 2 passes (model, that string, 2).
                    holder.mIV.setOnClickListener {_->
                        mOnEmojiClickCallback?.invoke(it, if (mIndex == 0) "" else mContext.getString(R.string.span_label_shop), mIndex)
                    }
                } else {
                    // Holders are recycled, so an entry without a URL must cancel any pending load
                    // and clear the image, text and listener left by an earlier binding.
                    Glide.with(mContext).clear(holder.mIV)
                    holder.mIV.setImageDrawable(null)
                    holder.mTV.text = ""
                    holder.mIV.setOnClickListener(null)
                }
            }
        }
    }

}
