/*
 * Holds one menu entry: a drawable resource id, a label, a routing id and a mutable selected flag
 * that the dialog toggles in place.
 */
package com.valravia.android.zenberix.common.menu.more

data class MenuItem(var icon: Int, var display: String, var menuId: Int, var isSelected: Boolean = false)
