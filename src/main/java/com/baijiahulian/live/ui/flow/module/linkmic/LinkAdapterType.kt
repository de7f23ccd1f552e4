/*
 * Item kinds whose integer type is the adapter's view type.
 */
package com.baijiahulian.live.ui.flow.module.linkmic

enum class LinkAdapterType(val type: Int) {
    RECORD(1),
    VIDEO(2),
    AUDIO(3)
}
