/*
 * Shows the team-grouping screen: a vertical wheel of team names that scrolls to the student's own
 * team, the student's avatar and name, the other students' avatars popping into fixed slots, and a
 * countdown from 3 to 0. initViews must run before groupingAnimator, because it sets the lateinit
 * views and the name adapter that groupingAnimator uses. groupingAnimator consumes the model's
 * studentInfo list in place: it removes the current student first, and then each filled slot takes
 * the head of the list. release stops the countdown timer, animators and scroll listener and sets
 * isRelease, which every posted UI callback checks before doing anything. Tapping enter records a
 * timestamp under step106, releases and calls processEndListener; the exit icon only calls
 * exitListener.
 */
package com.baijiahulian.live.ui.teamwork.grouping

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.base.GroupBaseView
import com.baijiahulian.live.ui.teamwork.grouping.utils.SimpleAnimatorManager
import com.baijiahulian.live.ui.teamwork.grouping.widget.CenterLayoutManager
import com.baijiahulian.live.ui.teamwork.grouping.widget.GroupNameAdapter
import com.baijiahulian.live.ui.teamwork.grouping.widget.GroupNameScrollListener
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarTeamInfoModel
import com.valravia.android.zenberix_basesdk.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.opensource.svgaplayer.SVGAImageView
import com.zenberix.livecore.manager.LPHubbleManager
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class AvatarGroupingView : GroupBaseView {

    /**
     * The sound keys are registered in preLoadMusicResource and played with playSoundWithKey; the
     * step keys index LPHubbleManager.stepMap, where each holds the current time in milliseconds
     * as a string.
     */
    companion object {
        //其他人头像缩放出现动画音效
        const val groupOtherUsesrAnimatorMusic = "OtherAnimatorUserMusic"

        //自己头像出现动画音效
        const val groupSelfIconAnimatorMusic = "SelfIconAnimatorMusic"

        //名字开始上下滚动动画结束以后音效
        const val groupTeamworkNameAnimatorMusic = "NameAnimatorMusic"

        //邀请学生到体位进入分组动画 step105
        const val step105 = "step105"
        //点击进入房间 step106
        const val step106 = "step106"
    }

    public constructor(context: Context) : super(context)
    public constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private lateinit var groupRecycler: RecyclerView
    private lateinit var groupProgress: SVGAImageView
    private lateinit var groupStuNumberTip: AppCompatTextView
    private lateinit var groupEnter: AppCompatTextView
    private lateinit var groupEnterContainer: ConstraintLayout
    private lateinit var groupTimeCountDown: AppCompatTextView
    private lateinit var groupSVGAView: SVGAImageView
    private lateinit var groupSelfIcon: AppCompatImageView
    private lateinit var groupSelfName: AppCompatTextView
    private lateinit var groupContainer: ConstraintLayout
    private lateinit var groupAdapter: GroupNameAdapter
    private lateinit var groupSelfIconBg: ConstraintLayout
    private lateinit var groupExit: AppCompatImageView

    /**
     * Collects the animators built for the avatar slots so that release can stop them all
     * together.
     */
    private var animatorManager = SimpleAnimatorManager()

    //上下滚动监听
    private var groupScrollListener: GroupNameScrollListener? = null

    //是否释放了该viewHolder
    private var isRelease = false

    /**
     * Only one countdown timer is kept; startCountDown cancels any previous one before replacing
     * it.
     */
    private var countDownTimer: Timer? = null

    // 计数器，用于确定分组动画结束，用于跳转房间
    private var callbackCount = 0

    override fun initViews() {
        initGroupViews()
        initGroupDatas()
    }

    /**
     * The base release runs first; the flag is then set before the timer and animators are
     * stopped, so any already-queued UI callback sees it and exits. The scroll listener exists
     * only after groupingAnimator has run, hence the null check.
     */
    override fun release() {
        super.release()
        isRelease = true
        countDownTimer?.cancel()
        countDownTimer = null
        animatorManager.release()
        if (null != groupScrollListener) {
            groupRecycler.removeOnScrollListener(groupScrollListener!!)
        }
    }

    /**
     * Registers the three sounds under their keys so that the later playSoundWithKey calls can
     * find them.
     */
    override fun preLoadMusicResource() {
        addSoundItem(groupOtherUsesrAnimatorMusic, R.raw.live_teamwork_group_seat, false, 0)
        addSoundItem(groupSelfIconAnimatorMusic, R.raw.live_teamwork_group_user, false, 0)
        addSoundItem(groupTeamworkNameAnimatorMusic, R.raw.live_teamwork_group_grouping, false, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_avatar_live_room_group
    }

    private fun initGroupViews() {
        groupRecycler = findViewById(R.id.avatar_live_room_group_recyler)
        groupProgress = findViewById(R.id.avatar_live_room_group_progress_bar)
        groupStuNumberTip = findViewById(R.id.avatar_live_room_group_name_tip)
        groupEnter = findViewById(R.id.avatar_live_room_group_enter_room)
        groupEnterContainer = findViewById(R.id.avatar_live_room_group_enter_room_container)
        // Enter releases this view before notifying processEndListener, so the countdown and
        // animations are stopped when the host takes over.
        groupEnterContainer.setOnClickListener {
            LPHubbleManager.stepMap[step106] = System.currentTimeMillis().toString()
            release()
            processEndListener?.invoke()
        }
        groupTimeCountDown = findViewById(R.id.avatar_live_room_group_time_count_down)
        groupSelfIcon = findViewById(R.id.avatar_live_room_group_self_icon)
        groupSelfName = findViewById(R.id.avatar_live_room_group_self_name)
        groupContainer = findViewById(R.id.avatar_live_room_group_name_container)
        groupSelfIconBg = findViewById(R.id.avatar_live_room_group_self_icon_bg)
        groupSVGAView = findViewById(R.id.avatar_live_room_group_grass)
        groupExit = findViewById(R.id.avatar_live_room_exit)

        groupExit.setOnClickListener {
            exitListener?.invoke()
        }
    }

    private fun initGroupDatas() {
        // The wheel scrolls vertically and is driven only by smoothScrollToPosition in
        // groupingAnimator.
        val layoutManager = CenterLayoutManager(context, 500F)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val snapHelper = LinearSnapHelper()
        // After each scroll the snap helper settles the nearest name in the middle of the list.
        snapHelper.attachToRecyclerView(groupRecycler)
        groupAdapter = GroupNameAdapter()
        groupRecycler.adapter = groupAdapter
        groupRecycler.layoutManager = layoutManager
        groupRecycler.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {})
    }

    /**
     * 设置自己头像
     */
    private fun setSelfIcon(model: AvatarTeamInfoModel) {
        // Stops at the first student flagged as current; if none is flagged, the icon, the name
        // and the list stay unchanged.
        for (index in 0 until model.studentInfo.size) {
            if (model.studentInfo[index].isCurrentStudent) {
                Glide.with(context)
                        .load(model.studentInfo[index].studentIcon)
                        .apply(RequestOptions()
                                .transform(MultiTransformation(
                                        CenterCrop(),
                                        RoundedCorners(DisplayUtils.dip2px(
                                                context, 8F
                                        ))
                                ))
                                .placeholder(R.drawable.live_avatar_check_in_default_icon_1))
                        .into(groupSelfIcon)
                groupSelfName.text = model.studentInfo[index].studentName
                // Removing the current student here means startAllStuIconAnimator places only the
                // other students in the slots; the loop breaks at once, so the shifted indices are
                // never read.
                model.studentInfo.removeAt(index)
                break
            }
        }
    }

    /**
     * 分组动画
     */
    fun groupingAnimator(model: AvatarTeamInfoModel) {
        // The order matters: the adapter and scroll listener are set up before scrolling starts,
        // and setSelfIcon trims the list before the posted block hands it to
        // startAllStuIconAnimator.
        LPHubbleManager.stepMap[step105] = System.currentTimeMillis().toString()
        groupSelfIconBg.visibility = View.VISIBLE
        groupAdapter.initGroupNameList(model.teamInfoList)
        groupAdapter.notifyDataSetChanged()
        // The name wheel plays the name sound for each new name on its way to the student's team.
        groupScrollListener = GroupNameScrollListener()
        groupScrollListener!!.drawNewItemListener = { playSoundWithKey(groupTeamworkNameAnimatorMusic) }
        groupRecycler.addOnScrollListener(groupScrollListener!!)
        setSelfIcon(model)
        //动画完成后开始计时
        groupSelfIcon.post {
            if (isRelease) return@post
            playSoundWithKey(groupSelfIconAnimatorMusic)
            startAllStuIconAnimator(model)
            // Scrolls to the first team whose name equals the user's team name, so a duplicate
            // name further down is never the target.
            groupRecycler.smoothScrollToPosition(model.teamInfoList.indexOfFirst { it.teamName == model.userTeamInfoList.teamName })
            startCountDown()
        }
    }

    /**
     * 开始计时
     */
    private fun startCountDown() {
        // The counter lives in a mutable holder so the timer's runnable can change it. With the
        // value 3 and a period of 1000 ms, the label shows 3 at 0 s, 2 at 1 s, 1 at 2 s and 0 at 3
        // s; then the timer is cancelled.
        val tempTime = Ref.IntRef()
        tempTime.element = 3;
        countDownTimer?.cancel()
        countDownTimer = null
        countDownTimer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the label change is posted to the
                // view's UI thread.
                post {
                    if (isRelease) return@post
                    groupTimeCountDown.text = tempTime.element.toString()
                    // The check comes after the text is set, so 0 is shown before the timer stops;
                    // the counter still goes down to -1, but no further tick changes the label.
                    if (tempTime.element <= 0) {
                        countDownTimer?.cancel()
                        countDownTimer = null
                    }
                    tempTime.element--
                }
            }
        }
        countDownTimer?.schedule(timerTask, 0, 1000)
    }

    /**
     * 其他小伙伴头像缩放出现动画
     */
    private fun startAllStuIconAnimator(model: AvatarTeamInfoModel) {
        // Fills every child of the slot container tagged user_icon, taking students in list order
        // and showing a placeholder once the list is used up. For example, with five slots and
        // three other students, the first three slots get those students in order and the last two
        // show the default avatar and text.
        context ?: return
        val groupNumber = groupContainer.childCount
        if(model.studentInfo.isNotEmpty()){
            // The pop-up sound plays once for the whole batch, and only when at least one other
            // student exists.
            playSoundWithKey(groupOtherUsesrAnimatorMusic)
        }
        for (index in 0 until groupNumber) {
            groupContainer.getChildAt(index)?.let {
                // Activity.isDestroyed exists only from API 17; if the activity is gone, the
                // method returns and leaves the remaining slots untouched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if ((context as Activity).isDestroyed) {
                        return
                    }
                }
                if (it.tag == "user_icon" && it is FrameLayout) {
                    // Passing the slot as root attaches the inflated item to it, so each call adds
                    // another child to that slot.
                    LayoutInflater.from(context).inflate(R.layout.item_team_work_group_user, it)
                    // The slot takes this view's own visibility.
                    it.visibility = visibility
                    if (model.studentInfo.isNotEmpty()) {
                        it.findViewById<AppCompatTextView>(R.id.team_work_grouping_user_name).text = model.studentInfo[0].studentName
                        Glide.with(context)
                                .load(model.studentInfo[0].studentIcon)
                                .apply(RequestOptions()
                                        .transform(MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(DisplayUtils.dip2px(
                                                        context, 6F
                                                ))
                                        ))
                                        .placeholder(R.drawable.live_avatar_check_in_default_icon))
                                .into(it.findViewById<ImageView>(R.id.team_work_grouping_user_avatar))
                        // Dropping the head means the next slot reads the next student at index 0.
                        model.studentInfo.removeAt(0)
                    } else {
                        // Empty slots get a fixed label and the bundled default avatar, with the
                        // same rounded corners and no placeholder.
                        it.findViewById<AppCompatTextView>(R.id.team_work_grouping_user_name).text = "在路上..."
                        Glide.with(context)
                                .load(R.drawable.ic_team_work_def_avatar)
                                .apply(RequestOptions()
                                        .transform(MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(DisplayUtils.dip2px(
                                                        context, 6F
                                                ))
                                        )))
                                .into(it.findViewById<ImageView>(R.id.team_work_grouping_user_avatar))
                    }

                    // Each slot scales from 0 up to full size, dips to 0.9 and returns to 1 on
                    // both axes, which gives a small bounce.
                    val translateXAnimator = animatorManager.createObjectAnimator(it, "ScaleX", 0f, 1f, 0.9f, 1f)
                    val translateYAnimator = animatorManager.createObjectAnimator(it, "ScaleY", 0f, 1f, 0.9f, 1f)
                    val animatorSet = AnimatorSet()
                    // The set is handed to animatorManager before it starts, so release can stop
                    // it even while it is running.
                    animatorManager.postToRecycleBin(animatorSet)
                    animatorSet.play(translateXAnimator).with(translateYAnimator)
                    animatorSet.setDuration(800).start()
                }
            }
        }
    }
}
