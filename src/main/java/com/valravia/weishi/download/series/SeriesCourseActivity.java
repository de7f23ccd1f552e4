/*
 * Shows the downloaded lessons of one series, chosen by the id in the launching Intent, and lets
 * the user select and delete them. init creates the presenter, which calls setPresenter, before
 * initData, because initData reads through the presenter. The activity finishes when no record
 * loads. courseList holds the record's lessons in reverse order, so the kept lessons are reversed
 * back before they are written. The delete-mode bar, the select-all button and the adapter's check
 * callbacks all update countSize, which the confirm label shows. A confirmed delete rewrites the
 * record, posts EventBus and RN messages, then reloads the page from storage.
 */
package com.valravia.weishi.download.series;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.base.BaseActivity;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.download.OnNowDLItemClickListener;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.rn.RNMessageUtil;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Description:系列课程
 */

public class SeriesCourseActivity extends BaseActivity implements SeriesActivityContract.View,OnNowDLItemClickListener {
  public static final String Tag = SeriesCourseActivity.class.getSimpleName();
  public static final String SERIES_COURSE_ID = "SERIES_COURSE_ID";
  public static final int SERIES_COURSE_RESULT_CODE = 1001;
  private RecyclerView seriesRv;
  private SeriesDownloadCourseAdapter adapter;
  /**
   * Replaced by the parsed record's list in initData; the adapter is handed whichever list is
   * current at construction and on refresh.
   */
  private List<VideoDownloadItemModel.CourseItem> courseList = new ArrayList<>();
  private String seriesCourseId;
  private VideoDownloadItemModel itemModel;
  private SeriesActivityContract.Presenter presenter;
  private ImageButton seriesCB;
  private LinearLayout seriesDeleteLL;
  private TextView seriesCountTv;
  private TextView seriesDeleteConfirmTv;
  private RelativeLayout seriesDeleteRl;
  /**
   * Number of lessons selected for deletion, shown in the confirm label as "删除(n)".
   */
  private int countSize = 0;
  private boolean isDelete;//是否已经进入删除状态
  private TextView seriesDeleteTv;
  private ImageView seriesCountIv;
  private ImageView seriesMoreIv;

  /**
   * Builds the launch Intent with the series id that init reads back under SERIES_COURSE_ID.
   */
  public static Intent getIntent(Context context,String  courseId) {
    Intent intent = new Intent(context, SeriesCourseActivity.class);
    intent.putExtra(SERIES_COURSE_ID,courseId);
    return intent;
  }
  @Override
  protected int getLayoutId() {
    return R.layout.activity_downlaod_series_layout;
  }

  @Override
  protected void init() {
    // the presenter registers itself through setPresenter
    new DownloadSeriesPresenter(SeriesCourseActivity.this,
        WSVideoDownloadManager.getInstance(getApplication(), 3));
    // The id must be read before initData, which looks the record up by it.
    seriesCourseId = getIntent().getStringExtra(SERIES_COURSE_ID);
    setTitle("");
    initData();

    initSeriesView();
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    seriesRv.setLayoutManager(linearLayoutManager);
    adapter = new SeriesDownloadCourseAdapter(this, courseList);
    adapter.setOnItemClickListener(this);
    seriesRv.setAdapter(adapter);
    initListener();
  }

  private void initData() {
    // A missing record clears the list and leaves itemModel as it was; on first load that leaves
    // it null, and initSeriesView then finishes the activity.
    VideoDownLoadModel dbModel = presenter.getSeriesCourse(seriesCourseId);
    if (dbModel == null) {
      courseList.clear();
    } else {
      itemModel = LPJsonUtils.parseString(dbModel.content, VideoDownloadItemModel.class);
      courseList = itemModel.courseItems;
      // Reverses in place, so lessons appear in the opposite of their stored order.
      Collections.reverse(courseList);
    }
  }

  private void initSeriesView() {
    //删除view
    seriesCB = (ImageButton) findViewById(R.id.weishi_series_course_cb);
    seriesDeleteLL = findViewById(R.id.weishi_series_course_delete_ll);
    seriesCountTv = findViewById(R.id.weishi_series_course_count_tv);
    seriesRv = findViewById(R.id.weishi_fragment_have_download_rv);
    seriesDeleteConfirmTv = findViewById(R.id.weishi_series_course_delete_confirm_tv);
    seriesDeleteTv = findViewById(R.id.weishi_series_course_delete_tv);
    seriesDeleteRl = findViewById(R.id.weishi_series_course_control_rl);
    seriesCountIv = findViewById(R.id.weishi_series_course_delete_iv);
    seriesMoreIv = findViewById(R.id.weishi_series_course_count_iv);
    // Without a parsed record there is nothing to show. finish does not stop init, so the adapter
    // and listeners are still set up.
    if (itemModel == null) {
      finish();
      return;
    }
    // A blank count gives "下载更多(共条)".
    seriesCountTv.setText("下载更多(共" +
        (TextUtils.isEmpty(itemModel.seriesCacheCount) ? "" : itemModel.seriesCacheCount) +
        "条)");
    setTitle(itemModel.seriesName);

  }


  private void initListener() {
    //删除
    seriesDeleteLL.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeDeleteBarState(true);
      }
    });
    //全选
    seriesCB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Selecting all sets countSize to the full list size. Deselecting resets it to zero, using
        // DELETE_ALL_CANCEL in delete mode and CANCEL otherwise.
        seriesCB.setSelected(!seriesCB.isSelected());
        if (seriesCB.isSelected()) {
          setDeleteState(AppConstants.DownLoadDeleteState.DELETE_ALL);
        } else {
          if (isDelete) {
            setDeleteState(AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL);
          } else {
            setDeleteState(AppConstants.DownLoadDeleteState.CANCEL);
          }
        }
        changeCountTvState(true);
      }
    });
    //确定删除
    seriesDeleteConfirmTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (adapter != null && presenter != null) {
          // If every item is unselected, nothing is chosen, so the user is prompted instead of
          // shown the dialog.
          if (adapter.getAllNotSelectCourseItem().size() == adapter.getItemCount()) {
            Toast.makeText(SeriesCourseActivity.this, "请选中想要删除的课节",
                Toast.LENGTH_SHORT).show();
          } else {
            new MaterialDialog.Builder(SeriesCourseActivity.this).title("是否确认删除").content("")
                .positiveText("是")
                .negativeText("否")
                .positiveColor(getResources().getColor(R.color.red_n))
                .neutralColor(getResources().getColor(R.color.red_n))
                .negativeColor(getResources().getColor(R.color.red_n))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    try {
                      // The kept lessons are copied so reversing them back to stored order does
                      // not reorder the adapter's own list.
                      if (adapter.deleteAllSelectFile()) {
                        List<VideoDownloadItemModel.CourseItem> keptList =
                            new ArrayList<>(adapter.getAllNotSelectCourseItem());
                        Collections.reverse(keptList);
                        presenter.deleteCourseItemFromDao(keptList,
                            seriesCourseId);
                        DownloadEventType type = new DownloadEventType(DownloadEventType.DELETE_SERIES);
                        EventBus.getDefault().post(type);
                        // 发送RN通知
                        List<VideoDownloadItemModel.CourseItem> deleteList = adapter.getAllSelectCourseItem();
                        List<String> courseIds = new ArrayList<>();
                        // One map is reused and its courseId overwritten each pass. For deleted
                        // lessons "a" and "b", the event text becomes [{"courseId":"a"},
                        // {"courseId":"b"}].
                        Map<String, Object> courseMap = new HashMap<>();
                        for (int i = 0; i < deleteList.size(); i++) {
                          courseMap.put("courseId", deleteList.get(i).courseId);
                          courseIds.add(new JSONObject(courseMap).toString());

                        }
                        new RNMessageUtil().sendEvent("courseDeleted",
                            courseIds.toString());

                        adapter.notifyDataSetChanged();
                      } else {
                        Toast.makeText(SeriesCourseActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                      }
                    } catch (Exception e) {
                      // Any exception is logged and shown as a toast. The finally block reloads
                      // the page whether the delete succeeded, failed or threw.
                      Log.e(Tag, e.getMessage());
                      Toast.makeText(SeriesCourseActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
                          .show();
                    } finally {
                      refreshPage();
                    }
                  }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(@NonNull MaterialDialog dialog,
                      @NonNull DialogAction which) {
                    dialog.dismiss();
                  }
                })
                .build()
                .show();
          }
        }
      }
    });
    //更多课程
    seriesCountTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Posts a DOWN_LOAD_MORE event with the series id and the record's purchaseId. finish does
        // not end this handler, so the RN event below is still sent with {"seriesId": id}.
        DownloadEventType type = new DownloadEventType(DownloadEventType.DOWN_LOAD_MORE);
        type.add("courseId", seriesCourseId);
        type.add("purchaseId", itemModel.purchaseId);

        EventBus.getDefault().post(type);
        finish();

        Map<String, Object> params = new HashMap<>();
        params.put("seriesId", seriesCourseId);
        JSONObject jsonObject = new JSONObject(params);
        new RNMessageUtil().sendEvent("seriesDownloadMore",
            jsonObject.toString());
      }
    });

  }

  private void refreshPage() {
    // Reloads from storage and passes false, which keeps the current delete mode but redraws its
    // bar. An empty list shows the empty view and hides the control bar and confirm label.
    initData();
    adapter.setDlCourseList(courseList);
    changeDeleteBarState(false);
    if (courseList.size() == 0) {
      setEmptyViewIsShow(true);
      seriesDeleteRl.setVisibility(View.GONE);
      seriesDeleteConfirmTv.setVisibility(View.GONE);
    } else {
      setEmptyViewIsShow(false);
      seriesDeleteRl.setVisibility(View.VISIBLE);
    }
    seriesCountTv.setText("下载更多(共" +
        (TextUtils.isEmpty(itemModel.seriesCacheCount) ? "" : itemModel.seriesCacheCount) +
        "条)");

  }

  /**
   * 改变删除状态栏显示
   */
  private void changeDeleteBarState(boolean userState) {
    // true toggles delete mode; false keeps the mode and only reapplies its views. For example,
    // refreshPage in delete mode stays in delete mode, with the selection reset to zero.
    this.isDelete = userState ? !isDelete :isDelete;
    if (isDelete) {
      seriesCB.setVisibility(View.VISIBLE);
      seriesCountIv.setVisibility(View.GONE);

      // Entering delete mode clears any selection, so the confirm label starts at "删除(0)".
      setDeleteState(AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL);
      seriesCountTv.setText("全部");
      seriesCountTv.setTextColor(ContextCompat.getColor(this, R.color.gray_550));
      seriesMoreIv.setVisibility(View.GONE);
      seriesDeleteTv.setText("取消");
      seriesDeleteTv.setTextColor(ContextCompat.getColor(this, R.color.red_n));
      changeCountTvState(true);
    } else {
      seriesCB.setSelected(false);
      seriesCB.setVisibility(View.GONE);
      setDeleteState(AppConstants.DownLoadDeleteState.CANCEL);
      seriesDeleteTv.setText("删除");
      seriesCountIv.setVisibility(View.VISIBLE);

      seriesCountTv.setText("下载更多(共" +
          (TextUtils.isEmpty(itemModel.seriesCacheCount) ? "" : itemModel.seriesCacheCount) +
          "条)");
      seriesCountTv.setTextColor(ContextCompat.getColor(this, R.color.red_n));
      seriesMoreIv.setVisibility(View.VISIBLE);
      seriesDeleteTv.setTextColor(ContextCompat.getColor(this, R.color.gray_550));
      changeCountTvState(false);
    }
  }

  /**
   * 改变选中数字显示状态（enable为true时为显示，enable为false为隐藏）
   */
  public void changeCountTvState(boolean enable) {
    if (enable) {
      seriesDeleteConfirmTv.setVisibility(View.VISIBLE);
      seriesDeleteConfirmTv.setText("删除(" + countSize + ")");
    } else {
      seriesDeleteConfirmTv.setVisibility(View.GONE);
    }
  }

  /**
   * 设置当前删除状态
   */
  public void setDeleteState(AppConstants.DownLoadDeleteState state) {
    // CANCEL and DELETE_ALL_CANCEL both zero the count, and DELETE_ALL counts every lesson. Any
    // other state leaves countSize unchanged. The adapter is told the state in every case.
    if (state == AppConstants.DownLoadDeleteState.CANCEL) {
      countSize = 0;
    } else if (state == AppConstants.DownLoadDeleteState.DELETE_ALL) {
      countSize = courseList.size();
    } else if (state == AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL) {
      countSize = 0;
    }
    adapter.setDeleteState(state);
  }

  @Override
  protected void backClick() {
    // Returns a fixed result code, so the launching screen knows this page was closed by its back
    // button.
    setResult(SERIES_COURSE_RESULT_CODE);
    finish();
  }

  @Override
  public void setPresenter(SeriesActivityContract.Presenter presenter) {
    this.presenter = presenter;

  }

  /**
   * Item taps are ignored on this screen.
   */
  @Override
  public void onItemClick(String id) {
  }

  @Override
  public void onItemCheckChange(boolean isCheckNow, int countNow, int position) {
    // The adapter supplies the running count and whether every item is selected, which
    // select-all follows.
    countSize = countNow;
    if (isCheckNow) {
      seriesCB.setSelected(true);
    } else {
      seriesCB.setSelected(false);
    }
    changeCountTvState(true);
  }

}
