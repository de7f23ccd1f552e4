/*
 * Contract that pairs the controller view with its dot presenter. The presenter creates, loads,
 * deletes, uploads and looks up dots and snapshot prefixes; the view gets results back through the
 * toast and event callbacks. ControllerComponent is the shown View, and it reaches the Presenter
 * through setPresenter.
 */
package com.zenberix.playback.ui.component.controller;

import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.activity.mvp.BasePresenter;
import com.zenberix.playback.ui.activity.mvp.BaseView;
import com.zenberix.playback.ui.listener.PBDotDeleteListener;

import java.util.HashMap;
import java.util.List;

public class ControllerComponentContract {

    /**
     * Callbacks the presenter uses to report dot results to the controller.
     */
    interface View extends BaseView<Presenter> {

        void markPointSuss();

        void markPointFailed(String reason);

        void getDotListFailed(String reason);

        void deleteDotSuccess();

        void notifyAllDotList(List<PBDotModel> list);

        void notifyStuDotList(List<PBDotModel> list);

        void notifyTeaDotList(List<PBDotModel> list);
    }

    /**
     * Dot operations the controller hands off; the controller turns pointType into a String before
     * calling markDot.
     */
    interface Presenter extends BasePresenter {

        void notifyOpenedRedEnvelope(String key);

        void getDotList(String entityNumber, String userNumber, String sessionId);

        List<PBDotModel> getAllDotList();
        
        List<PBDotModel> getStuDotList();

        List<PBDotModel> getTutorsDotList();

        void setEntityNumber(String entityNumber);

        void releaseData();

        /**
         * Takes a playback position and returns a dot model or null; the controller returns null
         * when no presenter is set.
         */
        PBDotModel checkIFrame(int seekPos);

        void deleteDot(PBDotModel pbDotModel, PBDotDeleteListener listener);

        void markDot(String pointContent, int percentage, String entityNumber, String pointType);

        String getSnapShotPrefix(String sessionId);

        String getEntityNumber();

        void asyncUploadDot(String entityNumber, String userNumber, String entityType, String sessionId);

        void getHKTeaDotList(HashMap<String, String> map);

        void getGTTeaDotList(HashMap<String, String> map);

        void clear();
    }
}
