package com.zenberix.livecore.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds whisper state: teachers (newly added at the front, history pages at the back), messages in
 * time order (history prepended, new ones appended) and the paging cursors for both.
 */
public class LPWhisperModel {

    public List<LPWhisperTeacherModel> whisperTeacherList;
    public List<LPWhisperMessageModel> whisperMessageList;

    // 加载老师 分页参数：最后一位老师最新消息的 ID
    private String teacherStartWspid;
    // 加载消息 分页参数：消息列表第一项的 ID
    private String messageStartWspid;

    /**
     * Only addHistoricalTeacher adds to this total and resetTotalUnread overwrites it;
     * addNewTeacher and message updates leave it unchanged.
     */
    private int totalUnreadCount;

    /**
     * Page sizes for loading teachers and messages; only the teacher size can be changed.
     */
    private int teacherLimit = 20;//每次默认20条
    private int messageLimit = 10;


    public int getTeacherLimit(){
        return teacherLimit;
    }

    public int getMessageLimit(){
        return messageLimit;
    }

    public void setTeacherLimit(int teacherLimit){
        this.teacherLimit = teacherLimit;
    }


    public LPWhisperModel() {
        this.whisperTeacherList = new ArrayList<>();
        this.whisperMessageList = new ArrayList<>();
        this.totalUnreadCount = 0;
    }

    public List<LPWhisperTeacherModel> getWhisperTeacherList() {
        return whisperTeacherList;
    }

    public String getTeacherStartWspid() {
        return teacherStartWspid;
    }

    public String getMessageStartWspid() {
        return messageStartWspid;
    }

    public List<LPWhisperMessageModel> getWhisperMessageList() {
        return whisperMessageList;
    }

    public int getTotalUnreadCount() {
        return totalUnreadCount;
    }

    /**
     * 添加一个新的私聊老师信息模型
     *
     * @param whisperTeacherModel 私聊老师信息模型
     */
    public void addNewTeacher(LPWhisperTeacherModel whisperTeacherModel) {
        // Goes to the front, so the last entry stays the oldest loaded teacher that the paging
        // cursor is taken from.
        whisperTeacherList.add(0, whisperTeacherModel);
    }

    /**
     * 添加独立私聊老师信息历史数据
     */
    public void addHistoricalTeacher(LPWhisperTeacherListModel lpWhisperTeacherListModel) {

        int teacherListSize = lpWhisperTeacherListModel.getTeacherList().size();
        // On an empty page, or a last teacher without a latest message, teacherStartWspid keeps
        // its previous value.
        if (teacherListSize > 0) {
            // 最后一位老师的最新消息 ID，用作分页加载老师的 startID
            int lastWhisperTeacherModelIndex = teacherListSize - 1;
            if (lpWhisperTeacherListModel.getTeacherList().get(lastWhisperTeacherModelIndex).getLastedMessage() != null ) {
                teacherStartWspid = lpWhisperTeacherListModel.getTeacherList().get(lastWhisperTeacherModelIndex).getLastedMessage().getLastedMessageID();
            }
        }

        List<LPWhisperTeacherModel> whisperTeacherModelList = lpWhisperTeacherListModel.getTeacherList();

        // Sums the unread counts of the whole page, so adding the same page twice counts it twice.
        for (int index = 0; index < lpWhisperTeacherListModel.getTeacherList().size(); index++) {
            LPWhisperTeacherModel lpWhisperTeacherModel = lpWhisperTeacherListModel.getTeacherList().get(index);
            totalUnreadCount += lpWhisperTeacherModel.getUnreadCount();
        }
        whisperTeacherList.addAll(whisperTeacherModelList);
    }

    /**
     * 设置未读消息数
     */
    public void resetTotalUnread(int unread) {
        this.totalUnreadCount = unread;
    }

    /**
     * 释放消息列表
     */
    public void releaseMessageList() {
        // Replaces the list instead of clearing it, so a list already obtained from
        // getWhisperMessageList keeps its items.
        this.whisperMessageList = new ArrayList<>();
    }

    /**
     * 添加新的私聊消息到私聊消息模型列表
     *
     * @param whisperMessageModel 私聊信息模型
     */
    public void addNewMessage(LPWhisperMessageModel whisperMessageModel) {
        // 将新的消息插入到消息模型列表最后
        whisperMessageList.add(whisperMessageList.size(), whisperMessageModel);
    }

    /**
     * 将历史消息添加到消息列表
     *
     * @param lpWhisperMessageModelList 消息列表数据
     */
    public void addHistoricalMessage(LPWhisperMessageModelList lpWhisperMessageModelList) {

        // The page must hold at least one message, because its first item becomes the cursor
        // below.
        List<LPWhisperMessageModel> whisperMessageModels = lpWhisperMessageModelList.getLpWhisperMessageLists();
        //插入到最前面
        this.whisperMessageList.addAll(0, whisperMessageModels);
        // 记录当前消息列表的第一个索引，用来分页时候生成 startID
        messageStartWspid = String.valueOf(whisperMessageModels.get(0).getMessageId());
    }

    /**
     * 创建老师个人消息默认数据
     */
    public void addDefaultMessage(LPWhisperMessageModel whisperMessageModel) {
        // Appends at the end, like addNewMessage.
        whisperMessageList.add(whisperMessageModel);
    }
}
