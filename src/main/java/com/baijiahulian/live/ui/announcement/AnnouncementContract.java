/*
 * Declares how the announcement dialog and its presenter talk: the presenter picks the teacher or
 * student layout and pushes the saved text and link to the view, and the view hands edited input
 * back for checking and saving.
 */
package com.baijiahulian.live.ui.announcement;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * Class announcement dialog: students read it, teachers edit it.
 */
public interface AnnouncementContract {

    interface View extends BaseView<Presenter> {
        void showTeacherView();

        void showStudentView();

        void showAnnouncementText(String text);

        void showAnnouncementUrl(String url);

        /** 0 saved, 1 not savable, 2 savable. */
        void showCheckStatus(int status);

        void showAnnouncementContentAndUrl(String content, String urlStr);
    }

    interface Presenter extends BasePresenter {
        void checkInput(String content, String url);

        void saveAnnouncement(String content, String url);

        String getCurrentRoomId();

        void clickReport(String eventId, String noticeType);

        void dismissAnnouncementNotice();
    }
}
