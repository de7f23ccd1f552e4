/*
 * Landscape overlay that gives the top bar, bottom bar and right-side buttons their click handling
 * and room text. Most clicks only forward to nullable callback properties that the host assigns.
 * Assigning routerListener fills the title, summary and course type from the room parameters and
 * requests the announcement, so the views must already be looked up in initViews by then. The
 * refresh button is throttled by a timestamp kept in shared preferences. The mark button is
 * throttled by a one-minute per-key flag in clickableWithKey, which markDotSuccess and
 * checkClickable share.
 */
package com.baijiahulian.live.ui.teamwork.controller

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.teamwork.base.BaseView
import com.baijiahulian.live.ui.utils.ToastUtil
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.wrapper.LPPlayerType
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 横屏顶部悬浮控制按钮：返回、菜单、普通公告、标题
 *
 */
class ControllerView : BaseView {

    /**
     * 顶部栏Menu“设置”按钮，更多设置和帮助
     */
    var topShowExtraDialogListener: (() -> Unit)? = null

    /**
     * 顶部栏仅看老师消息的监听
     */
    var topOnlyShowTeacherMsgListener: ((isOpen: Boolean) -> Unit)? = null

    /**
     * 顶部栏“返回”按钮监听
     */
    var topBackListener: (() -> Unit)? = null

    /**
     * 通用Toast提示
     * 如“重复打点”，“未上课时打点”
     */
    var controlToastListener: ((message: String, time: Int) -> Unit)? = null

    /**
     * “刷新按钮”监听
     */
    var bottomRefreshListener: (() -> Unit)? = null

    /**
     * “切换全屏模式”按钮
     */
    var bottomSwitchFullScreenMode: ((Boolean) -> Unit)? = null

    /**
     * 右侧“打点”按钮
     */
    var rightShowMarkOptionListener: (() -> Unit)? = null

    /**
     * 右侧“拍照”按钮
     */
    var rightSnapShotListener: (() -> Unit)? = null

    /**
     * 跳转业务控制器
     */
    var routerListener: LiveRoomRouterListener? = null
        set(value) {
            // Assigning runs initData right away, which dereferences this value with !!, so
            // assigning null throws. It also writes to lateinit views, so it must come after
            // initViews.
            field = value
            initData()
        }

    private lateinit var mTitleView: TextView

    private lateinit var mSummaryView: TextView

    private lateinit var mClassType: TextView

    private lateinit var timeProgressTV : TextView
    private lateinit var goldNumberTV : TextView
    private lateinit var bottomTv : TextView
    private lateinit var bottomGold : ImageView
    private lateinit var refreshIV : ImageView

    private lateinit var markPoint: ImageView
    private lateinit var screenShot: ImageView

    /**
     * Local state of the teacher-only filter. It starts false, flips on each click and is mirrored
     * in the button's selected state.
     */
    private var chatIsOpen = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun show() {
        this.visibility = View.VISIBLE
    }

    fun hide() {
        this.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_team_work_controll_view
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.fragment_top_bar_back).setOnClickListener {
            topBackListener?.invoke()
        }
        findViewById<ImageView>(R.id.fragment_top_bar_menu).setOnClickListener {
            topShowExtraDialogListener?.invoke()
        }
        findViewById<ImageView>(R.id.fragment_top_bar_only_see_teacher_menu).setOnClickListener {
            // The flag is flipped before the listener is called, so the listener always receives
            // the new state.
            chatIsOpen = !chatIsOpen
            topOnlyShowTeacherMsgListener?.invoke(chatIsOpen)
            it.isSelected = chatIsOpen
        }

        mTitleView = findViewById(R.id.fragment_top_bar_title)
        mSummaryView = findViewById(R.id.fragment_top_bar_summary)
        mClassType = findViewById(R.id.fragment_top_bar_classtype)

        timeProgressTV = findViewById(R.id.live_room_bottom_time_progress)
        goldNumberTV = findViewById(R.id.live_room_bottom_gold_number)
        bottomTv = findViewById(R.id.live_room_bottom_tv)
        bottomGold = findViewById(R.id.live_room_bottom_gold)
        refreshIV = findViewById(R.id.live_room_bottom_refresh)
        findViewById<ImageView>(R.id.view_teamwork_swith_full_screen_mode).setOnClickListener {
            // The button's selected state is the only record of full-screen mode, and the listener
            // receives the state after toggling.
            it.isSelected = !it.isSelected
            bottomSwitchFullScreenMode?.invoke(it.isSelected)
        }
        refreshIV.setOnClickListener {
            liveRoom?.hubbleManager?.onClickReport("4757078727550976")
            // 刷新的时候，校验刷新的频率
            val now = System.currentTimeMillis()
            // The timestamp is persisted rather than kept in a field, so the throttle also spans
            // other instances that share the same preferences. A stored 0 means no refresh has
            // been recorded.
            val lastTime = SharedPreferencesUtil.getInstance()
                .getLong(context, "refreshInterval", 0)
            // Integer division truncates the gap to whole seconds. A gap of 10,999 ms gives 10 and
            // is rejected, while 11,000 ms gives 11 and passes. A rejected click leaves the stored
            // time unchanged.
            if (lastTime != 0L
                && (now - lastTime) / 1000 <= 10
            ) { //刷新频率在10秒左右，可根据自己项目灵活设置
                ToastUtil.makeCustomToast(
                    context, "请不要频繁点击~",
                    Toast.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }

            // The new time is saved before the listener runs, so a second click during the refresh
            // is already throttled.
            SharedPreferencesUtil.getInstance()
                .putData(context, "refreshInterval", now)
            bottomRefreshListener?.invoke()
            liveRoom?.hubbleManager?.onClickReport("6900273381599232")
        }

        markPoint = findViewById(R.id.center_right_mark_point_bt)
        screenShot = findViewById(R.id.center_right_screenshot)
        markPoint.setOnClickListener {
            // Marking needs both cloud recording and a started class; otherwise only the toast is
            // shown. The !! throws if liveRoom is still null.
            if(liveRoom!!.cloudRecordStatus && liveRoom!!.roomInfoData.isClassStarted()){
                // Clicking alone does not start the cooldown. When no flag exists yet, or the flag
                // is true, the options are shown and no flag is consumed. When the flag is false,
                // checkClickable reports a repeat and returns false, so nothing opens.
                if(!clickableWithKey.containsKey(context.getString(R.string.live_mark_little_on_minute))) {
                    rightShowMarkOptionListener?.invoke()
                    liveRoom?.markDotEvent()
                }else{
                    if(clickableWithKey.get(context.getString(R.string.live_mark_little_on_minute))!!.get()){
                        rightShowMarkOptionListener?.invoke()
                        liveRoom?.markDotEvent()
                    }else{
                        if (checkClickable(context.getString(R.string.live_mark_little_on_minute))) {
                            rightShowMarkOptionListener?.invoke()
                            liveRoom?.markDotEvent()
                        }
                    }
                }
            } else {
                controlToastListener?.invoke(context.getString(R.string.live_mark_class_un_start), 1)
            }

        }
        screenShot.setOnClickListener {
            rightSnapShotListener?.invoke()
        }

    }

    /**
     * 直播间初始化完成
     */
    override fun onLiveRoomInit() {
        // 仅XStream_SDK引擎时显示全屏模式切换按钮
        findViewById<View>(R.id.view_teamwork_swith_full_screen_mode).visibility = if (liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) View.VISIBLE else View.GONE
    }

    fun notifyNewAffice(iAnnouncementModel: IAnnouncementModel) {

    }

    fun dismissNotice() {

    }

    private fun setTitle(title: String?, length: Int) {
        // Passing -1 leaves any earlier maxEms in place, while 0 from initData sets maxEms to 0.
        mTitleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        if (length == -1) mTitleView.text = title else {
            mTitleView.maxEms = length
            mTitleView.text = title
        }
    }

    private fun setSummary(summary: String?) {
        mSummaryView.visibility = if (TextUtils.isEmpty(summary)) View.GONE else View.VISIBLE
        // The brackets added here are the two extra characters counted for the summary in
        // initData.
        mSummaryView.text = "[$summary]"
    }

    private fun setCourseType(course: String?) {
        mClassType.visibility = if (TextUtils.isEmpty(course)) View.GONE else View.VISIBLE
        mClassType.text = course
    }

    /**
     * The gold icon, its label and its count are always shown or hidden together.
     */
    fun showFLBusinessPk(show: Boolean) {
        if (show) {
            bottomGold.visibility = View.VISIBLE
            bottomTv.visibility = View.VISIBLE
            goldNumberTV.visibility = View.VISIBLE
        } else {
            bottomGold.visibility = View.GONE
            bottomTv.visibility = View.GONE
            goldNumberTV.visibility = View.GONE
        }
    }

    fun setGoldNumber(goldNumber: Int) {
        goldNumberTV.text = goldNumber.toString()
    }

    override fun release() {

    }

    /**
     * Maps a key to a flag, where true means a mark is currently allowed. The flag object is
     * captured by the timer callback and reset in place, not replaced in the map.
     */
    private var clickableWithKey: MutableMap<String, AtomicBoolean> = ConcurrentHashMap()

    /**
     * Starts the one-minute cooldown once a mark has succeeded. If the flag is already false, this
     * takes the repeat branch instead.
     */
    fun markDotSuccess() {
        checkClickable(context.getString(R.string.live_mark_little_on_minute))
    }

    /**
     * A missing key is created as allowed. If the flag is allowed, it is cleared and a timer sets
     * it back after 60 seconds, and the method returns true. Otherwise the repeat event fires, the
     * key string itself is shown as the toast text, and the method returns false.
     */
    private fun checkClickable(key: String): Boolean {
        if (!clickableWithKey.containsKey(key)) {
            clickableWithKey[key] = AtomicBoolean(true)
        }
        val atomicBoolean = clickableWithKey[key]
        if (atomicBoolean!!.get()) {
            atomicBoolean.set(false)
            // Observable.timer emits once after the delay, on RxJava's computation scheduler by
            // default, so the reset happens off the main thread.
            Observable.timer(60, TimeUnit.SECONDS).subscribe(object : LPErrorPrintSubscriber<Long>() {
                override fun call(aLong: Long?) {
                    atomicBoolean.set(true)
                }
            })
        } else {
            liveRoom?.markDotTypeRepeatEvent()
            controlToastListener?.invoke(key, 1)
            return false
        }
        return true
    }

    /**
     * Caps the title so that type, bracketed summary and title together stay within 26 characters.
     * Example: type length 4 and summary length 10 give 4 + 12 = 16. A title of 15 would make 31,
     * which is over 26, so maxEms is set to 26 - 16 = 10. If type and summary already reach 26,
     * the title is given 0.
     */
    private fun initData(){
        routerListener!!.roomParam?.run {
            if (lPExtraInfo != null) {
                var length = 0
                if (lPExtraInfo.courseType != null) {
                    length += lPExtraInfo.courseType.length
                }
                if (lPExtraInfo.courseSummary != null) {
                    length += (lPExtraInfo.courseSummary.length + 2) //外加两个中括号
                }
                if (length >= 26) {
                    setTitle(lPExtraInfo.courseTitle, 0)
                } else {
                    var len = -1
                    var roomNameLen = 0
                    if (lPExtraInfo.courseTitle != null) {
                        roomNameLen += lPExtraInfo.courseTitle.length
                    }
                    if (roomNameLen + length > 26) {
                        len = 26 - length
                    }
                    setTitle(lPExtraInfo.courseTitle, len)
                }
                setSummary(lPExtraInfo.courseSummary)
                setCourseType(lPExtraInfo.courseType)

            }
        }
        // Runs even when roomParam is null, and throws if liveRoom is null.
        routerListener!!.liveRoom!!.requestAnnouncement()
    }
}
