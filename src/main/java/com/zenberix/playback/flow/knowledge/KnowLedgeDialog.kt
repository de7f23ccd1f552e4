/*
 * Shows a playback's knowledge-point list in a menu dialog. getDisplayView creates a full-size
 * RecyclerView with a vertical linear layout. onViewCreated gets the activity-scoped
 * KnowLedgeViewModel and wires its two LiveData streams to the adapter: one delivers loaded data
 * and the other signals item changes. A tapped item is reported to the tracker and then passed to
 * the view model's selectKnowledge. Both observers and the adapter are set up before
 * getKnowLedgeList asks for the data.
 */
package com.zenberix.playback.flow.knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder
import com.valravia.android.zenberix_basesdk.fragment.BaseMenuDialog
import com.zenberix.playback.ui.R

/***
 *  课程讲解dialog
 */
class KnowLedgeDialog : BaseMenuDialog() {

    companion object {
        const val EXTRA_SESSION_ID: String = "EXTRA_SESSION_ID"
        const val EXTRA_ROOM_NUMBER: String = "EXTRA_ROOM_NUMBER"
        /**
         * The simple class name, usable as this dialog's fragment tag.
         */
        val TAG: String = KnowLedgeDialog::class.java.simpleName
    }

    /**
     * Set in getDisplayView and read in onViewCreated, so it is only populated once the view has
     * been built.
     */
    private var mRecycleView: RecyclerView? = null

    override fun getDisplayView(inflater: LayoutInflater, container: ViewGroup?): View {
        mRecycleView = RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(resources.getColor(R.color.live_dialog_bg_color))
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The RecyclerView itself is the dialog's whole content view.
        return mRecycleView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope shares the view model, and the selection it holds, with anything else in
        // the same activity.
        val vm = ViewModelProviders.of(requireActivity()).get(KnowLedgeViewModel::class.java)

        mRecycleView?.apply {
            val adapter = KnowLedgeAdapter()

            // The observer is bound to the dialog's lifecycle. A null model passes a null list to
            // notifyDataChange.
            vm.mDataGetLiveData.observe(this@KnowLedgeDialog, Observer {
                adapter.notifyDataChange(it?.pointInfoDTOList)
            })

            // Rebinds every row whenever the view model signals a change, such as a new selection
            // flipping isSelect.
            vm.mItemChangeLiveData.observe(this@KnowLedgeDialog, Observer {
                adapter.notifyDataSetChanged()
            })

            adapter.onItemClickListener = object : BaseViewHolder.ItemClickListener<PointInfoDTO> {
                override fun onItemClick(item: PointInfoDTO, position: Int, holder: BaseViewHolder<PointInfoDTO>) {
                    // The item's start and end times go to the tracker before the selection is
                    // applied.
                    Tracker4Flow.clickKnowledgeItem(item.startTime, item.endTime)
                    vm.selectKnowledge(item)
                }

            }

            setAdapter(adapter)
        }
        vm.getKnowLedgeList()

    }
}
