/*
 * Shows the speed options as a vertical list in a menu dialog and reports the user's pick.
 * getDisplayView builds the RecyclerView. onViewCreated then marks the speed whose ordinal came in
 * the arguments and attaches the adapter. A click moves the selection, invokes the callback set
 * through setSpeedSelectedCallback and dismisses the dialog.
 */
package com.zenberix.playback.flow.speed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder
import com.valravia.android.zenberix_basesdk.fragment.BaseMenuDialog
import com.zenberix.playback.ui.R

class PlaySpeedDialog : BaseMenuDialog() {

    private lateinit var speedRecyclerView: RecyclerView
    private var speedSelectedAction: ((PlaySpeed) -> Unit)? = null
    /**
     * Reading default here clears isSelected on every constant when the dialog is constructed, so
     * any selection left from earlier use is reset.
     */
    private var selectedSpeed = PlaySpeed.default

    companion object {
        /**
         * Arguments key holding a PlaySpeed ordinal, used as an index into PlaySpeed.values().
         */
        const val PLAY_SPEED_ORDINAL = "playSpeedOrdinal"
    }

    override fun getDisplayView(inflater: LayoutInflater, container: ViewGroup?): View {
        speedRecyclerView = RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            clipToPadding = false
            setPadding(0, 10.getDp(), 0, 0)
            setHasFixedSize(true)
            setBackgroundColor(resources.getColor(R.color.live_dialog_bg_color))
            layoutManager = LinearLayoutManager(requireContext())
        }
        return speedRecyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 更新selected
        val speedValues = PlaySpeed.values()
        arguments?.let {
            // The stored value indexes values() directly, so anything outside 0 to 5 throws.
            // Without arguments nothing is marked and selectedSpeed stays SPEED_1.
            speedValues[it.getInt(PLAY_SPEED_ORDINAL, 1)].apply {
                isSelected = true
                selectedSpeed = this
            }
        }

        val speedAdapter = PlaySpeedAdapter()
        speedAdapter.notifyDataChange(speedValues.toMutableList())
        speedAdapter.setOnItemClickListener(object : BaseViewHolder.ItemClickListener<PlaySpeed> {
            override fun onItemClick(data: PlaySpeed, position: Int, holder: BaseViewHolder<PlaySpeed>) {
                if (data == selectedSpeed) return
                selectedSpeed.isSelected = false
                // The list is values() in declaration order, so an ordinal equals its adapter
                // position; for example, leaving SPEED_1 refreshes row 4.
                speedAdapter.notifyItemChanged(selectedSpeed.ordinal)
                data.isSelected = true
                selectedSpeed = data
                speedAdapter.notifyItemChanged(holder.adapterPosition)
                speedSelectedAction?.invoke(data)
                dismiss()
            }
        })
        speedRecyclerView.adapter = speedAdapter
    }

    fun setSpeedSelectedCallback(speedSelectedCallback: (PlaySpeed) -> Unit) {
        speedSelectedAction = speedSelectedCallback
    }
}
