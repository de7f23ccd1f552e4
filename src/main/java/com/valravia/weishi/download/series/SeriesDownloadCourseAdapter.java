/*
 * Lists the downloaded courses of one series in a RecyclerView and runs a multi-select delete mode
 * over them. The selection lives only in each CourseItem's isSelect flag, which is read and
 * written by the checkbox, row taps, setDeleteState's bulk changes, the two selection getters and
 * deleteAllSelectFile. Callers switch modes through setDeleteState, which rewrites the flags and
 * rebinds every row. After each single toggle, the registered listener gets the all-selected
 * status and the selected count. Outside edit mode, a row tap starts offline playback from a local
 * path.
 */
package com.valravia.weishi.download.series;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.download.OnNowDLItemClickListener;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.room.playback.PlaybackUtil;
import com.valravia.weishi.utils.FileOperationUtil;
import com.valravia.weishi.utils.StorageUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SeriesDownloadCourseAdapter extends RecyclerView.Adapter<SeriesDownloadCourseAdapter.DownloadHolder> {
    private Context context;
    private Object allFileSize;
    private boolean isAllSelect = true;//是否全部选中

    /**
     * Backing list for the rows; the constructor and setDlCourseList store the caller's list
     * reference, so isSelect changes land on the caller's item objects.
     */
    private List<VideoDownloadItemModel.CourseItem> dlCourseList = new ArrayList<>();
    private OnNowDLItemClickListener checkedChangeListener;
    /**
     * Starts in CANCEL, so rows show no checkbox and a tap plays the course until setDeleteState
     * is called.
     */
    private AppConstants.DownLoadDeleteState deleteState = AppConstants.DownLoadDeleteState.CANCEL;

    public SeriesDownloadCourseAdapter(Context context, List<VideoDownloadItemModel.CourseItem> coursesList) {
        this.context = context;
        this.dlCourseList = coursesList;
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadHolder(LayoutInflater.from(context).inflate(R.layout.item_download_layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(DownloadHolder holder, final int position) {
        final VideoDownloadItemModel.CourseItem itemSeries = dlCourseList.get(position);
        // A null entry returns before any view is set or any click listener is attached.
        if (itemSeries == null)
            return;
        holder.dlTitle.setText(itemSeries.courseName);
        TextView textView = holder.dlExpire;
        textView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(textView, View.INVISIBLE);
        String string = "视频";
        // Only videoType 2 gets the first label; every other type, including 1, 3 and 4, gets the
        // replay label.
        if (itemSeries.videoType != 2) {
            string = "直播回放";
        }
        holder.dlDescribe.setText(string);
        // Uses the same formatter as getAllFileSize, so a row size and the total are shown alike.
        holder.dlSize.setText(FileOperationUtil.getFileSize(itemSeries.size));
        LinearLayout linearLayout = holder.dlDownloadState;
        // Both the expiry text and the download-state panel are hidden for every row in this list.
        linearLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(linearLayout, View.GONE);
        // Picasso loads the cover asynchronously into the row's ImageView.
        Picasso.with(context).load(itemSeries.courseCoverUrl).into(holder.dlCover);
        // In every edit state the checkbox's selected look is taken from the model's isSelect;
        // setDeleteState has already set the matching isSelect flags on the models.
        if (deleteState == AppConstants.DownLoadDeleteState.CANCEL) {
            holder.dlCb.setVisibility(View.GONE);  //点击编辑取消,复选框不显示
        } else if (deleteState == AppConstants.DownLoadDeleteState.DELETE_ALL) {
            holder.dlCb.setVisibility(View.VISIBLE); //点击全选
            holder.dlCb.setSelected(itemSeries.isSelect);
        } else if (deleteState == AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL) {
            holder.dlCb.setVisibility(View.VISIBLE);//点击全选取消
            holder.dlCb.setSelected(itemSeries.isSelect);
        } else {
            holder.dlCb.setVisibility(View.VISIBLE); //点击编辑,复选框显示
            holder.dlCb.setSelected(itemSeries.isSelect);
        }

        // Flips the view first and then copies its state into the model, so the view and the model
        // agree. Both counts are then recomputed by scanning the whole list. The position used is
        // the one captured at bind time.
        holder.dlCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                holder.dlCb.setSelected(!holder.dlCb.isSelected());
                dlCourseList.get(position).isSelect = holder.dlCb.isSelected();
                if (checkedChangeListener != null) {
                    boolean isAll = checkIsAllSelect();
                    int count = getSelectCount();
                    checkedChangeListener.onItemCheckChange(isAll, count, position);
                }
            }
        });//往外面传数据

        holder.dlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // In any edit state a row tap acts exactly like a tap on the checkbox.
                if (deleteState != AppConstants.DownLoadDeleteState.CANCEL) {//不是取消
                    holder.dlCb.setSelected(!holder.dlCb.isSelected());
                    dlCourseList.get(position).isSelect = holder.dlCb.isSelected();
                    if (checkedChangeListener != null) {
                        boolean isAll = checkIsAllSelect();
                        int count = getSelectCount();
                        checkedChangeListener.onItemCheckChange(isAll, count, position);
                    }
                } else {
                    String localUrl;
                    // Type 2 plays from the item's own filePath. Other types use the course
                    // directory <saveDir>/download/<userId>/<courseId>/, the same directory
                    // deleteAllSelectFile removes; for example, courseId "c1" gives
                    // .../download/<userId>/c1/.
                    if (itemSeries.videoType == 2) {//视频直接播放
                        localUrl = dlCourseList.get(position).filePath;
                    } else {
                        localUrl = StorageUtil.getSaveDirector(context)+ File.separator+"download"+ File.separator+ AppConstants.userId+ File.separator
                                + itemSeries.courseId+ File.separator;
                    }

                    // The course id is passed for both id arguments, and the same local path for
                    // both path arguments.
                    PlaybackUtil.offlinePlay(context,
                            itemSeries.courseId,
                            itemSeries.courseId,
                            localUrl,
                            localUrl,
                            getEntityType(itemSeries));
                }
            }
        });//加判断，取消编辑才可以直接点击
    }

    /**
     * Maps videoType to the playback entity type: 2 gives "2" and 3 gives "3". Type 1, type 4, any
     * other value and a null item all give "1".
     */
    private String getEntityType(VideoDownloadItemModel.CourseItem courseItem) {
        String type = "1";
        if (courseItem != null) {
            if (courseItem.videoType == 1) {
                type = "1";
            } else if (courseItem.videoType == 2) {
                type = "2";
            } else if (courseItem.videoType == 3) {
                type = "3";
            } else if (courseItem.videoType == 4) {
            }
        }
        return type;
    }

    /**
     * 判断是否全选
     */
    private boolean checkIsAllSelect() {
        // An empty list returns true, because the loop never runs.
        boolean isAll = true;
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (!dlCourseList.get(i).isSelect) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    /**
     * 判断选择的数目
     */
    private int getSelectCount() {
        // Counts flags over the whole list; it is paired with checkIsAllSelect for each listener
        // call.
        int number = 0;
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (dlCourseList.get(i).isSelect) {
                number++;
            }
        }
        return number;
    }

    public void setDlCourseList(List<VideoDownloadItemModel.CourseItem> list) {
        // Does not call notifyDataSetChanged, so the shown rows change only on the next refresh of
        // the adapter.
        this.dlCourseList = list;
    }

    @Override
    public int getItemCount() {
        return dlCourseList.size();
    }

    /**
     * Caches each inflated row's views once. The progress bar, percent text, state text and
     * describe layout are looked up, but onBindViewHolder never sets them.
     */
    public class DownloadHolder extends RecyclerView.ViewHolder {
        ImageView dlCover;
        TextView dlTitle;
        TextView dlExpire;
        TextView dlDescribe;
        TextView dlSize;
        ImageButton dlCb;
        LinearLayout dlContainer;//前面整个
        LinearLayout dlDownloadState;//后面状态
        RelativeLayout dlDownloadDescribe;
        ProgressBar dlProgressBar;
        TextView percentTv;
        TextView downloadState;

        DownloadHolder(View view) {
            super(view);
            dlCover = (ImageView) view.findViewById(R.id.weishi_download_card_cover_iv);
            dlTitle = (TextView) view.findViewById(R.id.weishi_download_card_title_tv);
            dlExpire = (TextView) view.findViewById(R.id.weishi_download_card_expire_tv);
            dlDescribe = (TextView) view.findViewById(R.id.weishi_download_card_describe_tv);
            dlSize = (TextView) view.findViewById(R.id.weishi_download_card_size_tv);
            dlCb = (ImageButton) view.findViewById(R.id.weishi_download_card_cb);
            dlContainer = (LinearLayout) view.findViewById(R.id.weishi_download_card_ll);
            dlDownloadState = (LinearLayout) view.findViewById(R.id.weishi_download_state_ll);
            dlDownloadDescribe = (RelativeLayout) view.findViewById(R.id.weishi_download_card_describe_rl);
            dlProgressBar = (ProgressBar) view.findViewById(R.id.weishi_now_download_pb);
            percentTv = (TextView) view.findViewById(R.id.weishi_now_download_percent);
            downloadState = (TextView) view.findViewById(R.id.weishi_now_download_state_tv);
        }
    }


    public void setDeleteState(AppConstants.DownLoadDeleteState deleteState) {
        // The state is stored before the flags change and notifyDataSetChanged rebinds every row,
        // so each checkbox reads the new isSelect. DELETE_ALL sets every flag; DELETE_ALL_CANCEL
        // and CANCEL clear them all; the edit state keeps the current flags. The listener is not
        // called here.
        this.deleteState = deleteState;
        switch (deleteState) {
            case DELETE_ALL://点击全选
                changeAllSelect();
                break;
            case DELETE_ALL_CANCEL://点击全选取消
                changeAllCancel();
                break;
            case CANCEL://点击取消
                changeAllCancel();
                break;
            default://点击编辑
                break;
        }
        notifyDataSetChanged();
    }

    private void changeAllSelect() {
        for (int i = 0; i < dlCourseList.size(); i++) {
            dlCourseList.get(i).isSelect = true;
        }
    }

    private void changeAllCancel() {
        for (int i = 0; i < dlCourseList.size(); i++) {
            dlCourseList.get(i).isSelect = false;
        }
    }

    /**
     * 将点击传进来的选中或者全选状态，传给点击, 主要是往外传
     */
    public void setOnItemClickListener(OnNowDLItemClickListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * A null or empty list gives "0M" without calling getFileSize. Otherwise the item sizes are
     * summed in a long.
     */
    public String getAllFileSize(List<VideoDownloadItemModel.CourseItem> lists) {
        // Sizes are summed before formatting; for example, items of 100 and 250 become one call
        // with 350.
        if (lists != null && lists.size() > 0) {
            long allSize = 0;
            for (VideoDownloadItemModel.CourseItem item : lists) {
                allSize += item.size;
            }
            return FileOperationUtil.getFileSize(allSize);
        }
        return "0M";
    }

    /**
     * Returns a new list of the same item objects, in list order; getAllSelectCourseItem below is
     * its complement.
     */
    public List<VideoDownloadItemModel.CourseItem> getAllNotSelectCourseItem() {
        List<VideoDownloadItemModel.CourseItem> courseItemList = new ArrayList<>();
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (dlCourseList.get(i).isSelect) continue;
            else {
                courseItemList.add(dlCourseList.get(i));
            }
        }
        return courseItemList;
    }

    public List<VideoDownloadItemModel.CourseItem> getAllSelectCourseItem() {
        List<VideoDownloadItemModel.CourseItem> courseItemList = new ArrayList<>();
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (dlCourseList.get(i).isSelect) courseItemList.add(dlCourseList.get(i));
            else {
                continue;
            }
        }
        return courseItemList;
    }

    /**
     * Deletes the course directory of each selected item. The first exception shows its message in
     * a toast and returns false, leaving earlier directories deleted and later ones untouched. The
     * result is true only if at least one selected directory was deleted. Items stay in the list
     * with their flags unchanged.
     */
    public boolean deleteAllSelectFile() {
        boolean deleted = false;
        for (int i = 0; i < dlCourseList.size(); i++) {
            VideoDownloadItemModel.CourseItem item = dlCourseList.get(i);
            // The base user directory is rebuilt on every pass; only selected items append their
            // courseId to it.
            StringBuilder filePath = new StringBuilder(StorageUtil.getSaveDirector(context) + File.separator+"download"+ File.separator+ AppConstants.userId+File.separator);//删除的file
            if (dlCourseList.get(i).isSelect) {
                filePath.append(item.courseId).append(File.separator);
                try {
                    FileOperationUtil.deleteDirectory(filePath.toString());
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    return false;
                }
                deleted = true;
            }
        }
        return deleted;
    }
}
