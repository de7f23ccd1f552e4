/*
 * Contract between the room's top bar and its presenter. The view shows the title, summary, course
 * type, share button, resolution and new announcements. The presenter forwards exit, menu and
 * chat-toggle requests and reports whether the room uses a tiny group.
 */
package com.baijiahulian.live.ui.topbar;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

public interface TopBarContract {

    interface View extends BaseView<Presenter> {
        void getResolutionType(LPConstants.LPResolutionType type);

        void setTitle(String title, int mMaxEms);

        void setSummary(String summary);

        void setCourseType(String courseType);

        void showHideShare(boolean bShowShare);

        void notifyNewAffice(IAnnouncementModel model);
    }

    interface Presenter extends BasePresenter {
        void navigateToExit();

        void navigateToMenu();

        void chatOpenOrCloseOption(boolean isOpen);

        boolean isUseTinyGroup();

        void getResolutionType();
    }
}
