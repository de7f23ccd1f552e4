/*
 * Shows the current user's downloaded courses in a list, handles multi-select deletion, and opens
 * offline playback or a series screen after checking access with the presenter. init loads
 * courseList from the presenter, builds the adapter on that list and sets the bar mode. The
 * adapter reports clicks and checkbox changes back through the listener methods. Mode and
 * selection live in isDelete and countSize, which the bar buttons and the adapter callbacks share.
 * onItemClick must store clickModel before either expiration callback runs, because both callbacks
 * read it. EventBus events and delete confirmation both reload the list through refreshPage.
 */
package com.valravia.weishi.download.havedownload;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.AppConstants.DownLoadDeleteState;
import com.valravia.weishi.R;
import com.valravia.weishi.base.WSBaseFragment;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.download.OnHaveDLItemClickListener;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.download.series.SeriesCourseActivity;
import com.valravia.weishi.model.DownloadCourseItemModel;
import com.valravia.weishi.model.ExpirationModel;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.room.playback.PlaybackUtil;
import com.valravia.weishi.utils.StorageUtil;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 已下载课程
 */
public class HaveDownLoadFragment extends WSBaseFragment implements HaveDownloadContract.View, OnHaveDLItemClickListener {
    private static final String Tag = HaveDownLoadFragment.class.getSimpleName();
    private HaveDownloadContract.Presenter presenter;
    private RecyclerView haveDownLoadRV;//列表控件
    private LinearLayout deleteLL;
    private RelativeLayout deleteBar;
    private TextView countTv;
    private ImageButton deleteCb;
    private TextView deleteCountTv;
    private TextView deleteTv;
    private ImageView deleteIv;
    private HaveDownloadAdapter downLoadAdapter;//列表展示适配器
    /**
     * Replaced, not mutated, by initData, so after each reload the adapter must be handed the new
     * reference through setDlCourseList.
     */
    private List<DownloadCourseItemModel> courseList = new ArrayList<>();
    /**
     * True while the list is in selection mode; only changeDeleteBarState(true) flips it, and
     * refreshPage keeps its value.
     */
    private boolean isDelete = false;
    /**
     * Number shown in the "删除(n)" button; written by setDeleteState and by the adapter through
     * onItemCheckChange.
     */
    private int countSize = 0;
    private static final int SERIES_REQUEST_CODE = 2001;  //跳转到系列课

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downlaod_layout;
    }

    /**
     * Step order matters here: initData dereferences presenter, which reaches this object through
     * setPresenter, and changeDeleteBarState calls downLoadAdapter.setDeleteState, so the adapter
     * must exist first.
     */
    @Override
    protected void init(View contentView, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        // Paired with the unregister in onDestroy; onEvent then receives DownloadEventType posts
        // on the main thread.
        EventBus.getDefault().register(this);
        // The presenter object is not kept here; the field is filled through setPresenter.
        new HaveDownloadPresenter(this, WSVideoDownloadManager.getInstance(getActivity().getApplication(), 3));
        initData();
        initView(contentView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        haveDownLoadRV.setLayoutManager(linearLayoutManager);
        downLoadAdapter = new HaveDownloadAdapter(getActivity(), "HAVE_DOWNLOAD_FRAGMENT", courseList);
        downLoadAdapter.setOnItemClickListener(this);
        haveDownLoadRV.setAdapter(downLoadAdapter);
        downLoadAdapter.notifyDataSetChanged();
        // isDelete is still false here, so this shows normal mode: the checkbox is hidden, the
        // label reads "共N条" and the selection is cleared.
        changeDeleteBarState(false);
        if (downLoadAdapter.getItemCount() == 0) {
            setEmptyViewIsShow(true);
            deleteBar.setVisibility(View.GONE);
        } else {
            deleteBar.setVisibility(View.VISIBLE);
            setEmptyViewIsShow(false);
        }

    }

    /**
     * Handles the answer to the dialog opened by the delete-count button; only the
     * "deleteHaveDLCourse" tag is acted on and isLeft is not read.
     */
    @Override
    protected void onConfirm(String tag, boolean isLeft) {
        switch (tag) {
            case "deleteHaveDLCourse"://删除确认框
                try {
                    // Files are removed first; database rows are deleted and the deletion event is
                    // sent only when the adapter reports success.
                    if (downLoadAdapter.deleteAllSelectFile()) {
                        presenter.deleteCourseFromDao(downLoadAdapter.getAllSelectVideoDownloadModel());
                        List<DownloadCourseItemModel> downLoadModelList = downLoadAdapter.getAllSelectVideoDownloadModel();
                        // the ids are given as they are: Integer.valueOf threw on ids that are not numbers ("c301")
                        Map<String, String> params = new HashMap<>();
                        List<String> listDelete = new ArrayList<>();
                        for (int m = 0; m < downLoadModelList.size(); m++) {
                            // A series (courseType 2) is expanded into the course items parsed
                            // from its content JSON; a series with a null or empty item list adds
                            // nothing.
                            if (downLoadModelList.get(m).courseType == 2) { //系列课
                                VideoDownloadItemModel videoDownloadItemModel = LPJsonUtils.parseString(downLoadModelList.get(m).content, VideoDownloadItemModel.class);
                                if (videoDownloadItemModel.courseItems != null && videoDownloadItemModel.courseItems.size() > 0) {
                                    for (int item = 0; item < videoDownloadItemModel.courseItems.size(); item++) {
                                        params.put("courseId", videoDownloadItemModel.courseItems.get(item).courseId);
                                        listDelete.add(new JSONObject(params).toString());
                                    }
                                }
                            } else {
                                params.put("courseId", downLoadModelList.get(m).getCourseId());
                                listDelete.add(new JSONObject(params).toString());
                            }
                        }
                        RNMessageUtil rnMessageUtil = new RNMessageUtil();
                        // List.toString wraps the JSON strings in brackets separated by ", ", so
                        // the payload reads as a JSON array, e.g. [{"courseId":"a"},
                        // {"courseId":"b"}].
                        rnMessageUtil.sendEvent("courseDeleted", listDelete.toString());
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any failure, such as a parse error or a storage error, is shown to the user
                    // as a toast with the exception message.
                    Log.e(Tag, e.getMessage());
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs on success and on failure alike, so the list always reflects what is
                    // left in storage.
                    refreshPage();//刷新页面
                    downLoadAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void initData() {
        // Loads the offline courses for AppConstants.userId; it only swaps the field, and callers
        // must pass the new list to the adapter.
        courseList = presenter.getAllOfflineCourse(AppConstants.userId);
    }

    private void initView(View contentView) {
        deleteBar = (RelativeLayout) contentView.findViewById(R.id.weishi_fragment_have_download_control_rl);
        haveDownLoadRV = (RecyclerView) contentView.findViewById(R.id.weishi_fragment_have_download_rv);
        deleteLL = (LinearLayout) contentView.findViewById(R.id.weishi_fragment_have_download_delete_ll);
        countTv = (TextView) contentView.findViewById(R.id.weishi_fragment_have_download_count_tv);
        deleteCb = (ImageButton) contentView.findViewById(R.id.weishi_fragment_have_download_cb);
        deleteCountTv = (TextView) contentView.findViewById(R.id.weishi_fragment_have_download_delete_confirm_tv);
        deleteTv = (TextView) contentView.findViewById(R.id.weishi_fragment_have_download_delete_tv);
        deleteIv = (ImageView) contentView.findViewById(R.id.weishi_fragment_have_download_delete_iv);
        // Tapping the delete/cancel area toggles selection mode.
        deleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDeleteBarState(true);
            }
        });
        deleteCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires at least one checked course; the confirmation result comes back in
                // onConfirm under the same tag.
                if (downLoadAdapter != null && presenter != null) {
                    int size = downLoadAdapter.getAllSelectVideoDownloadModel().size();
                    if (size <= 0) {
                        Toast.makeText(getActivity(), "请选中想要删除的课节", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showConfirm("deleteHaveDLCourse", "是否确认删除", "");
                }
            }
        });
        deleteCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all toggle: checking selects every course; unchecking clears the
                // selection with DELETE_ALL_CANCEL while in selection mode, or with CANCEL
                // otherwise. With 5 courses, checking shows "删除(5)".
                deleteCb.setSelected(!deleteCb.isSelected());
                if (deleteCb.isSelected()) {
                    setDeleteState(DownLoadDeleteState.DELETE_ALL);
                } else {
                    if (isDelete) {
                        setDeleteState(DownLoadDeleteState.DELETE_ALL_CANCEL);
                    } else {
                        setDeleteState(DownLoadDeleteState.CANCEL);
                    }
                }
                changeCountTvState(true);
            }
        });
    }

    @Override
    public void setPresenter(HaveDownloadContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reloads the courses, hands them to the adapter and reapplies the current mode with the
     * selection cleared; an empty list hides the bar and the count button.
     */
    private void refreshPage() {
        initData();
        downLoadAdapter.setDlCourseList(courseList);
        // fromPress is false, so isDelete keeps its value: after a deletion the page stays in
        // selection mode, showing "删除(0)".
        changeDeleteBarState(false);
        if (courseList.size() == 0) {
            setEmptyViewIsShow(true);
            deleteBar.setVisibility(View.GONE);
            deleteCountTv.setVisibility(View.GONE);
        } else {
            setEmptyViewIsShow(false);
            deleteBar.setVisibility(View.VISIBLE);
        }
    }

    //改变状态 全不选不选
    private void changeDeleteBarState(boolean fromPress) {
        // Flips the mode only when the user pressed the button; otherwise it redraws the current
        // mode. Selection mode clears the selection and shows the count button. Normal mode shows
        // the total, e.g. "共3条" for 3 courses, and hides the count button.
        if (fromPress) {
            isDelete = !isDelete;
        }
        if (isDelete) {
            deleteCb.setVisibility(View.VISIBLE);
            countTv.setText("全部");
            deleteTv.setText("取消");
            deleteTv.setTextColor(ContextCompat.getColor(mActivity, R.color.red_n));
            deleteIv.setVisibility(View.GONE);
            setDeleteState(DownLoadDeleteState.DELETE_ALL_CANCEL);
            changeCountTvState(true);
        } else {
            deleteCb.setSelected(false);
            countTv.setText("共" + (courseList.size()) + "条");
            deleteCb.setVisibility(View.GONE);
            deleteIv.setVisibility(View.VISIBLE);
            deleteTv.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_550));
            setDeleteState(DownLoadDeleteState.CANCEL);
            deleteTv.setText("删除");
            changeCountTvState(false);
        }
    }

    /**
     * Shows the count button labelled with the current countSize, or hides it.
     */
    public void changeCountTvState(boolean flag) {
        if (flag) {
            deleteCountTv.setVisibility(View.VISIBLE);
            deleteCountTv.setText("删除" + "(" + countSize + ")");
        } else {
            deleteCountTv.setVisibility(View.GONE);
        }
    }

    //改变状态 删除 取消删除
    public void setDeleteState(DownLoadDeleteState state) {
        // Both cancel states reset the count to 0. DELETE_ALL counts top-level entries of
        // courseList, so a series counts as one. The adapter updates the item checkboxes, and the
        // caller refreshes the label.
        if (state == DownLoadDeleteState.CANCEL) {
            countSize = 0;
        } else if (state == DownLoadDeleteState.DELETE_ALL) {
            countSize = courseList.size();
        } else if (state == DownLoadDeleteState.DELETE_ALL_CANCEL) {
            countSize = 0;
        }
        downLoadAdapter.setDeleteState(state);
    }

    //列表复选框选中改变监听
    @Override
    public void onItemCheckChange(boolean checked, int count, int total) {
        // The adapter passes the new checked count and whether everything is checked, which drives
        // the select-all button; total is not read, and the label text changes without changing
        // visibility.
        this.countSize = count;
        if (checked) {
            deleteCb.setSelected(true);
        } else {
            deleteCb.setSelected(false);
        }
        deleteCountTv.setText("删除" + "(" + countSize + ")");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the series screen with its result code triggers a reload; the
        // selection mode is left as it was.
        if (requestCode == SERIES_REQUEST_CODE && resultCode == SeriesCourseActivity.SERIES_COURSE_RESULT_CODE) {
            initData();
            downLoadAdapter.setDlCourseList(courseList);
            downLoadAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEventType event) {
        // Completed downloads and deleted series reload the page; DOWN_LOAD_MORE closes the host
        // activity; other event types are ignored.
        switch (event.type) {
            case DownloadEventType.COMPLETE:
            case DownloadEventType.DELETE_SERIES:
                refreshPage();
                break;
            case DownloadEventType.DOWN_LOAD_MORE:
                if (getActivity() != null){
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Last clicked item, kept so the asynchronous expiration callbacks know which course to play
     * and save.
     */
    private VideoDownLoadModel clickModel;

    @Override
    public void onItemClick(VideoDownLoadModel videoDownModel) {
        this.clickModel = videoDownModel;
        if (presenter != null) {
            // A series is checked by seriesId and any other type by courseId.
            if (clickModel.courseType == 2){//系列课
                presenter.requestExpirationTime(getActivity(), clickModel.seriesId, clickModel.courseType);
            }else {
                presenter.requestExpirationTime(getActivity(), clickModel.courseId, clickModel.courseType);
            }
        }
    }

    /**
     * Only the first course item is used for courseType 1. Playback goes ahead when effectiveTime,
     * parsed as a long, is at least the stored expirationTime, or when the stored value is "0".
     * The stored time is then replaced: with effective "2000" and stored "1500" it plays and
     * stores "2000"; with effective "1000" the 1002 toast is shown.
     */
    @Override
    public void requestExpirationTimeSuccess(ExpirationModel expirationModel) {
        VideoDownloadItemModel videoDownloadItemModel = LPJsonUtils.parseString(clickModel.content, VideoDownloadItemModel.class);
        if (clickModel.courseType == 1) {
            if(expirationModel.havePermission){
                if (compareTime(expirationModel.effectiveTime, videoDownloadItemModel.courseItems.get(0).expirationTime) || videoDownloadItemModel.courseItems.get(0).expirationTime.equals("0")) {
                    videoDownloadItemModel.courseItems.get(0).expirationTime = expirationModel.effectiveTime;
                    String filePath;
                    // videoType 2 items play from their stored filePath; other types use the
                    // directory save/download/userId/courseId/ under the storage root.
                    if (videoDownloadItemModel.courseItems.get(0).videoType == 2) {
                        filePath = videoDownloadItemModel.courseItems.get(0).filePath;
                    } else {
                        filePath = StorageUtil.getSaveDirector(getActivity()) + File.separator + "download" + File.separator + AppConstants.userId + File.separator + videoDownloadItemModel.courseItems.get(0).courseId + File.separator;
                    }
                    VideoDownloadItemModel.CourseItem courseItem = videoDownloadItemModel.courseItems.get(0);
                    // The same id is passed for both id arguments and the same path for both path
                    // arguments.
                    PlaybackUtil.offlinePlay(getContext(), courseItem.courseId, courseItem.courseId, filePath, filePath, getEntityType(courseItem));
                } else {
                    videoDownloadItemModel.courseItems.get(0).havePermission = false;
                    Toast.makeText(getActivity(), "已过期:(code=1002)", Toast.LENGTH_SHORT).show();
                }
            }else {
                videoDownloadItemModel.courseItems.get(0).havePermission = false;
                Toast.makeText(getActivity(), "已过期:(code=1001)", Toast.LENGTH_SHORT).show();
            }

        } else if (clickModel.courseType == 2) {
            if(expirationModel.havePermission){
                if (getActivity() != null) {
                    videoDownloadItemModel.seriesExpirationTime = expirationModel.effectiveTime;
                    // The new expiry is stored as seriesExpirationTime before the series screen
                    // opens; the screen's result returns through onActivityResult.
                    getActivity().startActivityForResult(SeriesCourseActivity.getIntent(getActivity(), clickModel.seriesId), SERIES_REQUEST_CODE);
                    videoDownloadItemModel.havePermission = true;
                }
            }else {
                videoDownloadItemModel.havePermission = false;
                Toast.makeText(getActivity(), "系列课已过期:(code=1001)", Toast.LENGTH_SHORT).show();
            }


        }
        // The updated model, including any havePermission=false, is written back and saved even
        // when access was refused; requestExpirationTimeFailed relies on these stored flags when
        // the request fails.
        clickModel.content = LPJsonUtils.toString(videoDownloadItemModel);
        presenter.save(clickModel);
        refreshPage();
    }

    /**
     * Both strings are parsed as longs; the Date round trip returns the same numbers. The result
     * is true when the first is at least the second, and a non-numeric string throws
     * NumberFormatException.
     */
    private boolean compareTime(String currentTime, String expirationTime) {
        Date currentDate = new Date(Long.parseLong(currentTime));
        Date expirationDate = new Date(Long.parseLong(expirationTime));
        long current = currentDate.getTime();
        long expiration = expirationDate.getTime();
        return current >= expiration;
    }

    /**
     * 获取过期时间接口调用失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    @Override
    public void requestExpirationTimeFailed(int errorCode, String errorMessage) {
        // Falls back to the stored permission flags without saving anything: a single course plays
        // if its first item is allowed, and a series opens only if its flag is set and seriesId is
        // non-null.
        VideoDownloadItemModel videoDownloadItemModel = LPJsonUtils.parseString(clickModel.content, VideoDownloadItemModel.class);
        if (clickModel.courseType == 1) {
            if(videoDownloadItemModel.courseItems.get(0).havePermission){
                enterLiveBack(videoDownloadItemModel);
            }else {
                Toast.makeText(getActivity(), "已过期:(code=1003)", Toast.LENGTH_SHORT).show();
            }

        } else if (clickModel.courseType == 2) { //系列课
            if (videoDownloadItemModel.havePermission && getActivity() != null && clickModel.seriesId != null) {
                getActivity().startActivityForResult(SeriesCourseActivity.getIntent(getActivity(), clickModel.seriesId), SERIES_REQUEST_CODE);
            }else {
                Toast.makeText(getActivity(), "系列课已过期:(code=1003)", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Uses the same path rule and playback call as the success branch, applied to the first course
     * item.
     */
    private void enterLiveBack(VideoDownloadItemModel videoDownloadItemModel) {
        String filePath;
        if (videoDownloadItemModel.courseItems.get(0).videoType == 2) {
            filePath = videoDownloadItemModel.courseItems.get(0).filePath;
        } else {
            filePath = StorageUtil.getSaveDirector(getActivity()) + File.separator + "download" + File.separator + AppConstants.userId + File.separator + videoDownloadItemModel.courseItems.get(0).courseId + File.separator;
        }
        VideoDownloadItemModel.CourseItem courseItem = videoDownloadItemModel.courseItems.get(0);
        PlaybackUtil.offlinePlay(getContext(), courseItem.courseId, courseItem.courseId, filePath, filePath, getEntityType(courseItem));
    }

    /**
     * Maps videoType 1, 2 and 3 to "1", "2" and "3"; a null item or any other value, e.g.
     * videoType 5, gives "1".
     */
    private String getEntityType(VideoDownloadItemModel.CourseItem courseItem) {
        String entityType = "1";
        if (courseItem != null) {
            if (courseItem.videoType == 1) {
                entityType = "1";
            } else if (courseItem.videoType == 2) {
                entityType = "2";
            } else if (courseItem.videoType == 3) {
                entityType = "3";
            }
        }
        return entityType;
    }
}
