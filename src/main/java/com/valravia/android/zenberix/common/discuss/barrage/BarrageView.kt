/*
 * Shows incoming chat messages as right-to-left scrolling barrages, filtered by the current
 * barrage mode and the sender's role. Construction configures a DanmakuContext and prepares it
 * with an empty parser, and playback starts from the prepared callback. initLPParam or initPBParam
 * links a view model whose message callback feeds addBarrage, which relies on the IDispenseHelper
 * to classify and read each message. The mode arrives as a status name string. Lifecycle events
 * clear barrages on pause, resume playback, and release the view on destroy.
 */
package com.valravia.android.zenberix.common.discuss.barrage

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ixtavan.libdanmaku.custom.GTCustomTextStuffer
import com.ixtavan.libdanmaku.custom.model.CustomStufferModel
import com.ixtavan.libdanmaku.custom.simple.SimpleCacheStufferProxy
import com.ixtavan.libdanmaku.custom.simple.SimpleDanmakuCallback
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix.common.discuss.listener.IDispenseHelper
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix_basesdk.R
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView
import java.util.HashMap

class BarrageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DanmakuView(context, attrs, defStyleAttr), LifecycleObserver {
    companion object {
        const val BARRAGE_MAX_LINE = 3//最大显示三行
        const val BARRAGE_TEXT_SIZE = 18f//文字大小
        const val BARRAGE_PADDING = 10//左右距离
        const val BARRAGE_SINGLE_FACTOR = 0.7f
        /**
         * setScrollSpeedFactor divides this base value by the requested speed, so the factor is
         * inversely proportional to that speed.
         */
        const val BARRAGE_FACTOR_SPEED_BASIC = 1.5f//基准弹幕播放速度
        const val BARRAGE_SCALE_TEXT_SIZE = 1f
    }

    //弹幕库上下文
    private val mBarrageContext = DanmakuContext.create()

    //弹幕库解析器
    private val mParser = createParser()

    //viewModel
    private var mBarrageViewModel: IBarrageViewModel? = null

    // 事件消息处理器
    private var mDispenseHelper: IDispenseHelper? = null

    // 当前用户的聊天号
    private var mCurrentNumber: String? = ""

    // 是否在前台
    private var isAppForeground = true

    // 弹幕速度
    private var mSpeedFactor = BARRAGE_FACTOR_SPEED_BASIC

    // 弹幕状态
    private var mBarrageStatusName: String? = ""

    init {
        //处理自定属性
        val a = context.obtainStyledAttributes(attrs, R.styleable.BarrageView)

        //滚动弹幕最多显示三行
        val maximumLinesPair = HashMap<Int, Int>()
        // Only the right-to-left scrolling type gets a cap of three lines; other types keep the
        // library defaults.
        maximumLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = BARRAGE_MAX_LINE

        val overlappingEnablePair = HashMap<Int, Boolean>()
        // This map is passed to preventOverlapping and is set to true for both the scrolling type
        // and the fixed-top type.
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        //防止top方向弹幕重叠。
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true
        //设置屏幕刷新率
        if (context is FragmentActivity) {
            val display = context.windowManager.defaultDisplay
            // Frame interval in milliseconds from the display rate: at 60 Hz, 1000 / 60 = 16.67,
            // truncated to 16. Other contexts keep the library default.
            mBarrageContext.setFrameUpdateRate((1000 / display.refreshRate).toInt())
        }
        mBarrageContext.cachingPolicy.mCacheDrawEnabled = true
        mBarrageContext.cachingPolicy.mAllowDelayInCacheModel = true

        mBarrageContext
            .setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
            .setDuplicateMergingEnabled(false)
            .setScrollSpeedFactor(mSpeedFactor)
            .setScaleTextSize(BARRAGE_SCALE_TEXT_SIZE)
            .setCacheStuffer(GTCustomTextStuffer(), SimpleCacheStufferProxy())
            .setMaximumLines(maximumLinesPair)
            .preventOverlapping(overlappingEnablePair)
            .setDanmakuMargin(0)

        // The callback is set before prepare, so the prepared notification is what starts
        // playback.
        setCallback(object : SimpleDanmakuCallback() {
            override fun prepared() {
                start()
            }
        })
        // The parser yields an empty Danmakus, so nothing is preloaded and every item comes from
        // addDanmaku.
        prepare(mParser, mBarrageContext)
        enableDanmakuDrawingCache(true)
        a.recycle()
    }

    /**
     * 初始化参数
     */
    fun initLPParam(
        barrageViewModel: IBarrageViewModel?,
        iDispenseHelper: IDispenseHelper
    ) {
        // This does the same as initPBParam. It replaces any earlier view model and helper. With a
        // null view model, no receive callback is registered and no barrages arrive.
        mBarrageViewModel = barrageViewModel
        mDispenseHelper = iDispenseHelper
        barrageViewModel?.setOnReceiveMessage { obj ->
            addBarrage(obj)
        }
    }

    fun initPBParam(
        barrageViewModel: IBarrageViewModel?,
        iDispenseHelper: IDispenseHelper
    ) {
        mBarrageViewModel = barrageViewModel
        mDispenseHelper = iDispenseHelper
        barrageViewModel?.setOnReceiveMessage { obj ->
            addBarrage(obj)
        }
    }

    /**
     * 设置弹幕滚动速度
     */
    fun setScrollSpeedFactor(speed: Float) {
        // Example: speed 2 gives 1.5 / 2 = 0.75, and speed 1 gives 1.5, the base value.
        mSpeedFactor = BARRAGE_FACTOR_SPEED_BASIC / speed
        mBarrageContext.setScrollSpeedFactor(mSpeedFactor)
    }

    /**
     * 设置弹幕状态
     */
    fun setBarrageStatusName(barrageStatusName: String) {
        // addBarrage compares this name with BarrageStatus names. Until it is set, the empty
        // default matches neither CLOSE nor TEACHER, so every message is shown.
        this.mBarrageStatusName = barrageStatusName
    }

    private fun createParser(): BaseDanmakuParser {
        return object : BaseDanmakuParser() {
            override fun parse(): IDanmakus {
                return Danmakus()
            }
        }
    }

    /**
     * 收到消息后添加弹幕。
     */
    private fun addBarrage(model: Any?) {
        // 接收到的消息为空 或者 在后台
        if (model == null || !isAppForeground) return
        // 关闭弹幕不显示
        if (TextUtils.equals(mBarrageStatusName, BarrageStatus.CLOSE_BARRAGE.name)) return
        // 消息过滤
        if (mDispenseHelper?.isText(model) == false) return
        // A paused view is resumed before the item is added. If the view is not prepared yet, the
        // event is only logged and the item is still added.
        checkBarrageStatus()

        //根据弹幕类型创建弹幕
        val init = mBarrageContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
            ?: return
        // With no helper, nobody counts as teacher, and the isText filter above also lets every
        // message through.
        val isTeacher = mDispenseHelper?.isTeacherOrAssistant(model) == true
        //构建danmaku实例
        init.text = filterContext(model, isTeacher)
        // The user's number is fetched only once. If the view model returns null or empty, it
        // stays empty and is fetched again on the next message.
        if (TextUtils.isEmpty(mCurrentNumber)) {
            // 在第一个弹幕时赋号
            mCurrentNumber = mBarrageViewModel?.getCurrentUserNumber() ?: ""
        }

        val isCurrentUser = TextUtils.equals(mCurrentNumber, mDispenseHelper?.getChatNumber(model))
        // 只显示老师弹幕时，过滤掉既不是老师也不是自己发送的消息
        if (!isTeacher && !isCurrentUser &&
            TextUtils.equals(mBarrageStatusName, BarrageStatus.TEACHER_BARRAGE.name)
        ) {
            // In teacher-only mode, the danmaku created above is discarded here without being
            // added.
            return
        }
        // 高优先级
        init.priority =
            if (isCurrentUser || isTeacher) 1.toByte() else 0.toByte()
        // 设置滚动弹幕
        init.isLive = false
        // 设置时间和文字大小
        init.time = getCurrentTime()
        init.textSize = BARRAGE_TEXT_SIZE.getDp()

        //设置默认颜色
        val textColor: Int
        // A teacher who is also the current user gets the teacher color and no custom background
        // tag.
        if (isTeacher) {
            textColor = ContextCompat.getColor(context, R.color.flow_ff5200)
        } else {
            if (isCurrentUser) {
                // 257 为自定义样式的 tag key
                init.setTag(
                    257,
                    createCustomStufferModel(
                        // 自己是学生时显示背景
                        mDispenseHelper?.isStudent(model) == true,
                        isCurrentUser
                    )
                )
                textColor = ContextCompat.getColor(context, R.color.flow_white_80)
            } else {
                textColor = ContextCompat.getColor(context, R.color.white)
            }
        }
        init.textColor = textColor
        // 字阴影
        init.textShadowColor = ContextCompat.getColor(context, R.color.flow_636363)
        //上下左右的padding
        init.padding = BARRAGE_PADDING.getDp()
        // Priority 1 is given to the user's own and teacher messages.
        addDanmaku(init)
    }

    private fun checkBarrageStatus() {
        //如果弹幕已经开启
        if (isPrepared) {
            // 如果弹幕是暂停的换成播放
            if (isPaused) {
                //恢复弹幕
                resume()
            }
        } else {
            // Only a log entry is written; addBarrage goes on regardless.
            LiveLog.record("DanmakuView", "barrage not prepare")
        }
    }

    /**
     * Example: for a teacher named "A", the prefix becomes "A老师："; a name already ending in 老师
     * only gets the colon. A 60-character result is cut to its first 50 characters plus "...".
     */
    private fun filterContext(model: Any?, isTeacher: Boolean): String {
        var con = ""
        if (model == null) return con
        val content = mDispenseHelper?.getContent(model) ?: ""
        var chatName = ""
        if (isTeacher) {
            chatName = mDispenseHelper?.getChatName(model) ?: ""
            if (!TextUtils.isEmpty(chatName)) {
                if (chatName.endsWith("老师")) chatName += "："
                else chatName += "老师："
            }
        }
        con += chatName + content

        return if (con.length > 50) (con.subSequence(0, 50).toString() + "...") else con
    }

    /**
     * 自己是学生时为弹幕设置背景色
     */
    private fun createCustomStufferModel(
        isStudent: Boolean,
        isCurrentUser: Boolean
    ): CustomStufferModel {
        val model = CustomStufferModel()
        val bgColor = ContextCompat.getColor(context, R.color.flow_4f000000)
        // The only caller passes isCurrentUser as true, so in practice isStudent alone decides
        // whether the background is applied; otherwise an empty model is returned.
        if (isStudent && isCurrentUser) {
            val bgStyle = CustomStufferModel.BgStyle()
            bgStyle.setBgColor(bgColor).setMarginVertical(5f.getDp())
            model.setBgStyle(bgStyle)
        }
        return model
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // The flag is cleared first, so messages arriving while paused are dropped rather than
        // queued.
        isAppForeground = false
        // 清理掉所有弹幕
        if (isPrepared) removeAllDanmakus(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        isAppForeground = true
        // Items removed in onPause are not restored; only new messages appear after this.
        if (isPrepared && isPaused) {
            resume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The subscription ends first, so no messages reach addBarrage after the view is released.
        mBarrageViewModel?.unSubscribe()
        release()
    }

    // 不消费触摸事件
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false marks every touch as unhandled, so touches pass to views beneath the
        // barrage layer.
        return false
    }
}
