/*
 * Keeps the room's online-user list. Callers queue user-in, user-out and clear messages, and one
 * background thread, started by the constructor, takes them in order. That thread updates the
 * student and assistant sets and publishes a freshly built list to the subject after every
 * message. Only the worker writes the sets, but the getters let any thread read them. The
 * published order is teacher, assistants, current user, students; the teacher and current user are
 * left out when the current user is a teacher.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IUserModel;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 对用户信息进行广播 用户进入退出经队列在后台线程中处理
 */
class LPUserHandler {

    private InnerThread mInnerThread;
    /**
     * Created with the default Integer.MAX_VALUE capacity, so offer does not block the caller, and
     * messages are applied in the order they were sent.
     */
    private LinkedBlockingDeque<Message> mMessagesQueue = new LinkedBlockingDeque<>();
    private PublishSubject<List<IUserModel>> mOnlineUserList;
    /**
     * Hash sets, so a user announced twice is held once, by LPUserModel equality.
     */
    private Set<LPUserModel> studentList = Collections.synchronizedSet(new HashSet<LPUserModel>());
    private Set<LPUserModel> assistantList = Collections.synchronizedSet(new HashSet<LPUserModel>());
    private LPUserModel currentUser;
    private LPUserModel teacherUser;

    /**
     * currentUser must be non-null, because the worker reads its type and user id on every
     * message.
     */
    public LPUserHandler(LPUserModel currentUser, LPUserModel teacherUser,
                         PublishSubject<List<IUserModel>> onlineUserList) {
        mOnlineUserList = onlineUserList;
        this.currentUser = currentUser;
        this.teacherUser = teacherUser;
        start();
    }

    /**
     * 宣布某人进入
     */
    public void sendMsgUserIn(LPUserModel userModel) {
        // Only enqueues. The set changes later on the worker thread, so getStudentList read right
        // after this call may not show this user yet.
        Message message = new Message();
        message.what = InnerThread.WHAT_USER_IN;
        message.userModel = userModel;
        mMessagesQueue.offer(message);
    }

    /**
     * 宣布某人退出
     */
    public void sendMsgUserOut(LPUserModel userModel) {
        Message message = new Message();
        message.what = InnerThread.WHAT_USER_OUT;
        message.userModel = userModel;
        mMessagesQueue.offer(message);
    }

    /**
     * 清空学生和助教列表
     */
    public void sendMsgClearCache() {
        Message message = new Message();
        message.what = InnerThread.WHAT_USER_CLEAR;
        mMessagesQueue.offer(message);
    }

    /**
     * Returns the field itself, so it reflects worker updates as they happen.
     */
    public Set<LPUserModel> getStudentList() {
        return studentList;
    }

    public Set<LPUserModel> getAssistantList() {
        return assistantList;
    }

    private void start() {
        // Interrupts an earlier worker that has already started. When called from the constructor
        // the field is still null, so a new thread is simply created.
        if (mInnerThread != null && mInnerThread.getState() != Thread.State.NEW) {
            mInnerThread.interrupt();
        }
        mInnerThread = new InnerThread();
        mInnerThread.start();
    }

    public void destroy() {
        if (mInnerThread != null) {
            // An interrupt while the worker is blocked in take() throws InterruptedException and
            // ends its loop. Messages still queued are never processed, and no list is published
            // for the cleared sets.
            mInnerThread.interrupt();
        }
        studentList.clear();
        assistantList.clear();
    }

    public void setTeacherUser(LPUserModel teacherUser) {
        // Takes effect in the next published list; nothing is published here.
        this.teacherUser = teacherUser;
    }

    private synchronized void notifyListChange() {
        List<IUserModel> userList = new ArrayList<>();
        if (teacherUser != null && currentUser.type != LPConstants.LPUserType.Teacher) {
            userList.add(teacherUser);
        }
        userList.addAll(assistantList);
        if (currentUser.type != LPConstants.LPUserType.Teacher) {
            userList.add(currentUser);
        }
        // The current user is already added above, so removing them from the set keeps them from
        // appearing twice, and the removal persists in studentList. Example: current student C,
        // teacher T, assistant A and students {C, S1} give [T, A, C, S1].
        studentList.remove(currentUser);
        userList.addAll(studentList);

        mOnlineUserList.onNext(userList);
    }

    private class InnerThread extends Thread {
        static final int WHAT_USER_IN = 0;
        static final int WHAT_USER_OUT= 1;
        static final int WHAT_USER_CLEAR = 2;

        @Override
        public void run() {
            while(!isInterrupted()) {
                try {
                    Message message = mMessagesQueue.take();
                    if (message != null) {
                        switch (message.what) {
                            case WHAT_USER_OUT:
                                studentList.remove(message.userModel);
                                assistantList.remove(message.userModel);
                                break;
                            case WHAT_USER_IN:
                                if (message.userModel.getType() == LPConstants.LPUserType.Student
                                        || message.userModel.getType() == LPConstants.LPUserType.Visitor) {
                                    studentList.add(message.userModel);
                                } else if (message.userModel.getType() == LPConstants.LPUserType.Assistant) {
                                    // An assistant with the current user's id is skipped because
                                    // notifyListChange adds the current user separately. Teachers
                                    // and any other types are not stored in either set.
                                    if (!currentUser.getUserId().equals(message.userModel.getUserId())) {
                                        assistantList.add(message.userModel);
                                    }
                                }
                                break;
                            case WHAT_USER_CLEAR:
                                studentList.clear();
                                assistantList.clear();
                                break;
                        }
                        // Publishes after every message, even when nothing changed, such as a
                        // user-out for someone not listed.
                        notifyListChange();
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    private static final class Message {
        int what;
        LPUserModel userModel;
    }
}
