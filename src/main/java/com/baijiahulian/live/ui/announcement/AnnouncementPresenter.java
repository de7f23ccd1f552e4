/*
 * Drives the announcement dialog. subscribe picks the teacher or student layout, listens to the
 * room's announcement stream on the main thread, then asks the room for the current announcement.
 * Each version that arrives is stored as the saved content and link and pushed to the view.
 * checkInput compares later edits against that saved pair to set the save state. saveAnnouncement
 * only re-requests the announcement, so the stream sends back whatever the room holds. After
 * destroy drops the view and router, every method returns early or does nothing.
 */
package com.baijiahulian.live.ui.announcement;

import android.text.TextUtils;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Requests the class announcement when the dialog opens and shows each version the room sends.
 */
public class AnnouncementPresenter implements AnnouncementContract.Presenter {

    private AnnouncementContract.View view;
    private LiveRoomRouterListener routerListener;
    private Disposable disposableOfAnnouncement;
    private String savedContent = "";
    private String savedUrl = "";

    public AnnouncementPresenter(AnnouncementContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        routerListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void subscribe() {
        // Without a router and room there is nothing to show, so subscribe must come after
        // setRouter; the view stays blank until then.
        if (routerListener == null || routerListener.getLiveRoom() == null || view == null) {
            return;
        }
        if (routerListener.isTeacherOrAssistant()) {
            view.showTeacherView();
        } else {
            view.showStudentView();
        }
        // The listener is attached before the request below, so the reply to that request reaches
        // showAnnouncement.
        disposableOfAnnouncement = routerListener.getLiveRoom().getObservableOfAnnouncementChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAnnouncement, Throwable::printStackTrace);
        routerListener.getLiveRoom().requestAnnouncement();
    }

    private void showAnnouncement(IAnnouncementModel model) {
        if (view == null) {
            return;
        }
        // Null fields become empty strings, which keeps checkInput's comparison and empty test in
        // line with what the view shows.
        savedContent = model.getContent() == null ? "" : model.getContent();
        savedUrl = model.getLink() == null ? "" : model.getLink();
        view.showAnnouncementText(savedContent);
        view.showAnnouncementUrl(savedUrl);
        view.showAnnouncementContentAndUrl(savedContent, savedUrl);
        view.showCheckStatus(0);
    }

    @Override
    public void checkInput(String content, String url) {
        if (view == null) {
            return;
        }
        // Example: with saved "Hi" and "", input "Hi","" gives 0, input "","" gives 1, and input
        // "Hi!","" gives 2. The saved-pair test runs first, so empty input that matches an empty
        // saved announcement gives 0, not 1.
        if (TextUtils.equals(content, savedContent) && TextUtils.equals(url, savedUrl)) {
            view.showCheckStatus(0);
        } else if (TextUtils.isEmpty(content) && TextUtils.isEmpty(url)) {
            view.showCheckStatus(1);
        } else {
            view.showCheckStatus(2);
        }
    }

    /**
     * Students only read the announcement; the room offers no way to change it from here, so the
     * dialog just asks for the current one again.
     */
    @Override
    public void saveAnnouncement(String content, String url) {
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().requestAnnouncement();
        }
    }

    @Override
    public String getCurrentRoomId() {
        if (routerListener == null || routerListener.getLiveRoom() == null) {
            return "";
        }
        return String.valueOf(routerListener.getLiveRoom().getRoomInfoData().getCurRoomId());
    }

    @Override
    public void clickReport(String eventId, String noticeType) {
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().getHubbleManager().onAnnouncementClickReport(eventId, noticeType);
        }
    }

    @Override
    public void dismissAnnouncementNotice() {
        if (routerListener != null) {
            routerListener.dismissAnnouncementNotice();
        }
    }

    @Override
    public void unSubscribe() {
        // Stops updates but keeps the view and router, so subscribe can be called again.
        RxUtils.unSubscribe(disposableOfAnnouncement);
    }

    @Override
    public void destroy() {
        view = null;
        routerListener = null;
    }
}
