/*
 * Splits a flat list of StudyItem into pages of itemRow × itemColumns entries and shows each page
 * in a StudyVideoGridView inside a RecyclerView. A page's data is filled on bind, and filled again
 * on attach unless that holder was the one just bound. Detaching any holder other than the most
 * recently attached one puts its grid in the DETACH state. Clicks on any grid go to one optional
 * listener.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.videopager.grid.StudyVideoGridView

class VideoPagerAdapter(private val context: Context, private val studyList: List<StudyItem>) :
    RecyclerView.Adapter<VideoPagerAdapter.VideoPagerHolder>() {

    inner class VideoPagerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemGridView: StudyVideoGridView = view.findViewById(R.id.video_pager_item_grid_view)

        init {
            // Rows and columns are copied into the grid only once, when the holder is created,
            // from the adapter's values at that moment.
            itemGridView.col = itemColumns
            itemGridView.row = itemRow

            itemGridView.setOnClickListener {
                listener?.onItemClick()
            }
        }
    }

    var itemRow = 2

    var itemColumns = 2

    private var listener: OnItemClickListener? = null

    private var attachHolder: VideoPagerHolder? = null

    private var notifyHolder: VideoPagerHolder? = null

    interface OnItemClickListener {
        fun onItemClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoPagerHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_study_video_pager_item, parent, false)
        return VideoPagerHolder(view)
    }

    override fun getItemCount(): Int {
        // Page count is a ceiling division: 9 items in a 2×2 grid gives 9/4 = 2 plus 1 for the
        // leftover item, so 3 pages; 8 items gives exactly 2; an empty list gives 0.
        return if (studyList.size % (itemColumns * itemRow) == 0) {
            studyList.size / (itemColumns * itemRow)
        } else {
            studyList.size / (itemColumns * itemRow) + 1
        }
    }

    override fun onViewAttachedToWindow(holder: VideoPagerHolder) {
        super.onViewAttachedToWindow(holder)
        // Remembers the latest attached holder, so a later detach of this same holder leaves its
        // grid state alone.
        attachHolder = holder
        // the holder bound last in onBindViewHolder already has its data
        if (notifyHolder != holder) {
            holder.itemGridView.bindView(itemRow, itemColumns, getDataListByPage(holder.position))
        }
    }

    override fun onViewDetachedFromWindow(holder: VideoPagerHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder != attachHolder) holder.itemGridView.handleChildState(StudyVideoGridView.State.DETACH)
    }

    fun onPageSelected(position: Int) {
    }

    override fun onBindViewHolder(holder: VideoPagerHolder, position: Int) {
        // Records the just-bound holder so the attach callback that follows skips a second
        // bindView for it.
        notifyHolder = holder
        holder.itemGridView.bindView(itemRow, itemColumns, getDataListByPage(position))
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * 页面索引转 数据组合
     */
    private fun getDataListByPage(page: Int): MutableList<StudyItem> {
        val list: MutableList<StudyItem> = mutableListOf()
        for (i in 0 until itemRow * itemColumns) {
            // Page 2 of a 2×2 grid covers indices 8 to 11; indices past the list end are skipped,
            // so the last page may hold fewer items.
            val index = page * itemRow * itemColumns + i
            if (index < studyList.size) list.add(studyList[index])
        }
        return list
    }
}
