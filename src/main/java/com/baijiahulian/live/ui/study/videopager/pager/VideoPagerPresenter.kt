/*
 * Keeps the tile list behind a paged video view for a live study room. The current user's recorder
 * tile comes first, then one tile per student, padded with blank tiles: whole pages in grid modes,
 * or a fixed odd-length shape in PPT mode. subscribe seeds the list through initData, then listens
 * on the main thread to media publishes, joins, leaves, the speak queue and the online-user list.
 * Each handler edits studyList, and most then tell the view which page or item to redraw. The view
 * reads the same list through getStudyList and supplies the row, column and page counts; destroy
 * releases every tile and ends all listening.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.text.TextUtils
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.utils.LPRxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class VideoPagerPresenter: VideoPagerContract.Presenter {

    private var router: LiveRoomRouterListener? = null

    /**
     * Ordered tiles shown by the pager; after initData, index 0 is the current user's
     * RecorderItem, and every page or item number below is derived from a position in this list.
     */
    private val studyList = mutableListOf<StudyItem>()

    private var view: VideoPagerContract.View
    private var liveRoom: LiveRoom

    /**
     * Only PPT is checked specially; every other mode pads the list to row times column per page.
     */
    private var mode = VideoPagerView.VideoPagerMode.STUDY_FOUR_GRID

    private var disposableOfActiveUser: Disposable? = null
    private var disposableOfMediaNewAndChange: Disposable? = null
    private var disposableOfUserMore: Disposable? = null
    private var disposableOfUserIn: Disposable? = null
    private var disposableOfUserOut: Disposable? = null

    /**
     * Together with isFirstOnlineUser, this makes whichever of the speak-queue and first
     * online-user callbacks arrives second call notifyPagerInit.
     */
    private var isActiveUserCallBack = false
    private var isFirstOnlineUser = false

    constructor(view: VideoPagerContract.View, liveRoom: LiveRoom) {
        this.view = view
        this.liveRoom = liveRoom
    }


    /**
     * Returns the same list instance this presenter edits, not a copy, so the view sees every
     * change directly.
     */
    override fun getStudyList(): MutableList<StudyItem> {
        return studyList
    }

    override fun setRouter(liveRoomRouterListener: LiveRoomRouterListener){
        router = liveRoomRouterListener
    }
    /**
     * Each tile is released before the list is cleared; the view is then refreshed empty and all
     * five subscriptions are disposed.
     */
    override fun destroy() {
        for (item in studyList) {
            item.release()
        }
        this.studyList.clear()
        view?.notifyDataSetChanged()
        unSubscribe()
    }

    override fun subscribe() {

        // Runs before any stream is observed, so the own tile is already at index 0 when the first
        // student is seated.
        initData()

        disposableOfMediaNewAndChange = liveRoom.speakQueueVM.observableOfMediaPublish
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.user.type == LPConstants.LPUserType.Student }
            .subscribe {
                // 如果这个人不在列表里或没有填充，则填充
                val localPageCount = view.getPagerCount()
                addToStudyList(it)
                val pageCount = view.getPagerCount()
                val position = getPositionById(it.user.userId)

                // With 2 rows and 2 columns, position 5 gives page 5 / 4 = 1.
                val page = position / (view.getRow() * view.getCol())

                if (mode == VideoPagerView.VideoPagerMode.PPT){
                    // ppt模式。绑定固定的正方形item，而不是其他模式中可变的Item
                    view.notifyItemChanged((getPositionById(it.user.userId) + 1) / 2)
                    return@subscribe
                }else{
                    // A page is inserted only when the user's page lies at or beyond the old
                    // count, for example old count 1 and page 1; otherwise the existing page is
                    // redrawn.
                    if (pageCount != localPageCount ){
                        if (page >= localPageCount){
                            view.notifyItemInserted(page)
                        }else{
                            view.notifyItemChanged(page)
                        }
                    }else{
                        view.notifyItemChanged(page)
                    }
                }

            }

        disposableOfUserIn = liveRoom.onlineUserVM.observableOfUserIn
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Non-students are ignored; a joining student is seated by identity only, and
                // their audio and video flags are left as they are.
                if (it.user.type == LPConstants.LPUserType.Student) {
                    val localPageCount = view.getPagerCount()
                    addToStudyList(it.user)
                    val pageCount = view.getPagerCount()
                    val page = getPositionById(it.user.userId) / (view.getRow() * view.getCol())

                    if (mode == VideoPagerView.VideoPagerMode.PPT){
                        // All three branches give the same item as (p+1)/2, because position 0
                        // also yields 0.
                        if (getPositionById(it.user.userId) == 0){
                            view.notifyItemChanged(0)
                        }else if (getPositionById(it.user.userId) % 2 == 1){
                            view.notifyItemChanged((getPositionById(it.user.userId) + 1) / 2)
                        }else{
                            view.notifyItemChanged((getPositionById(it.user.userId) + 1) / 2)
                        }
                        return@subscribe
                    }else{
                        if (pageCount != localPageCount ){
                            if (page >= localPageCount){
                                view.notifyItemInserted(page)
                            }else{
                                view.notifyItemChanged(page)
                            }
                        }else{
                            view.notifyItemChanged(page)
                        }
                    }
                }
            }

        disposableOfUserOut = liveRoom.onlineUserVM.observableOfUserOut
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An empty user id is ignored.
                if (TextUtils.isEmpty(it)) return@subscribe

                if (mode == VideoPagerView.VideoPagerMode.PPT){
                    // In PPT mode, removal shifts the pairing of later tiles, so the whole data
                    // set is redrawn.
                    for (data in studyList) {
                        if (data.userId == it) {
                            // The break right after remove matters: carrying on with the for-each
                            // over the modified list would fail its iterator.
                            studyList.remove(data)
                            fillStudyList()
                            break
                        }
                    }
                    view.notifyDataSetChanged()
                    return@subscribe
                }

                // The page count and page are captured before removal, so they describe the layout
                // the user is leaving.
                val pageCount = view.getPagerCount()
                val page = getPositionById(it) / (view.getRow() * view.getCol())

                // 需要删除该元素
                var isNeedUpdate = false
                for (data in studyList) {
                    if (data.userId == it) {
                        studyList.remove(data)
                        fillStudyList()
                        isNeedUpdate = true;
                        break
                    }
                }

                // If a page was lost, the last page is removed and the user's old page redrawn. If
                // the count is unchanged, only that page is redrawn, and if the user had no tile,
                // nothing is notified.
                if (isNeedUpdate){
                    val currentPageCount = view.getPagerCount()
                    if (currentPageCount < pageCount){
                        view.notifyItemRemoved(pageCount - 1)
                        view.notifyItemChanged(page)
                    }
                    if (currentPageCount == pageCount){
                        view.notifyItemChanged(page)
                    }
                }
            }

        disposableOfActiveUser = liveRoom.speakQueueVM.observableOfActiveUsers
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The emitted value is not used; each emission rescans the whole speak queue,
                // seating new students and updating the flags of students already shown.
                for (i in 0 until liveRoom.speakQueueVM.speakQueueList.size) {
                    val user = (liveRoom.speakQueueVM.speakQueueList[i] as IMediaModel).user
                    if (user.type == LPConstants.LPUserType.Student) {
                        addToStudyList(liveRoom.speakQueueVM.speakQueueList[i])
                    }
                }

                if (!isActiveUserCallBack) isActiveUserCallBack = true

                // 通知刷新
                if (isFirstOnlineUser) view.notifyPagerInit()

            }

        disposableOfUserMore = liveRoom.onlineUserVM.observableOfOnlineUser
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only the first non-empty online list is processed, and every later emission is
                // dropped.
                if (it.size <= 0 || isFirstOnlineUser) return@subscribe

                isFirstOnlineUser = true

                for (i in 0 until it.size) {
                    if (it[i].type == LPConstants.LPUserType.Student) {
                        var isExit = false
                        // The current user, matched by number or by id, is skipped because they
                        // already own the recorder tile.
                        if (it[i].number != liveRoom.currentUser.user.number &&
                                it[i].userId != liveRoom.currentUser.userId) {
                            // A user counts as present when any tile matches their id or their
                            // number.
                            for (j in 0 until studyList.size) {
                                if (studyList[j].userId == it[i].userId ||
                                        studyList[j].number == it[i].number) {
                                    isExit = true
                                }
                            }

                            if (!isExit){
                                addToStudyList(it[i])
                            }
                        }

                    }
                }

                if (isActiveUserCallBack) view.notifyPagerInit()
            }
    }

    /**
     * 根据ID遍历，取当前数据中的位置。
     */
    private fun getPositionById(userId: String): Int {
        // A linear scan that returns -1 when the user is absent. Callers divide the result, and -1
        // / n is 0 in Kotlin.
        for (i in 0 until studyList.size) {
            if (userId == studyList[i].userId) {
                return i
            }
        }
        return -1
    }

    private fun checkUserIsOnline(id: String): Boolean {
        return liveRoom.onlineUserVM.getUserById(id) == null
    }

    private fun initData(){
        // Builds the current user's own tile with the video flag set, then pads the list for the
        // current mode.
        val playerItem = RecorderItem(view.getContext(), liveRoom)
        playerItem.name = "我"
        playerItem.avatar = liveRoom.currentUser.avatar
        playerItem.userId = liveRoom.currentUser.userId
        playerItem.isVideoOn = true
        studyList.add(playerItem)

        fillStudyList()
    }

    // userModel存放id、头像，姓名等信息；返回入座的位置。
    private fun findAnSeatToSitDown(userModel: IUserModel): Int {
        // Reuses the first blank tile in list order, or appends a new PlayerItem, and returns the
        // index it used.
        var isReplace = false
        var seat = 0
        for (i in 0 until studyList.size) {
            if (studyList[i].isEmptySeat) {
                studyList[i].name = userModel.name
                studyList[i].avatar = userModel.avatar
                studyList[i].userId = userModel.userId
                studyList[i].number = userModel.number
                studyList[i].isEmptySeat = false
                seat = i
                isReplace = true
                break
            }
        }

        if (!isReplace) {
            val studyDataItem = PlayerItem(view.getContext(), liveRoom)
            studyDataItem.name = userModel.name
            studyDataItem.avatar = userModel.avatar
            studyDataItem.userId = userModel.userId
            studyDataItem.number = userModel.number
            studyDataItem.isEmptySeat = false
            studyList.add(studyDataItem)
            seat = studyList.size - 1
        }

        return seat
    }

    /**
     * Same seating rule as the IUserModel overload, but also copies the audio and video flags and
     * returns nothing.
     */
    private fun findAnSeatToSitDown(it: IMediaModel) {
        var isReplace = false
        for (i in 0 until studyList.size) {
            if (studyList[i].isEmptySeat) {
                if (studyList[i].isEmptySeat) {
                    studyList[i].avatar = it.user.avatar
                    studyList[i].userId = it.user.userId
                    studyList[i].isAudioOn = it.isAudioOn
                    studyList[i].isVideoOn = it.isVideoOn
                    studyList[i].name = it.user.name
                    studyList[i].number = it.user.number
                    studyList[i].isEmptySeat = false
                    isReplace = true
                    break
                }
            }
        }

        if (!isReplace) {
            val studyDataItem = PlayerItem(view.getContext(), liveRoom)
            studyDataItem.avatar = it.user.avatar
            studyDataItem.userId = it.user.userId
            studyDataItem.isAudioOn = it.isAudioOn
            studyDataItem.isVideoOn = it.isVideoOn
            studyDataItem.name = it.user.name
            studyDataItem.number = it.user.number
            studyDataItem.isEmptySeat = false
            studyList.add(studyDataItem)
        }
    }

    private fun addToStudyList(it: IMediaModel) {
        // Re-padding first strips stale blanks for the current mode. A tile appended further down
        // is not padded until the next fillStudyList call.
        fillStudyList()
        var isAdd = false
        for (i in 0 until studyList.size) {
            // For a user who already has a tile, only the audio and video flags are refreshed.
            if (studyList[i].userId == it.user.userId) {
                studyList[i].isAudioOn = it.isAudioOn
                studyList[i].isVideoOn = it.isVideoOn
                isAdd = true
                break
            }
        }

        if (!isAdd) {
            findAnSeatToSitDown(it)
        }
    }

    private fun addToStudyList(userModel: IUserModel) {
        // This overload copies identity fields only and never touches the audio or video flags.
        fillStudyList()
        var isAdd = false
        for (i in 0 until studyList.size) {
            if (studyList[i].userId == userModel.userId) {
                studyList[i].name = userModel.name
                studyList[i].avatar = userModel.avatar
                studyList[i].userId = userModel.userId
                studyList[i].number = userModel.number
                studyList[i].isEmptySeat = false
                isAdd = true
                break
            }
        }

        if (!isAdd) {
            findAnSeatToSitDown(userModel)
        }
    }

    private fun fillStudyList() {
        removeEmptySeat()
        if (mode == VideoPagerView.VideoPagerMode.PPT){
            // Lists of 5 or fewer are padded to 5, so size 3 gets 2 tiles. Larger lists are made
            // odd: size 6 gets 1 tile to reach 7, and size 7 gets none.
            val studyDataItem = if (studyList.size > 5) { (studyList.size - 1) % 2 } else { 5 - studyList.size }
            for (i in 0 until studyDataItem) {
                studyList.add(PlayerItem(view.getContext(), liveRoom))
            }
        }else{
            // 填充到整数页
            val studyDataItem = if ( studyList.size % (view.getRow() * view.getCol()) == 0){
                0
            }else{
                (view.getRow() * view.getCol()) - (studyList.size % (view.getRow() * view.getCol()))
            }
            for (i in 0 until studyDataItem) {
                studyList.add(PlayerItem(view.getContext(), liveRoom))
            }
        }
    }

    private fun removeEmptySeat() {
        // Iterating backward keeps removeAt from shifting indices that have not been visited yet.
        for (i in studyList.size - 1 downTo 0) {
            if (studyList[i].isEmptySeat) {
                studyList.removeAt(i)
            }
        }
    }

    /**
     * Disposes all five stream subscriptions held by this presenter.
     */
    override fun unSubscribe() {
        LPRxUtils.unSubscribe(disposableOfMediaNewAndChange)
        LPRxUtils.unSubscribe(disposableOfUserMore)
        LPRxUtils.unSubscribe(disposableOfUserIn)
        LPRxUtils.unSubscribe(disposableOfUserOut)
        LPRxUtils.unSubscribe(disposableOfActiveUser)
    }

    fun changeMode(mode: VideoPagerView.VideoPagerMode){
        // Re-pads for the new mode, with removeEmptySeat first stripping the old layout's blanks,
        // then redraws everything because page and item boundaries change.
        this.mode = mode
        fillStudyList()
        view?.notifyDataSetChanged()
    }
}
