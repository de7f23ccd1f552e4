/*
 * Keeps the client's online roster in two stores: a flat `userList` cache, and an `LPUserHandler`
 * that sorts users into lists and pushes updates into the shared `psOnlineUserList` subject. The
 * constructor wires several streams into both stores: paged user-more replies, assistants who come
 * on stage, batched user-in and user-out events, server cache-clear notices and media publishes.
 * It then requests the first page. `getObservableOfOnlineUser` copies the handler's student and
 * assistant lists into arrays as a side effect, and `getUserCount` and `getUser` index those
 * arrays, so they reflect the last throttled emission. `destroy` releases the handler, the cache,
 * the subject and the stream subscriptions.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class LPOnlineUsersViewModel extends LPBaseViewModel implements OnlineUserVM {
    /**
     * Flat cache scanned by `getUserByUserNumber` and `getUserByUserId`; copy-on-write so
     * subscribers on io and main threads can add and remove while a lookup iterates it.
     */
    private List<LPUserModel> userList = new CopyOnWriteArrayList<>();
    /**
     * Replaced only inside `getObservableOfOnlineUser`'s `doOnNext`; until the first throttled
     * emission both arrays are empty, so `getUserCount` counts at most teacher and self.
     */
    private LPUserModel[] studentArray = new LPUserModel[0];
    private LPUserModel[] assistantArray = new LPUserModel[0];

    /**
     * The handler emits roster updates here; this class also pushes empty lists for an empty page
     * or the load timer.
     */
    private PublishSubject<List<IUserModel>> psOnlineUserList = PublishSubject.create();
    private LPUserHandler mUserHandler;
    /**
     * Page size sent with each `requestUserMore` call.
     */
    private static int SIZE_PER_PAGE = 30;

    private Disposable userMoreSubscription;
    private Disposable userMoreFakeSubscription;
    private Disposable userInAndOutSubscription;

    private Disposable mockClearCacheSubscription;
    private Disposable userHandlerSubscription;
    private Disposable mediaPublishSubscription;

    public LPOnlineUsersViewModel(LPSDKContext context, LPGlobalViewModel lpGlobalViewModel, SpeakQueueVM speakQueueViewModel) {
        super(context);

        // 在SDK内部维护一份用户列表缓存
        mUserHandler = new LPUserHandler(context.getCurrentUser(), context.getTeacherUser(), psOnlineUserList);
        // 把老师和自己加入到缓存
        userList.add(context.getCurrentUser());
        // The teacher can still be null at this point; the lookups below skip null entries.
        userList.add(context.getTeacherUser());


        // 获得用户列表
        userMoreSubscription = getLPSDKContext().getRoomServer().getObservableOfUserMore()
                .subscribeOn(Schedulers.io())
                .flatMap((Function<LPResRoomUserMoreModel, ObservableSource<LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel>>)
                        userMoreModelRes -> {
                            // An empty page still emits an empty list so online-user subscribers
                            // get an update.
                            if (userMoreModelRes.userList.size() == 0) {
                                psOnlineUserList.onNext(new ArrayList<>());
                            }
                            return Observable.fromIterable(userMoreModelRes.userList);
                        })
                .filter(userMore -> {
                    // Self is dropped because it is already cached above and `getUser` places it
                    // separately; only users whose status is Online pass.
                    boolean isCurrentUser = getLPSDKContext().getCurrentUser().getUserId().equals(userMore.getUserId());
                    return userMore.status == LPConstants.LPUserState.Online && !isCurrentUser;
                })
                .doOnNext(userModel -> {
                    // Missing type and end type default to Visitor and PC_HTML before the user
                    // reaches the handler.
                    if (userModel.type == null) {
                        userModel.type = LPConstants.LPUserType.Visitor;
                    }
                    if (userModel.endType == null) {
                        userModel.endType = LPConstants.LPEndType.PC_HTML;
                    }
                })
                .subscribe(moreUserModel -> {
                    // Each user goes to both stores; a user already in `userList` is appended
                    // again.
                    mUserHandler.sendMsgUserIn(moreUserModel);
                    userList.add(moreUserModel);
                }, Throwable::printStackTrace);

        // 把上台的助教加入到缓存
        if (speakQueueViewModel != null) {
            // Active-speaker lists are flattened to single media models and only assistants are
            // kept, since teacher and self are already cached.
            userHandlerSubscription = speakQueueViewModel.getObservableOfActiveUsers()
                    .flatMap((Function<List<IMediaModel>, ObservableSource<IMediaModel>>)
                            lpMediaModels -> Observable.fromIterable(lpMediaModels))
                    .map(lpMediaModel -> lpMediaModel.getUser())
                    .filter(new Predicate<IUserModel>() {
                        @Override
                        public boolean test(IUserModel lpUserModel) throws Exception {
                            return lpUserModel.getType() == LPConstants.LPUserType.Assistant;
                        }
                    })
                    .subscribe(new Consumer<IUserModel>() {
                        @Override
                        public void accept(IUserModel lpMediaModel) {
                            // The cast requires the media model's user to be an `LPUserModel`.
                            mUserHandler.sendMsgUserIn((LPUserModel) lpMediaModel);
                            userList.add((LPUserModel) lpMediaModel);
                        }
                    });
        }

        // 用户的进出
        userInAndOutSubscription = Observable.merge(
                lpGlobalViewModel.getPublishSubjectUserIn(),
                lpGlobalViewModel.getPublishSubjectUserOut())
                .buffer(1000, TimeUnit.MILLISECONDS)
                .filter(roomModels -> roomModels != null && roomModels.size() > 0)
                .subscribeWith(new LPErrorPrintSubscriber<List<LPResRoomModel>>() {
                    @Override
                    public void call(List<LPResRoomModel> roomModels) {
                        Collections.sort(roomModels);
                        for (LPResRoomModel lpResRoomModel : roomModels) {
                            if (lpResRoomModel instanceof LPResRoomUserInModel) {
                                LPResRoomUserInModel userInModel = (LPResRoomUserInModel) lpResRoomModel;
                                // A joining teacher replaces the context's teacher, starts the
                                // media view model's caton report and updates the handler before
                                // being added like any other user.
                                if (userInModel.getUser().getType() == LPConstants.LPUserType.Teacher) {
                                    getLPSDKContext().setTeacherUser((LPUserModel) userInModel.getUser());
                                    getLPSDKContext().getMediaVM().startCatonReport();
                                    mUserHandler.setTeacherUser((LPUserModel) userInModel.getUser());
                                }
                                mUserHandler.sendMsgUserIn(userInModel.user);
                                userList.add((LPUserModel) userInModel.user);
                            } else {
                                // An out event carries only the user id, so a bare model holding
                                // that id is built for the handler and for removal from the cache.
                                LPUserModel user = new LPUserModel();
                                user.userId = lpResRoomModel.userId;
                                // When the leaving user is the current teacher, the media view
                                // model is told through `onNewBlockEvent` and the context's
                                // teacher is cleared; the null check covers rooms with no teacher
                                // set.
                                if (getLPSDKContext().getTeacherUser() != null && user.userId.equals(getLPSDKContext().getTeacherUser().getUserId())) {
                                    getLPSDKContext().getMediaVM().onNewBlockEvent();
                                    getLPSDKContext().setTeacherUser(null);
                                }
                                mUserHandler.sendMsgUserOut(user);
                                userList.remove(user);
                            }
                        }
                    }
                });


        // 服务端通知客户端需要清除缓存
        mockClearCacheSubscription = lpGlobalViewModel.getPublishSubjectMockClearCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPMockClearCacheModel>() {
                    @Override
                    public void call(LPMockClearCacheModel updateTotalModel) {
                        mUserHandler.sendMsgClearCache();
                        userList.clear();
                    }
                });

        if (speakQueueViewModel != null) {
            // Every media publisher is appended to the cache so id and number lookups can find
            // them.
            mediaPublishSubscription = speakQueueViewModel.getObservableOfMediaPublish().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
                @Override
                public void call(IMediaModel mediaModel) {
                    userList.add((LPUserModel) mediaModel.getUser());
                }
            });
        }

        // Requests the first page, which arrives through the user-more stream above.
        loadMoreUser();
    }

    @Override
    public void destroy() {
        // The subject is completed after the handler and cache are cleared, which ends every
        // `getObservableOfOnlineUser` stream.
        mUserHandler.destroy();
        userList.clear();
        psOnlineUserList.onComplete();

        LPRxUtils.unSubscribe(userMoreSubscription);
        LPRxUtils.unSubscribe(userInAndOutSubscription);
        LPRxUtils.unSubscribe(mockClearCacheSubscription);
        LPRxUtils.unSubscribe(userHandlerSubscription);
        LPRxUtils.unSubscribe(mediaPublishSubscription);
    }

    @Override
    public void loadMoreUser() {
        // Study and mentoring templates are flagged to the server along with the page size.
        boolean isStudyOrMentoring = LiveSDK.templateType == LPConstants.ClassTemplateType.STUDY || LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING;
        getLPSDKContext().getRoomServer().requestUserMore(SIZE_PER_PAGE, isStudyOrMentoring);
        // Two seconds after the request an empty list is emitted whether or not a reply came, so
        // the throttled stream fires and the snapshots refresh.
        userMoreFakeSubscription = Observable.timer(2, TimeUnit.SECONDS).subscribeWith(new LPErrorPrintSubscriber<Long>() {
            @Override
            public void call(Long aLong) {
                psOnlineUserList.onNext(new ArrayList<>());
            }
        });
    }

    @Override
    public Flowable<List<IUserModel>> getObservableOfOnlineUser() {
        // Each subscriber gets its own chain: buffering keeps every update, `throttleLast` passes
        // the latest list per 1.5 s window, and `doOnNext` ignores that list and copies the
        // handler's current lists into fresh arrays that replace the fields.
        return psOnlineUserList.toFlowable(BackpressureStrategy.BUFFER)
                .throttleLast(1500, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<List<IUserModel>>() {
                    @Override
                    public void accept(List<IUserModel> lpUserModels) {
                        LPUserModel[] st = new LPUserModel[mUserHandler.getStudentList().size()];
                        System.arraycopy(mUserHandler.getStudentList().toArray(), 0, st, 0, mUserHandler.getStudentList().size());
                        studentArray = st;
                        LPUserModel[] ast = new LPUserModel[mUserHandler.getAssistantList().size()];
                        System.arraycopy(mUserHandler.getAssistantList().toArray(), 0, ast, 0, mUserHandler.getAssistantList().size());
                        assistantArray = ast;
                    }
                });
    }

    @Override
    public int getUserCount() {
        int allUserCount = 0;
        // The teacher counts only when present and self is not the teacher, because a teacher self
        // is counted by the next line. Example: teacher present, self an online student, 2
        // assistants, 5 students gives 1+1+2+5 = 9.
        allUserCount += getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher ? 1 : 0;
        allUserCount += getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online ? 1 : 0;
        allUserCount += studentArray.length;
        allUserCount += assistantArray.length;
        return allUserCount;
    }

    @Override
    public int getStudyingCount() {
        // Students see the accumulated room count; teachers and assistants see the current online
        // count.
        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant) {
            return getLPSDKContext().getRoomLoginModel().accumulativeUserCount; //累计在线人数
        } else {
            return getLPSDKContext().getRoomLoginModel().userCount; //在线人数
        }
    }

    @Override
    public IUserModel getUser(int position) {
        // Positions run teacher, assistants, self, students. With the example of 9, index 5
        // becomes 4 after the teacher and 2 after the assistants, then `studentArray[1]` because
        // self takes index 0 of that tail.
        if (position >= getUserCount()) {
            return null;
        }
        int assist = assistantArray.length;
        boolean isTeacherOnline = getLPSDKContext().getTeacherUser() != null;
        boolean isCurrentUserOnline = getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online;
        // This layout applies only when another user is the teacher; otherwise the `else` branch
        // starts at the assistants.
        if (isTeacherOnline && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            if (position == 0) {
                return getLPSDKContext().getTeacherUser();
            }
            position -= 1;
            if (position < assist) {
                return assistantArray[position];
            }
            position -= assist;
            if (position == 0 && isCurrentUserOnline) {
                return getLPSDKContext().getCurrentUser();
            }
            if (position == 0 && isCurrentUserOnline) {
                return studentArray[0];
            }
            if (isCurrentUserOnline) {
                return studentArray[position - 1];
            }
            // With self offline, students start directly after the assistants.
            return studentArray[position];
        } else {
            // No separate teacher slot: either none is set or self is the teacher, and self then
            // sits after the assistants.
            if (position < assist) {
                return assistantArray[position];
            }
            position -= assist;
            if (position == 0 && isCurrentUserOnline) {
                return getLPSDKContext().getCurrentUser();
            }
            if (position == 0 && !isCurrentUserOnline) {
                return studentArray[0];
            }
            if (isCurrentUserOnline) {
                return studentArray[position - 1];
            }
            return studentArray[position];

        }
    }

    @Override
    public IUserModel getUserById(String id) {
        // While no teacher is set, only the assistant and student lists are searched.
        // 教师
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(id)) {
            return getLPSDKContext().getTeacherUser();
        }
        // 助教
        for (LPUserModel userModel : mUserHandler.getAssistantList()) {
            if (userModel.getUserId().equals(id)) {
                return userModel;
            }
        }
        // 学生
        for (LPUserModel userModel : mUserHandler.getStudentList()) {
            if (userModel.getUserId().equals(id)) {
                return userModel;
            }
        }

        return null;
    }

    @Override
    public IUserModel getUserByUserNumber(String userNumber) {
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getNumber().equals(userNumber)) {
            return getLPSDKContext().getTeacherUser();
        }
        // Unlike `getUserById`, this scans the flat cache, which also holds self, on-stage
        // assistants and media publishers.
        for (LPUserModel userModel : userList) {
            if (userModel == null) {
                continue;
            }
            if (userModel.getNumber().equals(userNumber)) {
                return userModel;
            }
        }
        return null;
    }

    @Override
    public IUserModel getUserByUserId(String userId) {
        // Same order as the number lookup: the context's teacher first, then the flat cache,
        // skipping null entries.
        if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(userId)) {
            return getLPSDKContext().getTeacherUser();
        } else {
            for (LPUserModel userModel : userList) {
                if (userModel == null) {
                    continue;
                }
                if (userModel.getUserId().equals(userId)) {
                    return userModel;
                }
            }
        }

        return null;
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        // The identity map only widens the element type to `IUserInModel`.
        return getLPSDKContext().getGlobalVM().getPublishSubjectUserIn().map(userModel -> userModel);
    }


    @Override
    public Observable<String> getObservableOfUserOut() {
        // Out events are reduced to the leaving user's id.
        return getLPSDKContext().getGlobalVM().getPublishSubjectUserOut().map(userModel -> userModel.userId);
    }

    @Override
    public Flowable<LPResRoomUserCountModel> getObservableOfUserCountChange() {
        // Passed straight through from the room server with no local filtering.
        return getLPSDKContext().getRoomServer().getObservableOfUserCountChange();
    }

}
