/*
 * A debug screen that hosts a ZenbeRixPlayerView inside an inflated layout with text readouts for
 * status, position, rate, server position and delta, plus seek and play/pause controls. Assigning
 * player binds it to the view and, through enableDebug(), wires the buttons and listeners.
 * updateServerPosition() only displays the values it is given.
 */
package com.zenberix.livecore.wrapper.impl.vod

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.zenberix.livecore.R
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerStatusChangeListener
import com.zenberix.wzzbvideoplayer.listeners.OnPlayingTimeChangeListener
import com.zenberix.wzzbvideoplayer.listeners.OnSpeedChangeListener
import com.zenberix.wzzbvideoplayer.player.PlayerStatus
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView

class VodPlayerDebugView(context: Context) : FrameLayout(context) {
    val zenbeRixPlayerView = ZenbeRixPlayerView(context)

    /**
     * Inflated with no parent; init nests the player view inside it and then adds it to this
     * layout.
     */
    private val container: View = LayoutInflater.from(context).inflate(R.layout.lp_live_vod_player_debug, null)
    private val tvServerPosition = container.findViewById<TextView>(R.id.lp_live_vod_player_debug_server_position)
    private val tvTimeDelta = container.findViewById<TextView>(R.id.lp_live_vod_player_debug_time_delta)

    init {
        container.findViewById<FrameLayout>(R.id.lp_live_vod_player_debug_video_container)
            .addView(zenbeRixPlayerView)
        addView(container)
    }

    /**
     * Each assignment, including null, runs enableDebug(), which registers a new set of listeners
     * on the assigned player.
     */
    var player: ZenbeRixVideoPlayer? = null
        set(value) {
            field = value
            value?.bindPlayerView(zenbeRixPlayerView)
            enableDebug()
        }

    /**
     * The click handlers read player when tapped, so they act on whichever player is current;
     * setting them again replaces the earlier ones.
     */
    fun enableDebug() {
        val tvCurStatus = container.findViewById<TextView>(R.id.lp_live_vod_player_debug_status)
        val tvCurPosition = container.findViewById<TextView>(R.id.lp_live_vod_player_debug_cur_position)
        val tvCurPlayRate = container.findViewById<TextView>(R.id.lp_live_vod_player_debug_cur_play_rate)
        val etSeek = container.findViewById<EditText>(R.id.lp_live_vod_player_debug_seek_et)

        // toIntOrNull keeps bad input from throwing; nothing happens when there is no player.
        container.findViewById<Button>(R.id.lp_live_vod_player_debug_seek_btn).setOnClickListener {
            // The field should hold an integer; empty or non-numeric text is ignored.
            etSeek.text.toString().toIntOrNull()?.let { player?.seek(it) }
        }
        container.findViewById<Button>(R.id.lp_live_vod_player_debug_play_btn).setOnClickListener {
            // The button label changes to the action the next tap will perform.
            if (player?.isPlaying == true) {
                player?.pause()
                (it as Button).setText("play")
            } else {
                player?.play()
                (it as Button).setText("pause")
            }
        }
        player?.addOnPlayerStatusChangeListener(object : OnPlayerStatusChangeListener {
            override fun onStatusChange(status: PlayerStatus) {
                tvCurStatus.setText("status:${status.name}")
            }
        })
        player?.addOnPlayingTimeChangeListener(object : OnPlayingTimeChangeListener {
            override fun onPlayingTimeChange(currentTime: Int, timeLeft: Int) {
                // Shows the current time and time left exactly as the listener reports them, with
                // no formatting.
                tvCurPosition.setText("pt:$currentTime/$timeLeft")
            }
        })
        player?.addOnSpeedChangeListener(object : OnSpeedChangeListener {
            override fun onSpeedChanged(newSpeed: Float) {
                tvCurPlayRate.setText("rate:$newSpeed")
            }
        })
        // Shows the rate right away; later changes arrive through the speed listener above.
        tvCurPlayRate.setText("rate:${player?.playRate}")
    }

    /**
     * Writes the given values into the st and delta readouts; the view never computes them itself.
     */
    fun updateServerPosition(serverPosition: Long, timeDelta: Long) {
        tvServerPosition.setText("st:$serverPosition")
        tvTimeDelta.setText("delta:$timeDelta")
    }
}
