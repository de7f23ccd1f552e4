/*
 * Requests a team-work answer result from the web server, then on success shows an answer-review
 * dialog and reports the outcome, with report type and text chosen by examination type. It
 * separately requests PK ranking results and shows a ranking dialog. That dialog appears at once
 * if setIsAnimatorFinished(true) was called earlier, or otherwise after a 4000 ms delay on the
 * main looper. init should run before the first request so the lazily built server gets an
 * application context. The two request subscriptions and any pending delayed post are shared state
 * that release cancels. Each dialog is added under its class-name tag and is skipped while one
 * with that tag is present.
 */
package com.baijiahulian.live.ui.teamwork.notification

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.teamwork.notification.model.AnswerResultModel
import com.baijiahulian.live.ui.teamwork.notification.model.PkResultMode
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.utils.LPFileLog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 通知：处理答题结果的请求返回，展示答题回顾和PK排行
 */
class NotificationUtils {

    /**
     * Used only when the web server is built lazily; if init has not run, the server is
     * initialised with a null context.
     */
    private var mContext: Application? = null
    /**
     * Owner of the live room whose hubble manager receives every report; teamworkAnswerReport
     * asserts it non-null, so init must set it before an answer result arrives.
     */
    private var router: LiveRoomRouterListener? = null
    /**
     * Public so a server can be assigned from outside; otherwise getILiveWebServer builds one on
     * first use.
     */
    lateinit var liveWebServer: ILiveWebServer

    /**
     * Main-looper handler, so the delayed PK dialog is shown on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private lateinit var answerAnimatorDialogFragment: AnswerAnimatorDialogFragment
    private lateinit var pkRankListDialogFragment: PkRankListDialogFragment

    /**
     * Set through setIsAnimatorFinished and read only when a PK result arrives, to choose between
     * showing at once and waiting AUTO_CLOSE_DURATION.
     */
    private var isAnimatorFinished = false
    /**
     * Kept so release can dispose a request still in flight.
     */
    private var answerResultDisposable: Disposable? = null
    private var pkRankListDisposable: Disposable? = null

    internal fun init(context: Application, router: LiveRoomRouterListener?) {
        this.mContext = context
        this.router = router
    }

    /**
     * Builds and initialises the server once, with the deploy type from LiveSDK; later calls reuse
     * it.
     */
    private fun getILiveWebServer(): ILiveWebServer {
        if (!this::liveWebServer.isInitialized) {
            liveWebServer = ILiveWebServer()
            liveWebServer.init(mContext?.applicationContext, LiveSDK.getDeployType())
        }
        return liveWebServer
    }

    /**
     * 请求答题结果
     */
    fun getTeamWorkAnswerResults(
        context: FragmentActivity, answerDuration: Long,
        answerSubmitClazzGroup: Any?, isCorrect: Boolean,
        respondent: Int, sign: String?, curClassType: String?,
        answerList: List<String>?, avatarLegionNumber: String?,
        avatarTeamNumber: String?, subRoomNumber: String?,
        targetId: String?, answerAnimatorListener: (() -> Unit)? = null
    ) {
        LPFileLog.d(NotificationUtils::class.java, "requestAnswerResultInfo")
        // On success the result is reported, shown, then reported again as an answer outcome; on
        // error only the error text is reported.
        answerResultDisposable = getILiveWebServer().requestAnswerResultInfo(
            answerDuration, answerSubmitClazzGroup, isCorrect,
            respondent, sign, curClassType,
            avatarLegionNumber, avatarTeamNumber, subRoomNumber
        ).subscribe(Consumer { answerResultModel ->
            (router?.liveRoom?.hubbleManager as GTLPHubbleManager?)?.teamworkAnswerResultReport(answerResultModel.toString(), "getTeamWorkAnswerResultsSuccess",
                "6182011583293440")
            // 成功获取答案回顾
            LPFileLog.d(NotificationUtils::class.java, "return answerResultInfo")
            LPFileLog.d(NotificationUtils::class.java, "showAnswerResultDialogFragment")
            // respondent == 0 is passed as isSubmitAnswer, and isCorrect is passed as isInTime.
            showAnswerResultDialogFragment(
                context,
                isCorrect,
                respondent == 0,
                //答案解析model
                answerResultModel,
                answerList,
                answerAnimatorListener
            )
            // The same respondent flag drives the report text; for example, respondent 1 reports
            // "未作答".
            teamworkAnswerReport(answerResultModel, isCorrect, respondent == 0, targetId)
        }, Consumer { t -> (router?.liveRoom?.hubbleManager as GTLPHubbleManager?)?.teamworkAnswerResultReport(t.toString(), "getTeamWorkAnswerResultsError",
            "6182011583293440") })
    }

    private fun showAnswerResultDialogFragment(
        context: FragmentActivity,
        isInTime: Boolean,
        isSubmitAnswer: Boolean,
        answerResultModel: AnswerResultModel,
        answerList: List<String>?,
        answerAnimatorListener: (() -> Unit)? = null
    ) {
        // A new fragment is built on every call and given a reference back to this object.
        answerAnimatorDialogFragment = AnswerAnimatorDialogFragment().newInstance(
            isInTime, isSubmitAnswer,
            answerResultModel, answerList
        )
        answerAnimatorDialogFragment.notificationUtils = this
        val ft = context.supportFragmentManager
                .beginTransaction()
        if (answerAnimatorDialogFragment.isAdded) {
            return
        }

        // The class-name tag lookup keeps a second result from stacking another review dialog over
        // one already showing; in that case the listener is not attached and nothing is reported.
        if (context.supportFragmentManager.findFragmentByTag(answerAnimatorDialogFragment::class.java.name) == null) {
            answerAnimatorDialogFragment.answerAnimatorListener = answerAnimatorListener
            // commitAllowingStateLoss lets the add proceed even after the activity has saved its
            // state.
            ft.add(answerAnimatorDialogFragment, answerAnimatorDialogFragment::class.java.name).commitAllowingStateLoss()
            (router?.liveRoom?.hubbleManager as GTLPHubbleManager?)?.teamworkAnswerResultReport("", "showAnswerResultDialogFragment commit",
                "6182011583293440")
        }
    }

    /**
     * 通知pk排行榜
     */
    fun notifyPkRankLisResults(
        context: FragmentActivity, marginLeft: Int,
        avatarLegionNumber: String, avatarTeamNumber: String,
        clazzLessonNumber: String, quizId: String,
        roomNumber: String, userNumber: String,
        pkBackListener: (() -> Unit)? = null
    ) {
        // The dialog timing depends on isAnimatorFinished when the result arrives; on error
        // pkBackListener is invoked so the caller can continue without a ranking.
        pkRankListDisposable = getILiveWebServer().requestPkResultInfo(
            avatarLegionNumber, avatarTeamNumber,
            clazzLessonNumber, quizId, roomNumber, userNumber
        )
            .subscribe(Consumer { pkResultMode ->
                if (isAnimatorFinished) {
                    showPkDialogFragment(context, marginLeft, pkResultMode, pkBackListener)
                } else {
                    delayShowPkDialogFragment(
                        context,
                        marginLeft,
                        pkResultMode,
                        pkBackListener
                    )
                }
            }, Consumer { t ->
                LPFileLog.d(NotificationUtils::class.java, "requestPkResultInfo error: $t")
                pkBackListener?.invoke()
            })
    }

    private fun showPkDialogFragment(
        context: FragmentActivity, marginLeft: Int,
        pkRankList: List<PkResultMode>, pkBackListener: (() -> Unit)? = null
    ) {
        pkRankListDialogFragment = PkRankListDialogFragment(
            marginLeft,
            pkRankList
        )
        val ft = context.supportFragmentManager
                .beginTransaction()
        if (pkRankListDialogFragment.isAdded) {
            return
        }

        // Same tag guard as the answer dialog: a ranking already shown blocks a new one, and its
        // pkBackListener is not attached.
        if (context.supportFragmentManager.findFragmentByTag(pkRankListDialogFragment::class.java.name) == null) {
            pkRankListDialogFragment.pkBackListener = pkBackListener
            ft.add(pkRankListDialogFragment, pkRankListDialogFragment::class.java.name).commitAllowingStateLoss()
        }
    }

    private fun delayShowPkDialogFragment(
        context: FragmentActivity, marginLeft: Int,
        pkRankList: List<PkResultMode>, pkBackListener: (() -> Unit)? = null
    ) {
        // isAnimatorFinished is not checked again here; a result arriving during the animation
        // appears 4000 ms later unless release removes the post first.
        mHandler.postDelayed({ showPkDialogFragment(context, marginLeft, pkRankList, pkBackListener) },
            AUTO_CLOSE_DURATION
        )
    }

    fun setIsAnimatorFinished(isFinished: Boolean) {
        this.isAnimatorFinished = isFinished
    }

    /**
     * Cancels both requests and any pending delayed dialog; dialogs already added stay, and
     * isAnimatorFinished is not reset.
     */
    fun release() {
        answerResultDisposable?.dispose()
        pkRankListDisposable?.dispose()
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun teamworkAnswerReport(
        answerResultModel: AnswerResultModel,
        isInTime: Boolean, isSubmitAnswer: Boolean,
        targetId: String?
    ) {
        // For an examination type outside 0–4, groupId and type stay null, and the report is still
        // sent with only the text and targetId set.
        var groupId: String? = null
        var type: String? = null
        // The default text is "未作答" when not submitted, otherwise "答对" or "答错"; types 2, 4 and 0
        // keep it.
        var text: String? = if (!isSubmitAnswer) {
            "未作答"
        } else if (answerResultModel.isCorrect) {
            "答对"
        } else {
            "答错"
        }
        when (answerResultModel.examinationType) {
            1 -> {
                if (isSubmitAnswer) {
                    // For type 1, correct and in time gives "全部答对", and mCount 0 gives "全错"; for
                    // example, correct but late with mCount 2 gives "部分答对". An unsubmitted answer
                    // keeps "未作答".
                    if (answerResultModel.isCorrect && isInTime) {
                        text = "全部答对"
                    } else if (answerResultModel.mCount == 0) {
                        text = "全错"
                    } else {
                        text = "部分答对"
                    }
                }

                type = "pre_quiz_app_show_result"
                groupId = "pre_quiz_server_push"
            }
            2 -> {
                type = "selection_card_show_result"
                groupId = "selection_card_server_push"
            }
            3 -> {
                // A voice result shows the score when voiceDisplayType is 1, so mScore 85 gives
                // "85分"; otherwise it shows the star level, so 3 gives "3颗星". This happens whether
                // or not the answer was submitted.
                if (answerResultModel.voiceDisplayType == 1) {
                    text = answerResultModel.mScore.toString() + "分"
                } else {
                    text = answerResultModel.starLevel.toString() + "颗星"
                }

                type = "voice_quiz_show_result"
                groupId = "voice_quiz_server_push"
            }
            4 -> {
                type = "interactive_quiz_show_result"
                groupId = "interactive_quiz_server_push"
            }
            0 -> {
                type = "survey_app_show_result"
                groupId = "survey_server_push"
            }
            else -> {
            }
        }

        (router!!.liveRoom?.hubbleManager as GTLPHubbleManager?)?.teamworkAnswerReport(
            groupId, type, "-", text,
            targetId, "6182011583293440"
        )
    }

    companion object {
        /**
         * Delay in milliseconds before showing a PK ranking that arrived before the answer
         * animation finished.
         */
        const val AUTO_CLOSE_DURATION = 4000L
    }
}
