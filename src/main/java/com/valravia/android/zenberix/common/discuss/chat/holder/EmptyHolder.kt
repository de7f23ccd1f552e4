/*
 * A holder with no cached views, for rows that need no binding.
 */
package com.valravia.android.zenberix.common.discuss.chat.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
