package com.valravia.android.zenberix.common.menu.more

import android.view.LayoutInflater
import android.view.ViewGroup
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.base.BaseRecyclerViewAdapter
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder

/**
 * One cell per menu entry: its icon above its name, selected when the entry is on.
 */
class MenuMoreAdapter : BaseRecyclerViewAdapter<MenuItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MenuItem> {
        return MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_flow_menu_item, parent, false))
    }
}
