/*
 * Shows the live room's bottom bar. The bar has a gold count, a ranking-list button and labels
 * that are visible only in FL business PK mode, plus a refresh button. Clicks go to the presenter
 * once setPresenter has run. The refresh click is rate-limited through a timestamp kept in shared
 * preferences. It is reported to hubbleManager both on every click and after a refresh passes the
 * check.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.bottomMenu

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.baijiahulian.live.ui.utils.ToastUtil
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil

class BottomMenuView(context: Context) : BaseView(context), BottomMenuContract.View{

    companion object {
        val TAG: String = BottomMenuView::class.java.simpleName
    }

    /**
     * Clicks that arrive before setPresenter are ignored through isInitialized checks rather than
     * failing on the lateinit.
     */
    private lateinit var presenter: BottomMenuContract.Presenter
    private var goldNumberTV: TextView? = null
    private var timeProgressTV: TextView? = null
    private var rankingListIV: ImageView? = null
    private var bottomTv: TextView? = null
    private var bottomGold: ImageView? = null
    private lateinit var refreshIV: ImageView

    override fun initViews() {
        timeProgressTV = findViewById(R.id.live_room_bottom_time_progress)
        goldNumberTV = findViewById(R.id.live_room_bottom_gold_number)
        rankingListIV = findViewById(R.id.live_room_bottom_ranking_list)
        bottomTv = findViewById(R.id.live_room_bottom_tv)
        bottomGold = findViewById(R.id.live_room_bottom_gold)
        refreshIV = findViewById(R.id.live_room_bottom_refresh)
        rankingListIV!!.setOnClickListener {
            if (this::presenter.isInitialized) {
                presenter.chooseRankingList()
            }
        }
        refreshIV.setOnClickListener {
            if (!this::presenter.isInitialized) {
                return@setOnClickListener
            }
            // Reported on every click that gets this far, including ones later rejected as too
            // frequent.
            liveRoom?.hubbleManager?.onClickReport("4757078727550976")
            // Zero means no refresh has been recorded yet, so the click is let through.
            var lastReloadTime = SharedPreferencesUtil.getInstance().getLong(context, "refreshInterval", 0)
            // Integer division truncates the elapsed seconds. A click 10,999 ms after the last
            // refresh gives 10 and is rejected, while 11,000 ms gives 11 and proceeds.
            val currentTimeStamp = System.currentTimeMillis()
            // Ignore refresh clicks within 10 seconds of the previous refresh
            if (lastReloadTime != 0L && ((currentTimeStamp - lastReloadTime) / 1000 <= 10L)) {
                ToastUtil.makeCustomToast(context, "请不要频繁点击~", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            lastReloadTime = currentTimeStamp
            // Saved before refreshRoom runs, so the cooldown starts even when the refresh does
            // nothing.
            SharedPreferencesUtil.getInstance().putData(context, "refreshInterval", lastReloadTime)
            presenter.refreshRoom()
            liveRoom?.hubbleManager?.onClickReport("6900273381599232")
        }
    }

    override fun setPresenter(presenter: BottomMenuContract.Presenter) {
        this.presenter = presenter
    }

    override fun onLiveRoomInit() {
    }

    override fun getLayoutId(): Int = R.layout.fragment_bottom_menu_new

    /**
     * Uses !! on the views, so it must be called after initViews.
     */
    fun showFLBusinessPk(isFLBusinessPk: Boolean) {
        if (isFLBusinessPk) {
            bottomGold!!.visibility = View.VISIBLE
            bottomTv!!.visibility = View.VISIBLE
            goldNumberTV!!.visibility = View.VISIBLE
            rankingListIV!!.visibility = View.VISIBLE
        } else {
            bottomGold!!.visibility = View.GONE
            bottomTv!!.visibility = View.GONE
            goldNumberTV!!.visibility = View.GONE
            rankingListIV!!.visibility = View.GONE
        }
    }

    fun setGoldNumber(gold: Int) {
        // Calls made before initViews are silently ignored.
        if (goldNumberTV != null) {
            goldNumberTV!!.text = gold.toString()
        }
    }
}
