/*
 * Shows one group name per row from a list of AvatarTeamInfo, filled through initGroupNameList and
 * bound directly by position.
 */
package com.baijiahulian.live.ui.teamwork.grouping.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarTeamInfo

class GroupNameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter: entries are copied in, so later changes to the caller's list itself do
     * not show here.
     */
    private val groupNameList: MutableList<AvatarTeamInfo> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_avatar_group_name, parent, false)

        return GroupNameViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groupNameList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as GroupNameViewHolder
        itemHolder.groupNameTV.text = groupNameList[position].teamName
    }

    /**
     * Clears and refills the names without notifying the adapter, so the caller has to refresh it
     * before the new names appear.
     */
    fun initGroupNameList(list: List<AvatarTeamInfo>){

        groupNameList.clear()
        groupNameList.addAll(list)

    }
}
