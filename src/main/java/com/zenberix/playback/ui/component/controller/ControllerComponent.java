/*
 * Base controller layer of the playback UI that wraps a dot (mark point) presenter and relays
 * results to other components as events. The presenter reaches this view only through
 * setPresenter, so each call into it is null-guarded and falls back to null, "" or an empty list.
 * initData loads the dot list when marking is enabled and starts the network watcher whose
 * callback fills netType and netState. Presenter callbacks show toasts, re-upload after a delete,
 * or send the full and student dot lists in a pooled Bundle. Subclasses override the empty hooks
 * and must implement changeDNDStatus.
 */
package com.zenberix.playback.ui.component.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.PBDotDeleteListener;
import com.zenberix.playback.util.NetWatchUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class ControllerComponent extends BaseComponent implements ControllerComponentContract.View {
    /**
     * Set only by setPresenter; stays null until then, which is why every delegating method below
     * checks it first.
     */
    private ControllerComponentContract.Presenter presenter;
    /**
     * Last network state and type from the NetWatchUtil callback registered in initData, left for
     * subclasses to read.
     */
    protected NetworkInfo.State netState;
    protected int netType;

    public ControllerComponent(Context context) {
        super(context);
    }

    @Override
    protected void initPresenter() {
        // The new presenter is not kept here, so the presenter field is filled only when
        // setPresenter is called.
        new ControllerComponentPresenter(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // 如果需要打点功能，此时获取打点列表
        if (presenter != null && statusGetter.getCustomInfo() != null) {
            if (statusGetter.getCustomInfo().isShowMark) {
                // Entity type "2" keys dots by videoId, any other type by entityNumber; e.g. type
                // "2" with videoId "v1" requests dots for "v1".
                String entityNumber = statusGetter.getCustomInfo().entityType.equals("2")
                        ? statusGetter.getCustomInfo().videoId
                        : statusGetter.getCustomInfo().entityNumber;
                presenter.getDotList(entityNumber,
                        statusGetter.getCustomInfo().userNumber, statusGetter.getCustomInfo().sessionId);
            }
        }
        // Overwrites both fields on each callback, so they hold only the most recent change.
        NetWatchUtil.getInstance().netWatch(getContext(), (netType1, netState1) -> {
            netState = netState1;
            netType = netType1;
        });
    }

    /**
     * Empty hook for subclasses to react to netType and netState.
     */
    protected void handleNetChange() {

    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.CONTROLLER_COMPONENT;
    }

    @Override
    protected void onViewMeasuredOver() {

    }

    @Override
    public void setPresenter(ControllerComponentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void markPointSuss() {
        UIToastUtil.showToast(getContext(), R.string.mark_point_succees);
    }

    @Override
    public void markPointFailed(String reason) {
        UIToastUtil.showToast(getContext(), reason);
    }

    @Override
    public void getDotListFailed(String reason) {
        UIToastUtil.showToast(getContext(), reason);
    }

    @Override
    public void deleteDotSuccess() {
        if (statusGetter.getCustomInfo() != null) {
            // Same key rule as initData: videoId for entity type "2", otherwise entityNumber.
            String entityNumber = statusGetter.getCustomInfo().entityType.equals("2")
                    ? statusGetter.getCustomInfo().videoId
                    : statusGetter.getCustomInfo().entityNumber;
            if (presenter != null && statusGetter.getCustomInfo() != null) {
                // After a delete succeeds, the remaining dots are uploaded again under the same
                // entity, user, type and session.
                presenter.asyncUploadDot(entityNumber,
                        statusGetter.getCustomInfo().userNumber,
                        statusGetter.getCustomInfo().entityType,
                        statusGetter.getCustomInfo().sessionId);
            }
        }
    }

    @Override
    public void notifyAllDotList(List<PBDotModel> list) {
        // Both lists are cast to Serializable, so the presenter must hand over Serializable list
        // types; the student list is null when there is no presenter.
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("serializable_data", (Serializable) list);
        bundle.putSerializable("serializable_data1", (Serializable) getStuDotList());
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SEND_DOT_LIST, bundle);
    }

    @Override
    public void notifyStuDotList(List<PBDotModel> list) {
    }

    @Override
    public void notifyTeaDotList(List<PBDotModel> list) {
    }

    /**
     * Returns null, not an empty list, when no presenter is set.
     */
    public List<PBDotModel> getStuDotList() {
        if (presenter != null) {
            return presenter.getStuDotList();
        }
        return null;
    }

    public List<PBDotModel> getTutorsDotList() {
        if (presenter != null) {
            return presenter.getTutorsDotList();
        }
        return null;
    }

    protected void setEntityNumber(String entityNumber) {
        if (presenter != null) {
            presenter.setEntityNumber(entityNumber);
        }
    }

    protected void releaseData() {
        if (presenter != null) {
            presenter.releaseData();
        }
    }

    protected PBDotModel checkIFrame(int seekPos) {
        if (presenter != null) {
            return presenter.checkIFrame(seekPos);
        }
        return null;
    }

    /**
     * pointType is passed to the presenter as a String, and the click is reported to statistics
     * even when no presenter is set.
     */
    protected void markDot(String pointContent, int percentage, String entityNumber, int pointType) {
        if (presenter != null) {
            presenter.markDot(pointContent, percentage, entityNumber, String.valueOf(pointType));
        }
        PBActionStatistics.getInstance().clickToMarkDot(getContext(), pointType, percentage);
    }

    protected void asyncUploadDot(String entityNumber, String userNumber, String entityType, String sessionId) {
        if (presenter != null) {
            presenter.asyncUploadDot(entityNumber, userNumber, entityType, sessionId);
        }
    }

    /**
     * Falls back to "" when custom info or the presenter is missing.
     */
    protected String getSnapShotPrefix() {
        String prefix = "";
        if (statusGetter.getCustomInfo() != null && presenter != null) {
            prefix = presenter.getSnapShotPrefix(statusGetter.getCustomInfo().sessionId);
        }
        return prefix;
    }

    protected String getEntityNumber() {
        if (presenter != null) {
            return presenter.getEntityNumber();
        }
        return "";
    }

    /**
     * selectName is not used; the method only asks for the loading component to be added.
     */
    public void doPlaySelect(String selectName) {
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
        // 加载中界面：LoadingComponent
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT, bundle);
    }

    public void initSessions(List<PBSession> sessions) {

    }

    public void setSessionInfos(List<SessionInfo> sessionInfos, String downloadPath) {
    }

    public void deletePoint(PBDotModel pbDotModel, PBDotDeleteListener listener) {
        if (presenter != null) {
            presenter.deleteDot(pbDotModel, listener);
        }
    }

    /**
     * The position goes into a pooled Bundle and is handed to the inherited seek request.
     */
    public void seekTo(int seekPos) {
        Bundle bundle = BundlePool.obtain(seekPos);
        requestSeek(bundle);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    public int getCurrentPosition() {
        return statusGetter.getCurrentPosition();
    }

    public void onClickEvent(String eventName) {
        PBActionStatistics.getInstance().onClickReport(getContext(), eventName);
    }

    public void shareOption() {

    }

    public void feedbackOption() {

    }

    /**
     * Unlike getStuDotList, this returns an empty LinkedList instead of null when no presenter is
     * set.
     */
    protected List<PBDotModel> getAllDotList() {
        List<PBDotModel> pbDotModels = new LinkedList<>();
        if (presenter != null) {
            return presenter.getAllDotList();
        }
        return pbDotModels;
    }

    protected void getHKTeaDotList(HashMap<String, String> map) {
        if (presenter != null) {
            presenter.getHKTeaDotList(map);
        }
    }

    protected void getGTTeaDotList(HashMap<String, String> map) {
        if (presenter != null) {
            presenter.getGTTeaDotList(map);
        }
    }

    public void onTakeSnapshotResult(Bitmap bitmap) {

    }

    /**
     * selectName and index are not used; the loading component is requested just as in
     * doPlaySelect.
     */
    public void doPlayGTSelect(String selectName, int index) {
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
        // 加载中界面：LoadingComponent
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT, bundle);
    }

    public void setPointContentStatus(PBDotModel pbDotModel, PBConstants.PointStatus
            pointStatus) {

    }

    /**
     * Sent with requestCustomEvent rather than notifyComponentEvent, then a click with a fixed
     * event id is reported.
     */
    public void showProjectionScreenDialog(Bundle bundle) {
        requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_PROJECTION_SCREEN, bundle);
        PBActionStatistics.getInstance().onClickReport(getContext(), "6510646407686144");
    }

    public void componentStatus(boolean isComponentShow) {

    }

    public void changeEyeCareStatus(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE, bundle);
    }

    public void changeDNDModeStatus(Bundle bundle) {
    }

    public void setChatControl(boolean isFullScreen) {

    }

    public void showComment() {

    }

    public void clear() {
        if (presenter != null) {
            presenter.clear();
        }
    }

    public void notifyOpenedRedEnvelope(String key) {
        if (presenter != null) {
            presenter.notifyOpenedRedEnvelope(key);
        }
    }

    /**
     * Returns the BIZ params of the first engine entry whose video info is marked default-play;
     * e.g. [A not default, B default] yields B's params. Null if the list is null or no entry
     * matches.
     */
    protected BIZParams getCurrentParam() {
        List<IVideoInfoParams> params = ZenbeRixPlayBackEngine.getInstance().getParams();
        if (params != null) {
            for (IVideoInfoParams params1 : params) {
                if (params1.getVideoInfoParams() != null && params1.getVideoInfoParams().isDefPlay()) {
                    return params1.getBIZParams();
                }
            }
        }
        return null;
    }

    /**
     * Each concrete controller must decide how do-not-disturb is turned on or off.
     */
    public abstract void changeDNDStatus(boolean isOpen);
}
