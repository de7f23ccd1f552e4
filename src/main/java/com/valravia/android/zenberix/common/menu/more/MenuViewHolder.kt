/*
 * Binds one MenuItem into a grid cell: label text, an icon drawn above the text, and the selected
 * state.
 */
package com.valravia.android.zenberix.common.menu.more

import android.os.Build
import android.view.View
import android.widget.TextView

import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.base.BaseViewHolder

class MenuViewHolder(v: View) : BaseViewHolder<MenuItem>(v) {

    private val mTvItem: TextView

    init {
        mTvItem = v.findViewById(R.id.menus_item_tv)
    }

    override fun bind(t: MenuItem?, position: Int) {
        super.bind(t, position)

        t?.run {
            mTvItem.text = t.display
            // Relative compound drawables need API 17, so on older devices the cell shows text
            // only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mTvItem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, t.icon, 0, 0)
            }
            // The selected state reaches the compound drawables, letting a selector icon show its
            // toggled look.
            mTvItem.isSelected = t.isSelected
        }


    }

}
