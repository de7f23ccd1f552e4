/*
 * Shows the more-menu as a three-column grid inside a BaseMenuDialog. On view creation it loads a
 * MenuListener provider through ServiceLoader and builds the items with MenuFactory, using the
 * activity-scoped DisturbViewModel. Each click is routed by menuId: the two toggles flip the item,
 * redraw it and push the new state out, while the others hand off to the share, screencast,
 * feedback or phone handlers. Every click path ends by dismissing the dialog, and onDestroy drops
 * both listener references.
 */
package com.valravia.android.zenberix.common.menu.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravia.android.zenberix.common.menu.MenuFeedBackListener
import com.valravia.android.zenberix.common.menu.MenuListener
import com.valravia.android.zenberix.common.menu.disturb.DisturbViewModel
import com.valravia.android.zenberix.common.menu.eye.FlowHelper
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder
import com.valravia.android.zenberix_basesdk.fragment.BaseMenuDialog

import java.util.ServiceLoader

class MenuMoreDialog(var menuFeedBackListener: MenuFeedBackListener? = null) : BaseMenuDialog() {

    private var mMenuListener: MenuListener? = null

    companion object {
        val TAG: String = MenuMoreDialog::class.java.simpleName
        const val EXTRA_SHARE_INFO = "extra_share_info"
    }

    private lateinit var mRecycleView: RecyclerView

    override fun getDisplayView(inflater: LayoutInflater, container: ViewGroup?): View {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.setBackgroundColor(recyclerView.resources.getColor(R.color.live_dialog_bg_color))
        // Three columns, so the full six-item list lays out as two rows.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        // Stored for onViewCreated, which runs after this view exists and attaches the adapter to
        // it.
        mRecycleView = recyclerView
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any click can arrive, so that performShare and performAirPlay can find
        // the provider.
        initMenuSPI()
        val menuMoreAdapter = MenuMoreAdapter()
        // Scoped to the activity, so this instance is shared with anything else in that activity
        // that asks for it; its isAllow() value seeds the disturb item's selected flag.
        val disturbViewModel = ViewModelProviders.of(requireActivity()).get(DisturbViewModel::class.java)
        val list: List<MenuItem> = MenuFactory.createLiveFlowMenuList(requireContext(), disturbViewModel.isAllow())
        menuMoreAdapter.notifyDataChange(list)
        menuMoreAdapter.setOnItemClickListener(object : BaseViewHolder.ItemClickListener<MenuItem> {
            override fun onItemClick(t: MenuItem, position: Int, viewHolder: BaseViewHolder<MenuItem>) {
                when (t.menuId) {
                    MenuFactory.MENU_ITEM_EYE -> {
                        // Flips the item object held by the adapter, then persists it through
                        // FlowHelper, which writes the isEyeCare key that LiveEyeCareView listens
                        // for.
                        t.isSelected = !t.isSelected
                        FlowHelper.updateEyeCareState(requireContext(), t.isSelected)
                        menuMoreAdapter.notifyItemChange(t, viewHolder.adapterPosition)

                        Tracker4Flow.clickEyeCare()
                        dismiss()
                    }
                    MenuFactory.MENU_ITEM_DISTURB -> {
                        // The toggle is redrawn before the view model applies the mode change.
                        t.isSelected = !t.isSelected
                        menuMoreAdapter.notifyItemChange(t, viewHolder.adapterPosition)

                        disturbViewModel.performChangeDisturbMode(requireContext(), t.isSelected)
                        Tracker4Flow.clickDND()
                        dismiss()
                    }
                    MenuFactory.MENU_ITEM_FEEDBACK -> {
                        performFeedBack()
                        dismiss()
                    }
                    MenuFactory.MENU_ITEM_SHARE -> {
                        performShare()
                        dismiss()
                    }
                    MenuFactory.MENU_ITEM_SCREENCAST -> {
                        performAirPlay()
                        dismiss()
                    }
                    MenuFactory.MENU_ITEM_CUSTOMER -> {
                        Tracker4Flow.clickCustomer()
                        PhoneUtil.callServicePhone(requireContext())
                        dismiss()
                    }
                }
            }
        })
        mRecycleView.adapter = menuMoreAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both references keeps the dialog from holding the feedback and provider
        // listeners after it is destroyed.
        menuFeedBackListener = null
        mMenuListener = null
    }

    private fun initMenuSPI() {
        // When several providers are registered the loop keeps the last one; with none,
        // mMenuListener stays null.
        val sharedFactory = ServiceLoader.load(MenuListener::class.java)
        for (factory in sharedFactory) {
            if (factory is MenuListener) {
                mMenuListener = factory
            }
        }
    }

    internal fun performAirPlay() {
        // Does nothing when no provider was found.
        mMenuListener?.showAirPlay(requireContext())
    }

    internal fun performShare() {
        mMenuListener?.showShare(requireContext())
    }

    internal fun performFeedBack() {
        // Does nothing when no feedback listener was passed in.
        menuFeedBackListener?.showFeedback(requireContext())
    }
}
