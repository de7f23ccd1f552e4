/*
 * Sends the tracking events for the live room and for replays from one singleton object. Most
 * methods start an event with Tracker.obtainWithDetailAction and a readable action text. They then
 * add the common parameters and any fields for that event, and finish with track under one of the
 * fixed event keys below. generateFlowCommonParams supplies the common parameters and returns an
 * empty map when TrackerManager has no tracker, so the builder methods still run in that case. The
 * pause and resume checks skip the builder and hand a bare map to the tracker.
 */
package com.valravia.android.zenberix.common.support.tracker

import com.valravia.android.zenberix_basesdk.util.TimeStampManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 直播间打点的统一入口，方便管理
 */
object Tracker4Flow {

    /**
     * Event keys are passed to track exactly as written, so editing one changes the identifier the
     * event is recorded under. This one is public, and inside this object only clickRePlay sends
     * it.
     */
    const val KEY_PLAYBACK_REPLAY     = "8672593952860160"
    private const val KEY_MENU_AIR_PLAY       = "6510646407686144"
    private const val KEY_MENU_EYE_CARE       = "50460574"
    private const val KEY_MENU_DND_OPEN       = "6200165749188608"
    private const val KEY_MENU_DND_CLOSE      = "6200168678844416"
    private const val KEY_MENU_SHARE          = "6477689007925248"
    private const val KEY_MENU_SHARE_CHANNEL  = "8170826443679744" // 分享到第三方，微信，qq等
    private const val KEY_MENU_FEEDBACK       = "4817858090985472"
    private const val KEY_MENU_FEEDBACK_SUBMIT= "4817861294188544"
    private const val KEY_MENU_CUSTOMER_NUMBER= "8170827404044288"
    /**
     * clickDND sends this key only when it gets no on/off state. With a known state it uses
     * KEY_MENU_DND_OPEN or KEY_MENU_DND_CLOSE instead.
     */
    private const val KEY_MENU_DND            = "8170824960010240"
    private const val KEY_KNOWLEDGE           = "8170841516828672"
    private const val KEY_KNOWLEDGE_LIST      = "7647784989648896"
    private const val KEY_PLAY_SPEED          = "6510660078430208"
    private const val KEY_PROGRESS_MARK       = "4987813660026880"
    private const val KEY_PROGRESS_DRAG       = "6510656877848576"
    private const val KEY_VOLUME_ADJUST       = "8170822791817216"
    private const val KEY_MENU_MORE           = "4535751329343488"  //底部工具栏 - 图文 - 更多
    private const val KEY_PLAY                = "6477704437393408"  //底部工具栏 - 图文 - 播放按钮
    private const val KEY_PAUSE               = "6477703107209216"  //底部工具栏 - 图文 - 暂停按钮
    private const val KEY_TOOLBAR_SHOW        = "8170839333758976"  //底部工具栏 - 图文 - 显示/隐藏按钮
    private const val KEY_OPTIONS_CARD_CLOSED = "8639378661402624"  // 点击关闭选项卡
    private const val KEY_OPTIONS_CARD_LOAD_DURATION = "6300090216704000"  // 选项卡加载完成
    private const val KEY_TOGGLE_OPTIONS_CARD_VISIBILITY = "8639376096389120" // 选项卡点击收起/展开按钮
    private const val KEY_CLICK_YES_NO        = "6102983767451648"
    private const val KEY_CLICK_KNOW_OR_NOT   = "6102993390168064"
    private const val KEY_SEND_CHECK          = "8294260685432832"
    private const val KEY_LINK_MIC_APPEAR     = "8639461201897472"
    private const val KEY_HAND_WARE           = "5207444452501504"
    private const val KEY_CANCEL_HAND_WARE    = "8639413391812608"
    private const val KEY_COIN_APPEAR         = "8639536516982784"
    private const val KEY_SUBMIT_INTERACT_SUCCESS  = "8639400565041152"
    private const val KEY_SUBMIT_QUESTION_SUCCESS  = "8639382940248064"
    private const val KEY_SUBMIT_CORRECT_ANSWER    = "8639574884902912"
    private const val KEY_INTERACT_CARD_SHOW  = "6102971228186624"
    private const val KEY_QUESTION_CARD_SHOW  = "5563774960953344"
    private const val KEY_CHAT_ICON_STATE     = "8656424912971776" //点击“讨论区”开关
    private const val KEY_LINK_SUCCESS_BUSINESS       = "5225949079300096" //业务打点：连麦成功

    // 业务检查项目里的锁屏
    private const val KEY_SCREEN_LOCK       = "6477699004000256"

    /**
     * clickRefresh picks between these two keys from its performRefresh flag: true sends
     * KEY_PERFORM_REFRESH and false sends KEY_REFRESH.
     */
    private const val KEY_REFRESH           = "4757078727550976"
    private const val KEY_PERFORM_REFRESH   = "6900273381599232"
    private const val KEY_MARK              = "4757099447085056"
    private const val KEY_SNAPSHOT          = "4211171136333824"
    private const val KEY_BARRAGE_STATUS_CLICK   = "8170812130355200"
    private const val KEY_BARRAGE_QUICK_CLICK    = "8170813365970944"
    private const val KEY_BARRAGE_INPUT_CLICK    = "8170814298810368"
    private const val KEY_SEND_CLICK        = "4562625221060608"

    // 连麦打点
    const val KEY_LINK_APPLY            = "4959149138405376" //要麦
    /**
     * reportLinkApply sends this key.
     */
    private const val KEY_LINK_REQUEST_APPLY    = "5586569835538432" //要麦
    /**
     * The Map overload of reportLinkSuccess sends this key. The Int? overload sends
     * KEY_LINK_SUCCESS_BUSINESS instead.
     */
    private const val KEY_LINK_SUCCESS          = "5586570918193152" //连麦成功
    private const val KEY_LINK_BREAK            = "5586572270921728" //连麦断开

    private const val KEY_QUICK_REPLY_CLICK             = "4280136763795456" // 点击热词
    private const val KEY_QUICK_REPLY_SEND_CLICK        = "6510640924092416" // 热词发送成功
    private const val KEY_CHAT_ALL_CLICK = "8170817880942592"
    private const val KEY_CHAT_TEACHER_CLICK = "4562627603097600"
    private const val KEY_CHAT_INPUT_CLICK          = "6477683098019840" //点击"讨论区输入框",type

    private const val KEY_SEND_EMOJI_CLICK     = "4573091120113664" //点击"讨论区表情发送按钮",
    private const val KEY_EMOJI_CLICK          = "8170821218560000" //点击"讨论区表情包按钮",
    private const val KEY_MARK_PLAY         = "4211181391210496" //伪收藏标记的 播放
    private const val KEY_MARK_DELETE       = "4211144546674688" //伪收藏标记的 删除
    private const val KEY_SUBMIT_QUESTION_CARD = "54068715" //提交选项卡

    private const val KEY_BACK = "8170837700470784"

    /**
     * These two are not passed to track as event keys. reportLivePause and reportLiveResume put
     * them in the info_type field of a bare map.
     */
    private const val KEY_LIVE_PAUSE = "351" // 上课暂停监测
    private const val KEY_LIVE_RESUME = "352" // 上课恢复监测

    private const val CLIENT_TYPE_ANDROID = "4"
    private const val ENV_ONLINE = "3"
    private const val TAG_NAME_GT = "gt"

    /**
     * Only reportQuestionCardShow uses this formatter. It turns the current time into a full date
     * with Chinese year, month and day markers, followed by a 24-hour time with seconds.
     */
    private val formatter = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA)

    /**
     * Calls getTracker twice. When the tracker is null it returns a fresh empty map. Otherwise it
     * returns whatever commonParams gives, and several callers below add their own keys to that
     * map before sending it.
     */
    private fun generateFlowCommonParams(): HashMap<String, String> {
        if (TrackerManager.getTracker() == null) return hashMapOf()
        return TrackerManager.getTracker().commonParams
    }

    /**
     * 底部工具栏 - 图文 - 更多点击
     */
    fun clickMore() {
        // This shows the chain every builder method uses. obtainWithDetailAction sets the action
        // text, withMap attaches the common parameters, and track sends the event under the key.
        Tracker.obtainWithDetailAction("点击更多按钮")
            .withMap(generateFlowCommonParams())
            .track(KEY_MENU_MORE)
    }

    /**
     * 护眼模式点击
     */
    fun clickEyeCare(isOpen: Boolean? = null){
        Tracker.obtainWithDetailAction("点击护眼模式")
            .withMap(generateFlowCommonParams())
            .apply{
                // With a null isOpen, only the common parameters are sent. With a value, three
                // fields are added. For true they are eye_care_open_status "on", protect_eyes_type
                // 1 and action value 开启; false gives "off", 2 and 关闭.
                isOpen?.let{
                    this.withString("eye_care_open_status", if(isOpen) "on" else "off")
                    this.withInt("protect_eyes_type",if(isOpen) 1 else 2)
                    this.withActionValue(if(isOpen) "开启" else "关闭")
                }
            }.track(KEY_MENU_EYE_CARE)
    }

    /**
     * AirPlay 投屏点击
     */
    fun clickAirPlay(){
        Tracker.obtainWithDetailAction("点击投屏")
            .withMap(generateFlowCommonParams())
            .track(KEY_MENU_AIR_PLAY)
    }

    /**
     * 勿扰模式点击
     */
    fun clickDND(isOpen: Boolean? = null){
        Tracker.obtainWithDetailAction("点击上课勿扰")
            .withMap(generateFlowCommonParams())
            .apply {
                // With a state, disturb_type is 1 for on and 2 for off, and the key is the
                // matching open or close key. For example, true sends disturb_type 1 under
                // KEY_MENU_DND_OPEN.
                isOpen?.let{
                    this.withActionValue(if (isOpen) "开启" else "关闭")
                    this.withInt("disturb_type", if (isOpen) 1 else 2)
                    this.track(if (isOpen) KEY_MENU_DND_OPEN else KEY_MENU_DND_CLOSE)
                    // let and apply are inline, so this return leaves clickDND itself. That stops
                    // the same event from also going out under KEY_MENU_DND. A null isOpen falls
                    // through to that trailing track.
                    return
                }
            }
            .track(KEY_MENU_DND)
    }

    /**
     * 分享
     */
    fun clickShare(msg: String) {
        // The caller's msg becomes the action value without change.
        Tracker.obtainWithDetailAction("点击分享")
            .withActionValue(msg)
            .withMap(generateFlowCommonParams())
            .track(KEY_MENU_SHARE)
    }

    /**
     * channelName only appears in the action text. The numeric channel is sent as the
     * share_channel field.
     */
    fun clickShareChannel(channelName: String, channel: Int){
        Tracker.obtainWithDetailAction("点击分享:$channelName")
            .withInt("share_channel",channel)
            .withMap(generateFlowCommonParams())
            .track(KEY_MENU_SHARE_CHANNEL)
    }

    /**
     * 反馈
     */
    fun clickFeedback() {
        Tracker.obtainWithDetailAction("点击反馈")
            .withMap(generateFlowCommonParams())
            .track(KEY_MENU_FEEDBACK)
    }

    /**
     * 反馈提交按钮
     */
    fun clickFeedbackSubmit(phone: String?, content: String?) {
        // A null phone or content is turned into an empty string, so both fields are present on
        // every submit event.
        Tracker.obtainWithDetailAction("点击反馈提交按钮")
            .withMap(generateFlowCommonParams())
                .withString("phone",phone?:"")
                .withString("content",content?:"")
            .track(KEY_MENU_FEEDBACK_SUBMIT)
    }

    /**
     * 返回按钮
     */
    fun clickBack() {
        Tracker.obtainWithDetailAction("点击返回按钮")
            .withMap(generateFlowCommonParams())
            .track(KEY_BACK)
    }

    /**
     * 客服电话点击
     */
    fun clickCustomer(){
        Tracker.obtainWithDetailAction("客服电话")
            .withMap(generateFlowCommonParams())
            .track(KEY_MENU_CUSTOMER_NUMBER)
    }

    /**
     * Sends only the common parameters, under the knowledge key.
     */
    fun clickKnowledge(){
        Tracker.obtainWithDetailAction("点击知识点")
            .withMap(generateFlowCommonParams())
            .track(KEY_KNOWLEDGE)
    }

    /**
     * 知识点列表选择
     */
    fun clickKnowledgeItem(startTime: Int, endTime: Int) {
        // Both bounds are sent as integers exactly as given. This method does not convert or
        // compare them.
        Tracker.obtainWithDetailAction("点击知识点列表项")
            .withMap(generateFlowCommonParams())
            .withInt("startTime", startTime)
            .withInt("endTime", endTime)
            .track(KEY_KNOWLEDGE_LIST)
    }

    /**
     * 点击倍速播放
     */
    fun clickSpeed(speed: Float) {
        // speed appears twice: in the action text through Float's toString, and as the speed
        // field. For example, 1.5f gives the text 倍速播放:1.5 and speed 1.5.
        Tracker.obtainWithDetailAction("倍速播放:$speed")
            .withFloat("speed", speed)
            .withMap(generateFlowCommonParams())
            .track(KEY_PLAY_SPEED)
    }

    /**
     * @param isPlay 是否是点击的播放
     * @param behavior 点击的行为
     */
    fun clickPlay(isPlay: Boolean, behavior: String) {
        // The one isPlay flag picks the action text, the isPlay field and the key. true sends 播放
        // under KEY_PLAY, and false sends 暂停 under KEY_PAUSE.
        Tracker.obtainWithDetailAction(if (isPlay) "播放" else "暂停")
            .withMap(generateFlowCommonParams())
            .withBoolean("isPlay", isPlay)
            .withString("behavior", behavior)
            .track(if (isPlay) KEY_PLAY else KEY_PAUSE )
    }

    /**
     * 展示/隐藏 工具栏
     */
    fun clickToolbar(isShow: Boolean) {
        // Showing and hiding share KEY_TOOLBAR_SHOW. Only the action text and the isShow field
        // tell the two apart.
        Tracker.obtainWithDetailAction(if (isShow) "工具栏唤起" else "工具栏隐藏")
            .withMap(generateFlowCommonParams())
            .withBoolean("isShow", isShow)
            .track(KEY_TOOLBAR_SHOW)
    }

    /**
     * 业务检查项目里的锁屏
     */
    fun clickLockScreen(isLock: Boolean) {
        // status is 1 for lock and 2 for unlock. This 1-yes, 2-no coding also appears in
        // disturb_type, protect_eyes_type, is_permission and is_delete.
        Tracker.obtainWithDetailAction(if (isLock) "锁屏" else "开屏")
                .withMap(generateFlowCommonParams())
                .withInt("status", if (isLock) 1 else 2)
                .track(KEY_SCREEN_LOCK)
    }

    /**
     * 看回放渲染出进度条的标记
     * @param markType: 标记类型
     */
    fun clickProgressMark(markType: String) {
        // markType is sent both in the action text and as the mark_type field.
        val action = "点击进度条标记:$markType"
        Tracker.obtainWithDetailAction(action)
                .withString("mark_type", markType)
            .withMap(generateFlowCommonParams())
                .track(KEY_PROGRESS_MARK)
    }

    /**
     * 看回放播放伪收藏的标记
     * @param markType: 标记类型
     */
    fun clickMarkPlay(markType: String){
        // Here markType only appears inside the action text. No separate field carries it, and the
        // same holds for clickMarkDelete.
        Tracker.obtainWithDetailAction("播放进度条标记:$markType")
            .withMap(generateFlowCommonParams())
            .track(KEY_MARK_PLAY)
    }

    /**
     * 看回放删除伪收藏的标记
     * @param markType: 标记类型
     */
    fun clickMarkDelete(markType: String){
        Tracker.obtainWithDetailAction("删除进度条标记:$markType")
            .withMap(generateFlowCommonParams())
            .track(KEY_MARK_DELETE)
    }

    /**
     * 看回放拖拽进度条
     * @param position
     * @param duration
     * @param dragType: ProgressDragType 拖拽进度类型
     */
    fun dragProgress(position: Int, duration: Int, dragType: ProgressDragType) {
        // position and duration go out as given. The drag kind is sent as the integer type held by
        // the ProgressDragType value.
        Tracker.obtainWithDetailAction("拖拽进度条")
                .withInt("position", position)
                .withInt("duration", duration)
                .withInt("drag_type", dragType.type)
                .withMap(generateFlowCommonParams())
                .track(KEY_PROGRESS_DRAG)
    }

    /**
     * 看回放点击音量调节
     */
    fun clickVolume(volume: Int) {
        // The volume appears both in the action value text, such as 当前音量:40, and as the volume int
        // field.
        Tracker.obtainWithDetailAction("音量调节")
                .withActionValue("当前音量:$volume")
                .withInt("volume", volume)
                .withMap(generateFlowCommonParams())
                .track(KEY_VOLUME_ADJUST)
    }

    /**
     * 刷新操作打点
     */
    fun clickRefresh(performRefresh: Boolean) {
        // The action text follows the flag too: 执行刷新操作 for performRefresh true, and 点击刷新按钮 for
        // false.
        Tracker.obtainWithDetailAction(if (performRefresh) "执行刷新操作" else "点击刷新按钮")
            .withMap(generateFlowCommonParams())
            .track(if (performRefresh) KEY_PERFORM_REFRESH else KEY_REFRESH)
    }

    /**
     * 点击看回放标记按钮
     */
    fun clickMark(){
        Tracker.obtainWithDetailAction("点击标记")
            .withMap(generateFlowCommonParams())
            .track(KEY_MARK)
    }

    /**
     * 截图点击
     * @param isOpenPermission 是否开启截图权限
     */
    fun clickSnapshot(isOpenPermission: Boolean) {
        // is_permission is 1 when the permission is on and 2 when it is off. The action value says
        // the same thing as text.
        Tracker.obtainWithDetailAction("截图")
                .withActionValue("权限:" + if (isOpenPermission) "开启" else "未开启")
                .withInt("is_permission", if (isOpenPermission) 1 else 2)
                .withMap(generateFlowCommonParams())
                .track(KEY_SNAPSHOT)
    }

    /** 点击弹幕 */
    fun clickDanMuKu(status: String) {
        // status is sent as barrage_status exactly as the caller passes it.
        Tracker.obtainWithDetailAction("点击弹幕")
                .withString("barrage_status", status)
                .withMap(generateFlowCommonParams())
                .track(KEY_BARRAGE_STATUS_CLICK)
    }


    /** 点击快捷弹幕 */
    fun clickQuickDanMuKu() {
        Tracker.obtainWithDetailAction("点击快捷弹幕")
                .withMap(generateFlowCommonParams())
                .track(KEY_BARRAGE_QUICK_CLICK)
    }


    /** 点击弹幕输入框 */
    fun clickDanMuKuInput() {
        Tracker.obtainWithDetailAction("点击弹幕输入框")
                .withMap(generateFlowCommonParams())
                .track(KEY_BARRAGE_INPUT_CLICK)
    }


    /**
     * 弹幕发送按钮
     * @param fromSystem 是否由系统发送
     * @param mNeedEmoji 是否为讨论区场景
     */
    fun clickDanMuKuSend(fromSystem: Boolean, mNeedEmoji: Boolean) {
        // mNeedEmoji picks word_scenes: true sends the TYPE_CHAT code and false sends
        // TYPE_BARRAGE. fromSystem picks send_type: true sends SEND_SYSTEM and false sends
        // SEND_UI.
        Tracker.obtainWithDetailAction("点击弹幕发送按钮")
                .withInt("word_scenes", if (mNeedEmoji) DiscussType.TYPE_CHAT.type else DiscussType.TYPE_BARRAGE.type)
                .withInt("send_type", if (fromSystem) SendType.SEND_SYSTEM.type else SendType.SEND_UI.type)
                .withMap(generateFlowCommonParams())
                .track(KEY_SEND_CLICK)
    }

    /**
     * 快捷回复点击
     */
    fun clickQuickReply(){
        Tracker.obtainWithDetailAction("点击热词")
            .withMap(generateFlowCommonParams())
            .track(KEY_QUICK_REPLY_CLICK)
    }

    /**
     * 快捷回复发送成功
     */
    fun quickReplySendSuccess(wordScenes: DiscussType, wordId: String){
        // wordScenes is sent as its integer type. The same wordId string is written to both
        // word_id and word_hot.
        Tracker.obtainWithDetailAction("热词发送成功")
            .withInt("word_scenes",wordScenes.type)
            .withString("word_id",wordId)
            .withString("word_hot",wordId)
            .withMap(generateFlowCommonParams())
            .track(KEY_QUICK_REPLY_SEND_CLICK)
    }

    /**
     * isFilter true records 只看老师 under KEY_CHAT_TEACHER_CLICK. false records 全部聊天 under
     * KEY_CHAT_ALL_CLICK.
     */
    fun clickShowTeacherMessage(isFilter: Boolean){
        Tracker.obtainWithDetailAction(if(isFilter) "只看老师" else "全部聊天")
            .withMap(generateFlowCommonParams())
            .track(if(isFilter) KEY_CHAT_TEACHER_CLICK else KEY_CHAT_ALL_CLICK)
    }

    /**
     * 讨论区输入框点击
     */
    fun clickChatInput(isForbidden: Boolean){
        // is_banned carries BannedType.BANNED_YES when isForbidden is true, and BANNED_NO when it
        // is false.
        Tracker.obtainWithDetailAction("点击讨论区输入框")
            .withInt("is_banned",if(isForbidden) BannedType.BANNED_YES.type else BannedType.BANNED_NO.type)
            .withMap(generateFlowCommonParams())
            .track(KEY_CHAT_INPUT_CLICK)
    }

    /**
     * 点击讨论区表情包按钮
     */
    fun clickChatEmoji(){
        Tracker.obtainWithDetailAction("点击讨论区表情包按钮")
            .withMap(generateFlowCommonParams())
            .track(KEY_EMOJI_CLICK)
    }

    /**
     * 点击讨论区表情发送
     */
    fun clickChatEmojiSend(emojiKey: String, isAuto: Boolean){
        // isAuto true marks the emoji as EMOTICONS_SYSTEM, and false marks it as EMOTICONS_SHOP.
        // emojiKey is sent as emoticons_id.
        Tracker.obtainWithDetailAction("点击讨论区表情发送按钮")
            .withString("emoticons_id", emojiKey)
            .withInt("emoticons_type", if(isAuto) EmoticonsType.EMOTICONS_SYSTEM.type else EmoticonsType.EMOTICONS_SHOP.type)
            .withMap(generateFlowCommonParams())
            .track(KEY_SEND_EMOJI_CLICK)
    }

    /**
     * 业务检查项：学员发送的信息监测 打点项
     */
    fun reportMessage(word: String, wordType: String, trigger: Boolean, isDelete: Boolean){
        // Builds its own map instead of starting from the common parameters. is_compliance is
        // COMPLIANCE_NO when trigger is true, and word_scenes is always the chat code in string
        // form.
        val hashMap = HashMap<String, String>()
        //是否合规
        hashMap["is_compliance"] = if (trigger) ComplianceType.COMPLIANCE_NO.type else ComplianceType.COMPLIANCE_YES.type
        //点击场景
        hashMap["word_scenes"] = DiscussType.TYPE_CHAT.type.toString()
        //消息类型
        hashMap["word_type"] = wordType
        //内容
        hashMap["word"] = word
        //是否撤回
        hashMap["is_delete"] = if (isDelete) "1" else "2"
        // delete_content is present only for withdrawn messages, and it repeats word. A kept
        // message has is_delete "2" and no delete_content.
        if (isDelete) {
            hashMap["delete_content"] = word
        }
        // The common parameters are added last. Any key they share with the fields above replaces
        // the value set here.
        hashMap.putAll(generateFlowCommonParams())
        //上报平台
        Tracker.obtainWithDetailAction("学员发送的内容")
            .withMap(hashMap)
            .track(KEY_SEND_CHECK)
    }

    /**
     * 业务检查项：上课暂停监测 打点项
     */
    fun reportLivePause(){
        // This event gets no action text and no common parameters. It holds only info_type and the
        // current epoch milliseconds as a string.
        val hashMap = HashMap<String, String>()
        hashMap["info_type"] = KEY_LIVE_PAUSE
        hashMap["time"] = Date().time.toString()
        // With no tracker registered, the event is dropped without any error. reportLiveResume
        // behaves the same way.
        if (TrackerManager.getTracker() != null){
            TrackerManager.getTracker().track(hashMap)
        }
    }

    /**
     * 业务检查项：上课恢复监测 打点项
     */
    fun reportLiveResume(){
        val hashMap = HashMap<String, String>()
        hashMap["info_type"] = KEY_LIVE_RESUME
        hashMap["time"] = Date().time.toString()
        if (TrackerManager.getTracker() != null){
            TrackerManager.getTracker().track(hashMap)
        }
    }

    /**
     * 连麦曝光时
     */
    fun reportLinkMicAppear(linkState: Int?){
        // A null linkState is sent as connect_type 0. The hand-raise, cancel and Int? link-success
        // methods below do the same.
        Tracker.obtainWithDetailAction("连麦曝光")
            .withMap(generateFlowCommonParams())
            .withInt("connect_type",(linkState ?: 0))
            .track(KEY_LINK_MIC_APPEAR)
    }

    fun reportHandWare(linkState: Int?){
        Tracker.obtainWithDetailAction("点击举手")
            .withInt("connect_type",(linkState ?: 0))
            .withMap(generateFlowCommonParams())
            .track(KEY_HAND_WARE)
    }

    fun reportCancelHandWare(linkState: Int?){
        Tracker.obtainWithDetailAction("点击取消举手")
            .withInt("connect_type",(linkState ?: 0))
            .withMap(generateFlowCommonParams())
            .track(KEY_CANCEL_HAND_WARE)
    }

    /**
     * The caller chooses coin_type here. reportCoinAppearOptionCard fixes it to
     * CoinType.OPTION_CARD, and both send KEY_COIN_APPEAR.
     */
    fun reportCoinAppearInLink(coinType: Int, coinNumber: Int) {
        Tracker.obtainWithDetailAction("获得学币激励曝光")
            .withInt("coin_type",coinType)
            .withInt("coin_number",coinNumber)
            .withMap(generateFlowCommonParams())
            .track(KEY_COIN_APPEAR)
    }

    fun reportCoinAppearOptionCard(coinNumber: Int) {
        Tracker.obtainWithDetailAction("获得学币激励曝光")
            .withInt("coin_type", CoinType.OPTION_CARD.type)
            .withInt("coin_number",coinNumber)
            .withMap(generateFlowCommonParams())
            .track(KEY_COIN_APPEAR)
    }

    /**
     * This overload takes Int? and the other reportLinkSuccess takes Map?, so a bare null argument
     * cannot choose between them. Callers need a typed value.
     */
    fun reportLinkSuccess(linkState: Int?){
        Tracker.obtainWithDetailAction("连麦成功")
            .withInt("connect_type",(linkState ?: 0))
            .withMap(generateFlowCommonParams())
            .track(KEY_LINK_SUCCESS_BUSINESS)
    }

    /**
     * 答题卡片出现打点
     */
    fun reportQuestionCardShow(bizQuestId: String, optionData: String){
        // show_time is formatted text from formatter. optionData only appears in the action text,
        // and bizQuestId is sent as biz_question_id.
        val hashMap = generateFlowCommonParams()
        hashMap["show_time"] = formatter.format(Date())
        Tracker.obtainWithDetailAction("选项卡-答题卡曝光，答题卡数据：$optionData")
                .withMap(hashMap)
                .withString("biz_question_id",bizQuestId)
                .track(KEY_QUESTION_CARD_SHOW)
    }

    /**
     * 选项卡 点击收起/展开按钮打点
     * @param cardType [CardType]
     * @param visible 打点的是 当前按钮的点击，所以此时选项卡可见之后的状态是 !visible
     */
    fun reportOptionsCardToggleVisibility(cardType: Int, visible: Boolean) {
        // card_click is "2" when visible is true and "1" when it is false. For example, tapping
        // collapse on a card that is showing passes visible true, so card_click is "2".
        val hashMap = generateFlowCommonParams()

        hashMap["card_type"] = cardType.toString()

        // 此处点击时，视图还未更新，所以要反一下
        hashMap["card_click"] = if (visible) "2" else "1"

        val action = "选项卡点击收起/展开按钮"
        Tracker.obtainWithDetailAction(action)
            .withMap(hashMap)
            .track(KEY_TOGGLE_OPTIONS_CARD_VISIBILITY)
    }

    /**
     * 选项卡 点击关闭选项卡打点
     * @param cardType [CardType]
     */
    fun reportOptionsCardCloseClick(cardType: Int) {
        // cardType is turned into its decimal string for card_type.
        val hashMap = generateFlowCommonParams()

        hashMap["card_type"] = "$cardType"

        Tracker.obtainWithDetailAction("关闭选项卡")
                .withMap(hashMap)
                .track(KEY_OPTIONS_CARD_CLOSED)
    }

    /**
     * 选项卡 加载完成时，打点
     */
    fun reportOptionsCardLoadDuration(cardType: Int, sheetNumber: String) {
        // The offset TimeStampManager holds under the select_card_loading_time name is stringified
        // into component_time.
        val timeMillisOffset = TimeStampManager.getInstance()
            .getTimeMillisOffset("select_card_loading_time")

        val hashMap = generateFlowCommonParams()

        hashMap["card_type"] = "$cardType"
        // sheetNumber is sent as currentDataId, and receive_type is always "app".
        hashMap["currentDataId"] = sheetNumber
        hashMap["component_time"] = "$timeMillisOffset"
        hashMap["receive_type"] = "app"

        val action = "选项卡加载完成"

        Tracker.obtainWithDetailAction(action)
                .withMap(hashMap)
                .track(KEY_OPTIONS_CARD_LOAD_DURATION)
    }

    /**
     * 题卡提交
     */
    fun reportQuestionCardSubmit(sheetNumber: String, answers: List<Int>) {
        // answers is written with List's toString, so listOf(1, 3) becomes "[1, 3]". sheetNumber
        // only appears in the action text.
        val hashMap = generateFlowCommonParams()
        hashMap["answers"] = "$answers"

        val action = "选项卡-答题卡 $sheetNumber 提交答案：$answers"
        Tracker.obtainWithDetailAction(action)
                .withMap(hashMap)
                .track(KEY_SUBMIT_QUESTION_CARD)
    }

    fun reportQuestionCardSubmitSuccess(sheetNumber: String) {
        // sheetNumber is sent as biz_question_id and also appears in the action text.
        val hashMap = generateFlowCommonParams()

        val action = "选项卡-答题卡 $sheetNumber 提交成功"
        Tracker.obtainWithDetailAction(action)
                .withMap(hashMap)
                .withString("biz_question_id", sheetNumber)
                .track(KEY_SUBMIT_QUESTION_SUCCESS)
    }

    /**
     * sheetNumber is sent only as biz_question_id. The action text is fixed.
     */
    fun reportQuestionAnswerCorrect(sheetNumber: String) {
        val hashMap = generateFlowCommonParams()

        val action = "选项卡-答题卡回答正确"
        Tracker.obtainWithDetailAction(action)
            .withMap(hashMap)
            .withString("biz_question_id", sheetNumber)
            .track(KEY_SUBMIT_CORRECT_ANSWER)
    }

    /**
     * 互动卡片出现打点
     */
    fun reportInteractShow(sheetNumber: String, optionData: String){
        val hashMap = generateFlowCommonParams()
        // show_time here is raw epoch milliseconds as a string. reportQuestionCardShow uses
        // formatted date text for the same field.
        hashMap["show_time"] = "${System.currentTimeMillis()}"

        Tracker.obtainWithDetailAction("选项卡-互动卡曝光，互动卡数据：$optionData")
                .withMap(hashMap)
                .withString("biz_question_id",sheetNumber)
                .track(KEY_INTERACT_CARD_SHOW)
    }

    /**
     *点击互动卡的是/否打点
     */
    fun reportInteractYesNo() {
        // Only the common parameters travel with this event. reportInteractKnowNot works the same
        // way.
        val hashMap = generateFlowCommonParams()

        val action = "互动卡点击是/否"
        Tracker.obtainWithDetailAction(action)
                .withMap(hashMap)
                .track(KEY_CLICK_YES_NO)
    }

    /**
     *点击互动卡的知道/不知道打点
     */
    fun reportInteractKnowNot() {
        val hashMap = generateFlowCommonParams()

        val action = "互动卡点击知道/不知道"
        Tracker.obtainWithDetailAction(action)
                .withMap(hashMap)
                .track(KEY_CLICK_KNOW_OR_NOT)
    }

    /** 互动卡提交成功 */
    fun reportInteractSubmitSuccess(sheetNumber: String) {
        // sheetNumber only appears in the action text. No separate field carries it.
        val hashMap = generateFlowCommonParams()

        val action = "互动卡 $sheetNumber 提交成功"
        Tracker.obtainWithDetailAction(action)
                .withMap(hashMap)
                .track(KEY_SUBMIT_INTERACT_SUCCESS)
    }

    /** 打点：业务检查项目，点击讨论区开关*/
    fun reportChatIconClick(iconOn: Boolean) {
        // control_type is CHAT_ON when iconOn is true and CHAT_OFF when it is false.
        val hashMap = generateFlowCommonParams()

        Tracker.obtainWithDetailAction("点击“讨论区”开关")
            .withMap(hashMap)
            .withInt("control_type",if (iconOn) ChatIconType.CHAT_ON.type else ChatIconType.CHAT_OFF.type)
            .track(KEY_CHAT_ICON_STATE)

    }

    /** 重播*/
    fun clickRePlay() {
        // Sends the public KEY_PLAYBACK_REPLAY key with only the common parameters.
        Tracker.obtainWithDetailAction("重新播放")
            .withMap(generateFlowCommonParams())
            .track(KEY_PLAYBACK_REPLAY)
    }

    /** 连麦断开, 附加参数*/
    fun reportLinkBreak(map: Map<String,String> ?) {
        // A null map sends just the common parameters. Otherwise the caller's entries are added
        // after them and replace any common key with the same name.
        val hashMap = generateFlowCommonParams()
        map?.let {
            hashMap.putAll(it)
        }

        Tracker.obtainWithDetailAction("连麦断开")
            .withMap(hashMap)
            .track(KEY_LINK_BREAK)

    }

    /** 连麦成功 */
    fun reportLinkSuccess(map: Map<String, String>?) {
        // This uses the same merge rule as reportLinkBreak, with the caller's entries added last,
        // but sends KEY_LINK_SUCCESS.
        val hashMap = generateFlowCommonParams()
        map?.let {
            hashMap.putAll(it)
        }

        Tracker.obtainWithDetailAction("连麦成功")
            .withMap(hashMap)
            .track(KEY_LINK_SUCCESS)
    }

    /** 要麦*/
    fun reportLinkApply(map: Map<String, String>?) {
        // This also merges the caller's map last. It sends KEY_LINK_REQUEST_APPLY.
        val hashMap = generateFlowCommonParams()
        map?.let {
            hashMap.putAll(it)
        }

        Tracker.obtainWithDetailAction("要麦")
            .withMap(hashMap)
            .track(KEY_LINK_REQUEST_APPLY)
    }
}
