/*
 * Defines the contract between the center-right menu view and its presenter. The presenter answers
 * recording, class-start, room and client-type queries, and it carries out marking, repeat-mark
 * reporting and snapshots.
 */
package com.baijiahulian.live.ui.centerrightmenu;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class CenterRightContract {

    public interface View extends BaseView<Presenter> {
    }

    public interface Presenter extends BasePresenter {
        void prepareMark();;
        boolean getCloudRecordStatus();
        boolean getIsClassStart();
        void repeatDotAction();
        boolean isParentRoom();
        void snapshot();
        LiveSDKWithUI.LPClientType getClientType();
        boolean isGoneMarkDot();
    }
}
