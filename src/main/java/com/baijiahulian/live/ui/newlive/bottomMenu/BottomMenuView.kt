/*
 * Bottom bar of the live room with a gold counter, a ranking-list button and a refresh button,
 * whose clicks go to the presenter given by setPresenter. Whether the gold and ranking views show
 * depends on two things: the flags stored by updateGoldAndRank and the show argument of
 * showFLBusinessPk. VOD rooms hide those views in onLiveRoomInit. initViews must run before the
 * visibility methods, since several of them dereference the views with !!. Refresh clicks are
 * throttled by a timestamp kept in SharedPreferences, so the limit lasts across view instances and
 * app restarts.
 */
package com.baijiahulian.live.ui.newlive.bottomMenu

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.baijiahulian.live.ui.utils.ToastUtil
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.zenberix.livecore.wrapper.LPPlayerType

class BottomMenuView(context: Context): BaseView(context),BottomMenuContract.View{
    companion object {
        val TAG = BottomMenuView::class.java.simpleName
    }

    private var timeProgressTV: TextView? = null
    private var goldNumberTV: TextView? = null
    private var rankingListIV: ImageView? = null
    private var bottomTv: TextView?=null
    private var bottomGold: ImageView?=null

    private lateinit var presenter: BottomMenuContract.Presenter

    /**
     * Both flags default to true, so until updateGoldAndRank runs, the show methods make gold and
     * ranking visible.
     */
    private var isSupportGold = true
    private var isSupportRankList = true
    private lateinit var refreshIV: ImageView

    override fun getLayoutId(): Int = R.layout.fragment_bottom_menu_new

    override fun initViews() {

        timeProgressTV = findViewById(R.id.live_room_bottom_time_progress)
        goldNumberTV = findViewById(R.id.live_room_bottom_gold_number)
        rankingListIV = findViewById(R.id.live_room_bottom_ranking_list)
        bottomTv = findViewById(R.id.live_room_bottom_tv)
        bottomGold=findViewById(R.id.live_room_bottom_gold)
        refreshIV = findViewById(R.id.live_room_bottom_refresh)
        rankingListIV!!.setOnClickListener (object :OnClickListener{
            override fun onClick(v: View?) {
                // A click can arrive before setPresenter runs; this check drops it instead of
                // throwing UninitializedPropertyAccessException.
                if (this@BottomMenuView::presenter.isInitialized) {
                    presenter.chooseRankingList()
                }
            }
        })
        refreshIV.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                liveRoom?.hubbleManager?.onClickReport("4757078727550976")
                // Ignore refreshes within 10 seconds of the last one
                val lastTime = SharedPreferencesUtil.getInstance()
                        .getLong(context, "refreshInterval", 0)
                val currentTime = System.currentTimeMillis()
                // The gap is counted in whole seconds by integer division: 10,999 ms gives 10 and
                // is rejected, while 11,000 ms gives 11 and passes. A stored 0, meaning no refresh
                // yet, always passes.
                if (lastTime != 0L && (currentTime - lastTime) / 1000 <= 10) {
                    ToastUtil.makeCustomToast(context, "请不要频繁点击~", Toast.LENGTH_LONG)
                            .show()
                    return
                }
                // The time is stored only when a refresh goes through, so rejected clicks do not
                // extend the window.
                SharedPreferencesUtil.getInstance()
                        .putData(context, "refreshInterval", currentTime)
                // presenter is lateinit, so setPresenter must have run before this click reaches
                // here.
                presenter.refreshRoom()
                liveRoom?.hubbleManager?.onClickReport("6900273381599232")
            }

        })
    }

    override fun onLiveRoomInit() {
        if(LPPlayerType.VOD_SDK==liveRoom?.roomEngineType){
            timeProgressTV?.visibility=View.GONE
            bottomTv?.visibility=View.GONE
            bottomGold?.visibility=View.GONE
            goldNumberTV?.visibility=View.GONE
            rankingListIV?.visibility=View.GONE
        }
    }

    override fun setPresenter(presenter: BottomMenuContract.Presenter) {
        this.presenter = presenter
    }
    fun showFLBusinessPk(show: Boolean) {
        // In a VOD room the views stay hidden as onLiveRoomInit left them, whatever show is.
        if (LPPlayerType.VOD_SDK==liveRoom?.roomEngineType) {
            return
        }
        if (show) {
            showGoldIfSupport()
            showRankListIfSupport()
        } else {
            bottomGold!!.visibility = View.GONE
            bottomTv!!.visibility=View.GONE
            goldNumberTV!!.visibility = View.GONE
            rankingListIV!!.visibility = View.GONE
        }
    }

    fun setGoldNumber(goldNumber: Int) {
        goldNumberTV?.setText(goldNumber.toString())
    }

    fun showGoldIfSupport() {
        if (isSupportGold) {
            bottomGold?.visibility = View.VISIBLE
            bottomTv?.visibility=View.VISIBLE
            goldNumberTV?.visibility = View.VISIBLE
        } else {
            bottomGold?.visibility = View.GONE
            bottomTv?.visibility=View.GONE
            goldNumberTV?.visibility = View.GONE
        }
    }

    fun showRankListIfSupport() {
        if (isSupportRankList) {
            rankingListIV?.visibility = View.VISIBLE
        } else {
            rankingListIV?.visibility = View.GONE
        }
    }

    /**
     * The rank flag comes first and the gold flag second. Both are applied at once without
     * checking the show state or the VOD type, so passing true makes the views visible even after
     * showFLBusinessPk(false).
     */
    fun updateGoldAndRank(isSupportRankList:Boolean ,isSupportGold:Boolean) {
        this.isSupportGold = isSupportGold
        this.isSupportRankList = isSupportRankList
        showGoldIfSupport()
        showRankListIfSupport()
    }
}
