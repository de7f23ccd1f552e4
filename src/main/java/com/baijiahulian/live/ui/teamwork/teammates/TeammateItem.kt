/*
 * Builds and drives one teammate's card in a teamwork panel. The constructor inflates the layout,
 * caches its child views and fills them from the member info. When the context is an
 * AppCompatActivity, it also registers the item as a lifecycle observer. The notify methods switch
 * the card between states by fading views and toggling their visibility. The best badge chains a
 * 300 ms show set into a hide fade that starts after a further 3 s, and a quiz ends with
 * notifyQuizEnd before notifyQuizFinish reverts it. Created animators are recorded in animatorList
 * so that onDestroy can cancel those still running.
 */
package com.baijiahulian.live.ui.teamwork.teammates

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.tutorial.model.TeamworkMemberInfo
import com.bumptech.glide.Glide

/**
 * Open so subclasses can extend the card; user seeds the first fill and userNumber, while later
 * data arrives through updateInfo.
 */
open class TeammateItem(
    val context: Context,
    val user: TeamworkMemberInfo
) : LifecycleObserver {

    /**
     * Every view field is nullable because each is looked up through the nullable contentView; an
     * id missing from the layout leaves its field null, and each use of it is then skipped by the
     * ?. calls.
     */
    val contentView: View?
    private val llTeammateInfo: LinearLayout?
    private val tvName: TextView?
    private val tvEnergy: TextView?
    private val tvQuizStatus: TextView?
    private val tvMicrophoneStatus: TextView?
    private val rlBestContainer: RelativeLayout?
    private val ivTeammateBest: ImageView?
    private val llBestCoinContainer: LinearLayout?
    private val tvBestCoin: TextView?
    private val ivTitle: ImageView?
    val ivAvatar: ImageView?
    val userNumber: String

    /**
     * Shared by the notify methods; cleared when the best-badge hide fade or the quiz-finish fade
     * ends, and scanned by cancelAnimator on destroy.
     */
    private var animatorList: MutableList<ObjectAnimator> = mutableListOf()

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the caller has to add contentView to a container itself, and
        // the root's layout params take effect only then.
        this.contentView = inflater?.inflate(R.layout.layout_view_teamwork_teammate_item, null, false)
        this.userNumber = user.userNumber
        this.llTeammateInfo = contentView?.findViewById(R.id.view_teamwork_teammate_info)
        this.tvName = contentView?.findViewById(R.id.view_teamwork_teammate_name_label)
        this.tvEnergy = contentView?.findViewById(R.id.view_teamwork_teammate_energy)
        this.tvQuizStatus = contentView?.findViewById(R.id.view_teamwork_teammate_quiz_status)
        this.tvMicrophoneStatus = contentView?.findViewById(R.id.view_teamwork_teammate_microphone_status)
        this.rlBestContainer = contentView?.findViewById(R.id.view_teamwork_teammate_best_container)
        this.ivTeammateBest = contentView?.findViewById(R.id.view_teamwork_teammate_best)
        this.llBestCoinContainer = contentView?.findViewById(R.id.view_teamwork_teammate_best_coin_container)
        this.tvBestCoin = contentView?.findViewById(R.id.view_teamwork_teammate_best_coin)
        this.ivTitle = contentView?.findViewById(R.id.view_teamwork_teammate_title)
        this.ivAvatar = contentView?.findViewById(R.id.view_teamwork_teammate_avatar)

        // updateInfo runs after all views are found, since it writes to them. Registration follows
        // so that onDestroy fires when the activity is destroyed; for other contexts it is not
        // called automatically.
        updateInfo(user)
        if (context is AppCompatActivity) {
            context.lifecycle.addObserver(this)
        }
    }

    /**
     * Can be called again with fresh data: it replaces the name, energy and both images but leaves
     * userNumber as set in the constructor.
     */
    fun updateInfo(user: TeamworkMemberInfo) {
        tvName?.text = user.studentName
        tvEnergy?.text = user.personalEnergyValue.toString()
        ivAvatar?.let {
            Glide.with(context).load(user.studentIconUrl).into(it)
        }
        ivTitle?.let {
            Glide.with(context).load(user.titleUrl).into(it)
        }
    }

    fun notifyTeamBest(coinAdd: Int) {
        tvBestCoin?.let {
            // With coinAdd 5, the label becomes the fixed prefix followed by +5.
            val coinAdded = String.format("学币 +%d", coinAdd)
            it.text = coinAdded
        }

        // All four run together for 300 ms. The container fades in, the badge scales from 0 to 1.2
        // and back to 1 so it overshoots, and the coin row slides up 10 px to its resting place.
        val animatorShow = ObjectAnimator.ofFloat(rlBestContainer, "alpha", 0f, 1f)
        val animatorBigger = ObjectAnimator.ofFloat(ivTeammateBest, "scaleX", 0f, 1.2f, 1f)
        val animatorBigger2 = ObjectAnimator.ofFloat(ivTeammateBest, "scaleY", 0f, 1.2f, 1f)
        val animatorCoin = ObjectAnimator.ofFloat(llBestCoinContainer, "TranslationY", 10f, 0f)
        animatorList.apply {
            add(animatorShow)
            add(animatorBigger)
            add(animatorBigger2)
            add(animatorCoin)
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorShow, animatorBigger, animatorBigger2, animatorCoin)
        animatorSet.duration = 300L
        // The container is made visible only at start, so it can fade in from alpha 0. At the end
        // the hide fade is scheduled, so the badge stays for about 3 s before it disappears.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                rlBestContainer?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                cancelTeamBest()
            }
        })
        animatorSet.start()
    }

    /**
     * Built fresh on each call. Its end listener sets the container to GONE, because alpha 0 alone
     * would still keep its layout space, and then empties animatorList.
     */
    private fun cancelTeamBest() {
        val animatorHide = ObjectAnimator.ofFloat(rlBestContainer, "alpha", 1f, 0f)
        animatorList.add(animatorHide)
        animatorHide.duration = 300L
        animatorHide.startDelay = 3000
        animatorHide.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rlBestContainer?.visibility = View.GONE
                animatorList.clear()
            }
        })
        animatorHide.start()
    }

    /**
     * isSelf decides whether the title image stays visible while the finished label replaces the
     * info row. The swap happens at animation start, so the label fades in from alpha 0.
     */
    fun notifyQuizEnd(isSelf: Boolean) {
        tvQuizStatus?.let {
            it.text = "已完成"
        }
        val animator = ObjectAnimator.ofFloat(tvQuizStatus, "alpha", 0f, 1f)
        animatorList.add(animator)
        animatorList.add(animator)
        animator.duration = 300L
        animator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                if (!isSelf) {
                    ivTitle?.visibility = View.GONE
                } else {
                    ivTitle?.visibility = View.VISIBLE
                }
                llTeammateInfo?.visibility = View.GONE
                tvQuizStatus?.visibility = View.VISIBLE
            }
        })
        animator.start()
    }

    /**
     * Reverses notifyQuizEnd: it fades the status label out over 300 ms and restores the title and
     * info row only at the end, so the label is fully gone before the info row returns.
     */
    fun notifyQuizFinish() {
        val hideAnim: ObjectAnimator = ObjectAnimator.ofFloat(tvQuizStatus, "alpha", 1f, 0f)
        hideAnim.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                tvQuizStatus?.visibility = View.GONE
                ivTitle?.visibility = View.VISIBLE
                llTeammateInfo?.visibility = View.VISIBLE
                animatorList.clear()
            }
        })
        animatorList.add(hideAnim)
        hideAnim.duration = 300
        hideAnim.start()
    }

    /**
     * Shows the connection label with fixed text; notifyVideoConnectionWithTeacherEnd only hides
     * it, so the text is set again on each show.
     */
    fun notifyVideoConnectionWithTeacher() {
        tvMicrophoneStatus?.let {
            it.text = "连麦中"
        }
        tvMicrophoneStatus?.visibility = View.VISIBLE
    }

    fun notifyVideoConnectionWithTeacherEnd() {
        tvMicrophoneStatus?.visibility = View.GONE
    }

    /**
     * Only animators reporting isRunning are cancelled; finished ones stay in the list untouched.
     */
    private fun cancelAnimator() {
        for (i in 0 until animatorList.size) {
            if (animatorList[i].isRunning) {
                animatorList[i].cancel()
            }
        }
    }

    /**
     * Triggered through the activity lifecycle registration made in init; the views themselves are
     * not released here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelAnimator()
    }
}
