/*
 * Pairs a pager view with a presenter that supplies the StudyItem list to page through. The view
 * reports the grid size and page count and forwards RecyclerView-style change notifications.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.content.Context

import com.baijiahulian.live.ui.base.BasePresenter
import com.baijiahulian.live.ui.base.BaseView

class VideoPagerContract {

    interface View : BaseView<Presenter> {

        fun getContext(): Context

        fun getRow(): Int

        fun getCol(): Int

        fun getPagerCount(): Int

        fun notifyDataSetChanged()

        fun notifyItemChanged(position: Int)

        fun notifyItemInserted(position: Int)

        fun notifyItemRemoved(position: Int)

        fun notifyPagerInit()
    }

    interface Presenter : BasePresenter {

        fun getStudyList(): List<StudyItem>

    }
}
