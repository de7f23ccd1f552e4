/*
 * Shows PK team results as a ranked RecyclerView list, one row per PkResultMode, with a rank
 * badge, team name, optional average time and an energy progress bar. Each bind sorts the shared
 * list by idx, picks badge and row styling (with a separate look for the current user's team),
 * then animates the bar from 0 to the team's energy. Only the animator from the latest bind is
 * kept, so cancelValueAnimator stops just that one.
 */
package com.baijiahulian.live.ui.teamwork.notification

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.notification.model.PkResultMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The list is the caller's own mutable list and is sorted in place during binding, so the caller
 * sees the reordered contents.
 */
class PkRankListAdapter(context: Context, private val pkRankList: MutableList<PkResultMode>) : RecyclerView.Adapter<PkRankListAdapter.MyViewHolder>() {

    private var mContext: Context
    /**
     * Overwritten on every bind; earlier animators are no longer referenced here and cannot be
     * cancelled through this field.
     */
    private lateinit var valueAnimator : ValueAnimator


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //根布局
        val teamContainer: ConstraintLayout = itemView.findViewById(R.id.item_pk_rank_list_container)
        //队伍角标
        val teamNum: AppCompatImageView = itemView.findViewById(R.id.item_pk_rank_list_team_num)
        //队伍名称
        val teamName: AppCompatTextView = itemView.findViewById(R.id.item_pk_rank_list_team_name)
        //用时
        val teamTime: AppCompatTextView = itemView.findViewById(R.id.item_pk_rank_list_team_time)
        //进度条
        val teamProgressBar: ProgressBar = itemView.findViewById(R.id.item_pk_rank_list_progress_bar)
        //能量值
        val teamEnergy: AppCompatTextView = itemView.findViewById(R.id.item_pk_rank_list_progress_bar_tv)
    }

    init {
        mContext = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pk_rank_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return pkRankList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        //对集合进行排序
        if (pkRankList.size > 1) {
            // Sorting on every bind keeps position in rank order; sortBy is stable, so entries
            // with equal idx keep their relative order.
            pkRankList.sortBy { it.idx }
        }

        //设置列索引背景
        if (pkRankList[position].idx <= 3) {
            holder.teamNum.setBackgroundResource(R.drawable.live_avatar_bg_item_pk_rank_top3)
        } else {
            holder.teamNum.setBackgroundResource(R.drawable.live_avatar_bg_item_pk_rank)
        }

        //设置分组索引
        when (pkRankList[position].idx) {
            1 -> {
                holder.teamNum.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.live_avatar_icon_item_pk_rank_1))
            }
            2 -> {
                holder.teamNum.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.live_avatar_icon_item_pk_rank_2))
            }
            3 -> {
                holder.teamNum.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.live_avatar_icon_item_pk_rank_3))
            }
            4 -> {
                holder.teamNum.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.live_avatar_icon_item_pk_rank_4))
            }
            5 -> {
                holder.teamNum.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.live_avatar_icon_item_pk_rank_5))
            }
            6 -> {
                holder.teamNum.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.live_avatar_icon_item_pk_rank_6))
            }
        }

        //如果是当前用户所在组，以特殊标识区分开
        if (pkRankList[position].isCurrent) {
            holder.teamNum.setBackgroundResource(R.drawable.live_avatar_bg_item_pk_rank_myself)
            holder.teamContainer.setBackgroundResource(R.drawable.live_avatar_bg_item_pk_rank_list)
            holder.teamProgressBar.progressDrawable = ContextCompat.getDrawable(mContext, R.drawable.item_pk_rank_list_progress_bar_myself_bg)

            // Both branches set the background, bar drawable, text size and colours, so a recycled
            // view does not keep the previous row's styling.
            holder.teamName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            holder.teamName.setTextColor(Color.parseColor("#FFFFFF"))
            holder.teamTime.setTextColor(Color.parseColor("#FFFFFF"))

        } else {
            holder.teamContainer.background = null
            holder.teamProgressBar.progressDrawable = ContextCompat.getDrawable(mContext, R.drawable.item_pk_rank_list_progress_bar_bg)

            holder.teamName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F)
            holder.teamName.setTextColor(Color.parseColor("#99FFFFFF"))
            holder.teamTime.setTextColor(Color.parseColor("#80FFFFFF"))
        }

        holder.teamName.text = pkRankList[position].avatarTeamName
        //判断是否显示用时
        if (pkRankList[position].averageDuration == 0L) {
            holder.teamTime.text = ""
        } else {
            val timeStr = longToString(pkRankList[position].averageDuration)
            holder.teamTime.text = timeStr
        }

        holder.teamEnergy.text = "${pkRankList[position].energyValue}"

        //补间动画
        valueAnimator = ValueAnimator.ofInt(0, pkRankList[position].energyValue.toInt()).apply {
            addUpdateListener { valueAnimator ->
                holder.teamProgressBar.progress = valueAnimator.animatedValue as Int
            }
            duration = 300
            startDelay = 300
            start()
        }
    }

    /**
     * Formats in GMT so the device offset is not added. Example: 83000 ms gives "01:23"; hours are
     * dropped, so 3723000 ms gives "02:03".
     */
    private fun longToString(millisecond: Long): String {
        val sdf = SimpleDateFormat("mm:ss", Locale.CHINA)
        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
        val date = Date(millisecond)
        return sdf.format(date)
    }

    fun cancelValueAnimator(){
        // The isInitialized check avoids an exception when no row has been bound yet.
        if(::valueAnimator.isInitialized){
            valueAnimator.cancel()
        }
    }
}
