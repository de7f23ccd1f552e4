/*
 * Builds a team header view from a layout and fills its energy and team name labels on request.
 */
package com.baijiahulian.live.ui.teamwork.teammates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.baijiahulian.live.ui.R

class TeamInfoItem(context: Context) {
    val contentView: View?
    private val tvEnergy: TextView?
    private val tvName: AppCompatTextView?

    init {
        // Inflated with no parent, so whoever uses contentView must attach it to a container.
        contentView = LayoutInflater.from(context)?.inflate(R.layout.layout_view_teamwork_teammate_group, null, false)
        tvEnergy = contentView?.findViewById(R.id.view_teamwork_teammate_group_energy)
        tvName = contentView?.findViewById(R.id.view_teamwork_teammate_group_name)
    }

    fun notifyTeamEnergyChange(energy:Int) {
        tvEnergy?.also {
            // Zero energy shows the word label instead of a number: 0 shows "能量", 15 shows "15",
            // and a negative value is shown as its digits.
            it.text = if (energy == 0){
                "能量"
            } else {
                energy.toString()
            }
        }
    }

    fun setTeamName(name:String) {
        tvName?.also {
            it.text = name
        }
    }
}
