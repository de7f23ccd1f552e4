/*
 * Shows student avatars in a list that seems endless by repeating the given icon list Round_Count
 * times. initIconUrlList fills the data, and onBindViewHolder maps each position back onto it by
 * modulo. Glide then loads that entry's image, centre-cropped with rounded corners. A tap reports
 * the position and the matching StudentIconInfo. A per-item touch listener consumes tiny finger
 * movements and leaves larger ones unconsumed, so the list can still be dragged.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.tutorial.model.StudentIconInfo
import com.baijiahulian.live.ui.utils.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.lang.ref.WeakReference

class CheckInIconAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The number of times the icon list is repeated: with 3 icons the adapter reports 60
         * items.
         */
        const val Round_Count: Int = 20
    }

    /**
     * Held weakly so the adapter does not keep the context alive; once it is cleared, binding
     * returns without loading anything.
     */
    private val mContext = WeakReference(context)
    var itemClickListener: ((position: Int, iconInfo: StudentIconInfo) -> Unit)? = null

    private val iconUrlList: MutableList<StudentIconInfo> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(mContext.get()).inflate(R.layout.item_avatar_icon, parent, false)

        return CheckInIconViewHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty list gives 0 items, so binding never runs the modulo with a zero divisor.
        return (Round_Count * iconUrlList.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (mContext.get() == null) return

        // Position 47 with 3 icons maps to index 47 % 3 = 2; the corner radius is 14 dp converted
        // to pixels.
        val itemIconUrl =
            Glide.with(mContext.get()!!).load(iconUrlList[position % iconUrlList.size].iconUrl)
                .apply(
                    RequestOptions().transform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(DisplayUtils.dip2px(mContext.get(), 14F))
                        )
                    ).placeholder(R.drawable.live_avatar_default_icon)
                )
        val itemHolder = holder as CheckInIconViewHolder
        itemIconUrl.into(itemHolder.avatarIcon)
        // The click reports the position captured at bind time, not the holder's current adapter
        // position.
        holder.avatarIcon.setOnClickListener {
            itemClickListener?.invoke(
                position,
                iconUrlList[position % iconUrlList.size]
            )
        }
        // 手指几乎未移动时消费事件，移动明显时交给列表滚动
        holder.avatarIcon.setOnTouchListener(object : View.OnTouchListener {
            // The last raw screen coordinates are updated on every move, so each check compares
            // against the previous event rather than the touch-down point.
            private var lastX: Float = 0f
            private var lastY: Float = 0f
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val mDy = event.rawY - lastY
                        val mDx = event.rawX - lastX
                        lastX = event.rawX
                        lastY = event.rawY
                        // When both deltas are under 5 pixels the move is consumed; a larger move
                        // returns false and is left unconsumed here.
                        if (Math.abs(mDy) < 5 && Math.abs(mDx) < 5) {
                            return true
                        }
                        return false
                    }
                }
                // DOWN and other actions are not consumed, so the view's own click handling still
                // sees the touch.
                return false
            }
        })

    }



    /**
     * Replaces the data without notifying the adapter, so the caller has to refresh the adapter
     * for the change to show.
     */
    fun initIconUrlList( list: List<StudentIconInfo>) {
        iconUrlList.clear()
        iconUrlList.addAll(list)
    }

}
