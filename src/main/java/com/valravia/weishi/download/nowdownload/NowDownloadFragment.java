/*
 * Shows the course downloads still in progress, with per-item progress, a start-all/pause-all
 * toggle and a multi-select delete mode. init(View, Bundle) creates NowDownloadPresenter, binds
 * the views, then loads the models on a background thread. The private init() then builds the
 * adapter and subscribes to EventBus on the main thread. Most download events reload the whole
 * list from the presenter, while progress events update one row only. Delete-mode state lives in
 * isDeleteState and countSize and is passed on to the adapter. Confirmed deletions go to the
 * presenter, and after two seconds the deleted course ids are sent as "courseDeleted" through
 * RNMessageUtil.
 */
package com.valravia.weishi.download.nowdownload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.player.utils.DispatchAsync;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.adapter.DownLoadAdapter;
import com.valravia.weishi.base.WSBaseFragment;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.download.OnNowDLItemClickListener;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.model.DownloadCourseItemModel;
import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.utils.BJToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NowDownloadFragment extends WSBaseFragment implements NowDownloadContract.View, OnNowDLItemClickListener {

    private static final String Tag = NowDownloadFragment.class.getSimpleName();

    private RecyclerView nowDownLoadRV;
    private DownLoadAdapter downLoadAdapter;
    private TextView nowDownloadConfirmTv;
    private ImageButton nowDownloadCb;
    private LinearLayout nowDownloadDeleteLL;
    private TextView nowDownloadCountTv;
    private RelativeLayout deleteBar;
    private TextView allStartOrPause;
    private LinearLayout allStartOrPauseLL;
    private TextView deleteTv;
    private ImageView deleteIv;
    private ImageView allStartOrPauseIv;

    private boolean isDelete;
    private NowDownloadContract.Presenter presenter;

    private List<DownloadCourseItemModel> videoDownLoadModels = new ArrayList<>();
    /**
     * Debounce flag for the start/pause-all button. It stays false for 800 ms after each accepted
     * tap.
     */
    private boolean isCanChangeDLStatus = true;
    private boolean isDeleteState = false;           //是否处于删除状态，true：是，false:否

    /**
     * Shown in the "删除(n)" label. DELETE_ALL sets it to the list size, either cancel state sets it
     * to 0, and onItemCheckChange sets it to the adapter's count.
     */
    private int countSize = 0;                      //记录checkBox被选中数量

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_now_download_layout;
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // The new presenter is not kept here. The field is filled only through setPresenter, which
        // must have run before initData, or nothing loads.
        new NowDownloadPresenter(this,  WSVideoDownloadManager.getInstance(getActivity().getApplication(),3));
        initView(view);
        // initView must come first, because init(), which runs after the data loads, uses the
        // bound views.
        initData();
    }


    /**
     * Runs on the main thread after the list has loaded. Events are delivered on the main thread,
     * which is busy in this method, so handlers see the adapter built below. The subscription is
     * removed in onDestroy.
     */
    private void init() {
        EventBus.getDefault().register(this);

        initListener();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        nowDownLoadRV.setLayoutManager(manager);
        downLoadAdapter = new DownLoadAdapter(getActivity(),"NOW_DOWNLOAD_FRAGMENT",this.videoDownLoadModels);
        ((DefaultItemAnimator) nowDownLoadRV.getItemAnimator()).setSupportsChangeAnimations(false);
        downLoadAdapter.setOnItemClickListener(this);
        nowDownLoadRV.setAdapter(downLoadAdapter);
        // false re-applies the current mode without toggling it. At start the mode is off, so the
        // bar shows "共n条".
        changeDeleteBarState(false);
        if (downLoadAdapter.getItemCount() == 0) {
            deleteBar.setVisibility(View.GONE);
            setEmptyViewIsShow(true);
        } else {
            deleteBar.setVisibility(View.VISIBLE);
            setEmptyViewIsShow(false);
        }
    }

    private void initListener() {
        nowDownloadDeleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeleteBarState(true);
            }
        });
        // Toggles select-all. Unchecking uses DELETE_ALL_CANCEL in delete mode and CANCEL
        // otherwise, and both reset countSize to 0.
        nowDownloadCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nowDownloadCb.setSelected(!nowDownloadCb.isSelected());
                if (nowDownloadCb.isSelected()) {
                    setDeleteState(AppConstants.DownLoadDeleteState.DELETE_ALL);
                } else {
                    if(isDeleteState){
                        setDeleteState(AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL);
                    }else{
                        setDeleteState(AppConstants.DownLoadDeleteState.CANCEL);
                    }

                }
                // Shows the new count. Selecting all of 5 items shows "删除(5)"; unchecking shows
                // "删除(0)".
                changeConfirmTvState(true);
            }
        });
        nowDownloadConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    //没选中任何数据，点确定时，会提示选中想要的数据
                    if (downLoadAdapter.getAllDeleteSelectModel().size() <= 0) {
                        Toast toast = Toast.makeText(getActivity(), "请选中想要删除的课节", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else {
                        // The answer comes back to onConfirm under the same "deleteCourse" action
                        // id.
                        showConfirm("deleteCourse", "是否确认删除", "");
                    }
                }
            }
        });

        allStartOrPauseLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap within 800 ms of an accepted one is ignored.
                if(!isCanChangeDLStatus) return;
                isCanChangeDLStatus=false;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isCanChangeDLStatus=true;
                    }
                }, 800);
                if (presenter != null) {
                    // true means the tasks are now running, so the button offers pause-all. false
                    // means it offers start-all.
                    if (presenter.startOrPauseAllTask()) {
                        allStartOrPause.setText(R.string.weishi_download_pause_all);
                        allStartOrPauseIv.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.ic_download_pause_all));
                    } else {
                        allStartOrPause.setText(R.string.weishi_download_start_all);
                        allStartOrPauseIv.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.ic_download_start_all));
                    }
                }
            }
        });
    }

    private void initData() {
        if (presenter != null) {
            // getAllDownloadModel runs off the main thread, and its result replaces the field. The
            // views are built only afterwards, in runInMain.
            DispatchAsync.dispatchAsync(new DispatchAsync.DispatchRunnable() {
                @Override
                public void runInBackground() {
                    videoDownLoadModels = presenter.getAllDownloadModel();
                }

                @Override
                public void runInMain() {
                    // The screen may have been left while the list loaded; a destroyed fragment
                    // must not register.
                    if (isAdded()) {
                        init();
                    }
                }
            });
        }
    }

    private void initView(View view) {
        nowDownLoadRV = (RecyclerView) view.findViewById(R.id.weishi_fragment_now_download_rv);
        nowDownloadConfirmTv = (TextView) view.findViewById(R.id.weishi_fragment_now_download_delete_confirm_tv);
        nowDownloadCb = (ImageButton) view.findViewById(R.id.weishi_fragment_now_download_cb);
        nowDownloadDeleteLL = (LinearLayout) view.findViewById(R.id.weishi_fragment_now_download_delete_ll);
        nowDownloadCountTv = (TextView) view.findViewById(R.id.weishi_fragment_now_download_count_tv);
        deleteBar = (RelativeLayout) view.findViewById(R.id.weishi_fragment_now_download_control_rl);
        allStartOrPause = (TextView) view.findViewById(R.id.weishi_fragment_now_download_start_all_tv);
        allStartOrPauseLL = (LinearLayout) view.findViewById(R.id.weishi_fragment_now_download_start_all_ll);
        allStartOrPauseIv = (ImageView) view.findViewById(R.id.weishi_fragment_now_download_start_all_iv);
        deleteTv = (TextView) view.findViewById(R.id.weishi_fragment_now_download_delete_tv);
        deleteIv = (ImageView) view.findViewById(R.id.weishi_fragment_now_download_delete_iv);
        // setStartOrPauseState calls presenter, so presenter must already be set here.
        setStartOrPauseState();
    }

    /**
     * With clickCancel true, the mode is toggled and the selection cleared: DELETE_ALL_CANCEL when
     * entering delete mode, CANCEL when leaving it. With false, the mode is kept and the adapter's
     * current delete state is re-applied, so a refresh keeps what the user had selected.
     */
    private void changeDeleteBarState(boolean clickCancel) {
        if (clickCancel) {
            isDeleteState = !isDeleteState;
        }

        if (isDeleteState) {
            nowDownloadCb.setVisibility(View.VISIBLE);
            nowDownloadCountTv.setText("全部");
            deleteTv.setText("取消");
            deleteTv.setTextColor(ContextCompat.getColor(mActivity,R.color.red_n));
            deleteIv.setVisibility(View.GONE);


            if(clickCancel) {
                setDeleteState(AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL);
            }else{
                setDeleteState(downLoadAdapter.getDeleteState());
            }
            changeConfirmTvState(true);
        } else {
            nowDownloadCb.setSelected(false);
            // Leaving delete mode shows the total, e.g. "共3条" for three downloads.
            nowDownloadCountTv.setText("共" + videoDownLoadModels.size() + "条");
            nowDownloadCb.setVisibility(View.GONE);
            deleteTv.setText("删除");
            deleteTv.setTextColor(ContextCompat.getColor(mActivity,R.color.gray_550));
            deleteIv.setVisibility(View.VISIBLE);


            if(clickCancel) {
                setDeleteState(AppConstants.DownLoadDeleteState.CANCEL);
            }else{
                setDeleteState(downLoadAdapter.getDeleteState());
            }
            changeConfirmTvState(false);
        }
    }

    private void changeConfirmTvState(boolean isShow) {
        if (isShow) {
            nowDownloadConfirmTv.setText("删除(" + countSize + ")");
            nowDownloadConfirmTv.setVisibility(View.VISIBLE);
        } else {
            nowDownloadConfirmTv.setVisibility(View.GONE);
        }
    }

    /**
     * Only the three listed states change countSize, to the list size or to 0. Any other state
     * keeps the old count but is still passed to the adapter.
     */
    public void setDeleteState(AppConstants.DownLoadDeleteState deleteState) {
        if (deleteState == AppConstants.DownLoadDeleteState.CANCEL) {
            countSize = 0;
        } else if (deleteState == AppConstants.DownLoadDeleteState.DELETE_ALL) {
            countSize = videoDownLoadModels.size();
        } else if (deleteState == AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL) {
            countSize = 0;
        }
        downLoadAdapter.setDeleteState(deleteState);
    }
    @Override
    public void setPresenter(NowDownloadContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the empty view and hides the delete bar exactly when the adapter has no rows.
     */
    public void widgetChange() {
        if (downLoadAdapter.getItemCount() == 0) {
            setEmptyViewIsShow(true);
            deleteBar.setVisibility(View.GONE);
        } else {
            setEmptyViewIsShow(false);
            deleteBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivered on the main thread. Most events reload the list, and FAIL, PAUSE and STATE_CHANGE
     * also redraw the start/pause-all button. PROGRESS touches only one row, so frequent updates
     * avoid a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEventType event){
        switch (event.type){
            case DownloadEventType.FAIL:
                String code = event.get("code");
                String msg = event.get("info");
                // The toast shows the event's "info" text.
                BJToast.showText(mActivity, msg);
                setStartOrPauseState();
                refreshData();
                break;
            case DownloadEventType.PAUSE:
                setStartOrPauseState();
                refreshData();
                break;
            case DownloadEventType.STATE_CHANGE:
                setStartOrPauseState();
                refreshData();
                break;
            case DownloadEventType.DELETE:
                refreshData();
                break;
            case DownloadEventType.PROGRESS:
                // Progress values arrive as strings in parmas and go to the adapter unchanged.
                String itemSpeedTaskId = event.parmas.get("taskId");
                String itemSpeed = event.parmas.get("speed");
                String itemCompleteSizeStr = event.parmas.get("completeSize");
                String itemTotalSizeStr = event.parmas.get("totalSize");
                refreshItemSpeed(itemSpeedTaskId, itemCompleteSizeStr,itemTotalSizeStr);
                break;
            case DownloadEventType.COMPLETE:
                // Shows a "下载成功" toast, then reloads, so the list is rebuilt from the presenter.
                BJToast.showText(getActivity(), "下载成功", true);
                refreshData();
                break;
            case DownloadEventType.START:
                refreshData();
                break;
        }
    }

    /**
     * Reads "全部下载" with the start icon when every task is paused, and "全部暂停" with the pause icon
     * otherwise. isAllTaskPause is asked once for the text and once for the icon.
     */
    private void setStartOrPauseState() {
        allStartOrPause.setText(presenter.isAllTaskPause() ? "全部下载" : "全部暂停");
        allStartOrPauseIv.setImageDrawable(presenter.isAllTaskPause() ? ContextCompat.getDrawable(getActivity(),R.mipmap.ic_download_start_all) : ContextCompat.getDrawable(getActivity(),R.mipmap.ic_download_pause_all));
    }

    /**
     * Re-applies the mode without toggling it, then sets the confirm label from the adapter's
     * actual selection rather than countSize. The select-all box is only ever checked here, never
     * cleared.
     */
    private void refreshPage(){
        changeDeleteBarState(false);
        if (downLoadAdapter.getItemCount() == 0) {
            deleteBar.setVisibility(View.GONE);
            nowDownloadConfirmTv.setVisibility(View.GONE);
            setEmptyViewIsShow(true);
        } else {
            deleteBar.setVisibility(View.VISIBLE);
            setEmptyViewIsShow(false);
        }
        // In delete mode, changeDeleteBarState above left countSize in this label. This line
        // replaces it with the adapter's selection count, e.g. "删除(2)" when two rows stay checked.
        nowDownloadConfirmTv.setText("删除(" + downLoadAdapter.getAllDeleteSelectModel().size() + ")");
        if (downLoadAdapter.checkIsAllSelect()) {
            nowDownloadCb.setSelected(true);
        }
    }

    private void refreshItemSpeed(String taskId, String completedSize, String totalSize){
        downLoadAdapter.notifyDLItemSpeed(taskId, completedSize, totalSize);
    }

    /**
     * Replaces the list with a fresh copy from the presenter. Re-applying the adapter's own delete
     * state carries the mode over to the new rows. refreshPage is posted, so it runs after the
     * current event has been handled.
     */
    private void refreshData() {
        videoDownLoadModels = presenter.getAllDownloadModel();
        downLoadAdapter.setDLCourseList(videoDownLoadModels);
        downLoadAdapter.setDeleteState(downLoadAdapter.getDeleteState());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshPage();
            }
        });
    }

    @Override
    public void onItemClick(String taskId) {
        // The presenter switches the task between downloading and paused. Row and button updates
        // come later, through events.
        presenter.startOrPauseTask(taskId);//下载状态切换(开始/暂停)
    }

    @Override
    public void onItemCheckChange(boolean isSelected, int totalCount, int checkedCount) {
        countSize = totalCount;
        if (isSelected) {
            nowDownloadCb.setSelected(true);
        } else {
            nowDownloadCb.setSelected(false);
        }
        nowDownloadConfirmTv.setText("删除(" + totalCount + ")");
    }

    @Override
    public void onDestroy() {
        // Unsubscribing here stops events from reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onConfirm(String actionId, boolean isOk) {
        switch (actionId) {
            case "deleteCourse":
                if(isOk){
                    presenter.delete(downLoadAdapter.getAllDeleteSelectModel());
                    List<DownloadCourseItemModel> deleteCourseDownloadInfos = downLoadAdapter.getAllDeleteSelectModel();
                    final List<String> deleteCourseIdStringList = new ArrayList<>();
                    // One map is reused. Each item overwrites "courseId" and is serialized at
                    // once, e.g. ids 42 and c43 give "[{"courseId":"42"}, {"courseId":"c43"}]"
                    // (Integer.valueOf threw on ids that are not numbers).
                    Map<String,String>courseIdMap=new HashMap<>();
                    for(int i=0;i<deleteCourseDownloadInfos.size();i++){
                        courseIdMap.put("courseId",deleteCourseDownloadInfos.get(i).getCourseId());
                        deleteCourseIdStringList.add(new JSONObject(courseIdMap).toString());
                    }
                    downLoadAdapter.notifyDataSetChanged();

                    // The ids are sent two seconds after the deletion. The runnable reads only the
                    // final list built above, so later changes to the adapter do not affect the
                    // message.
                    Handler handler =new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() { //delayMillis延时时长，单位：毫秒
                            RNMessageUtil rnMessageUtil = new RNMessageUtil();
                            rnMessageUtil.sendEvent("courseDeleted",deleteCourseIdStringList.toString());
                        }
                    }, 2000);

                }
                break;
        }
    }
}
