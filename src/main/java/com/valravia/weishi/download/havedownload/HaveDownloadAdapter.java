/*
 * Shows each downloaded course record as a card in a RecyclerView and runs a multi-select delete
 * mode over those cards. On each bind it parses the record's JSON content into a
 * VideoDownloadItemModel. It then fills either a series card or a single-course card with cover,
 * title, expiry, description and total size. The isSelect flags on the caller's list are the
 * shared selection state: setDeleteState sets or clears them all and rebinds, and card or checkbox
 * clicks toggle one and report the new totals to the listener. getAllSelectVideoDownloadModel and
 * deleteAllSelectFile read those flags afterwards.
 */
package com.valravia.weishi.download.havedownload;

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
import com.valravia.weishi.download.OnHaveDLItemClickListener;
import com.valravia.weishi.model.DownloadCourseItemModel;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.utils.FileOperationUtil;
import com.valravia.weishi.utils.StorageUtil;
import com.valravia.weishi.utils.TimeUtil;
import com.squareup.picasso.Picasso;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HaveDownloadAdapter extends RecyclerView.Adapter<HaveDownloadAdapter.DownloadHolder> {

    private Object allFileSize;

    public static final String NOW_DOWNLOAD_FRAGMENT = "NOW_DOWNLOAD_FRAGMENT";
    public static final String HAVE_DOWNLOAD_FRAGMENT = "HAVE_DOWNLOAD_FRAGMENT";
    private String fgType;

    //是否显示多选按钮
    private AppConstants.DownLoadDeleteState dlState = AppConstants.DownLoadDeleteState.CANCEL;

    private Context context;
    /**
     * The constructor replaces this with the caller's own list object, so isSelect changes made
     * here are seen by whoever holds that list, and the other way round.
     */
    private List<DownloadCourseItemModel> dlCourseList = new ArrayList<>();

    //全选开关
    private boolean isAllSelect = true;
    private OnHaveDLItemClickListener itemClickListener;

    public HaveDownloadAdapter(Context context ,String fgType ,List<DownloadCourseItemModel> dlCourseList){
        this.context = context;
        this.fgType = fgType;
        this.dlCourseList = dlCourseList;
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; attaching here
        // would add it to the parent twice.
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_layout,parent,false);
        return new DownloadHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final DownloadHolder holder, final int position) {
        // The record's content field holds JSON, and it is parsed again on every bind rather than
        // cached.
        final VideoDownLoadModel model = dlCourseList.get(position);
        VideoDownloadItemModel courseItemModel = LPJsonUtils.parseString(model.content,VideoDownloadItemModel.class);
        // Series cards show the series cover, name and expiry and hide the download-state row,
        // since these items are already downloaded.
        if (courseItemModel.isSeriesCourse){
            holder.dlExpire.setVisibility(View.VISIBLE);
            holder.dlDownloadDescribe.setVisibility(View.VISIBLE);
            holder.dlDownloadState.setVisibility(View.GONE);
            Picasso.with(context).load(courseItemModel.seriesCoverUrl).into(holder.dlCover);
            holder.dlTitle.setText(courseItemModel.seriesName);
            if (courseItemModel.havePermission){
                // An expiration value of "0" means no expiry here, so the label is hidden but
                // still keeps its space (INVISIBLE rather than GONE).
                if (courseItemModel.seriesExpirationTime.equals("0")){
                    holder.dlExpire.setVisibility(View.INVISIBLE);
                }else {
                    // compareTime is true while the stored timestamp is still ahead of now, so the
                    // date is shown; otherwise the label reads as expired.
                    if (compareTime(courseItemModel.seriesExpirationTime))
                        holder.dlExpire.setText("过期时间："+TimeUtil.timeStamp2Date(courseItemModel.seriesExpirationTime ,""));
                    else
                        holder.dlExpire.setText("已过期");
                }
            }else {
                // Without permission the card is shown as expired whatever the stored time is.
                holder.dlExpire.setText("已过期");
            }

            // For example, 3 downloaded lessons in a series planned with 10 gives "系列 | 已下载3节 |
            // 共10节".
            holder.dlDescribe.setText("系列" + " | " + "已下载" + courseItemModel.courseItems.size() + "节" + " | " + "共" + courseItemModel.seriesPlanCourseCnt + "节");
            holder.dlSize.setText(getAllFileSize(courseItemModel.courseItems));
        }else {
            // Non-series records carry their single course as the first item; a null item returns
            // here, before the checkbox and click listeners below are set.
            VideoDownloadItemModel.CourseItem item = courseItemModel.courseItems.get(0);
            if (item == null) {
                return;
            }
            holder.dlTitle.setText(item.courseName);
            // Visibility is reset to VISIBLE because a recycled holder may have been hidden by an
            // earlier row with a "0" expiry.
            holder.dlExpire.setVisibility(View.VISIBLE);
            if (item.havePermission){
                if (item.expirationTime.equals("0")){
                    holder.dlExpire.setVisibility(View.INVISIBLE);
                }else {
                    if (compareTime(item.expirationTime))
                        holder.dlExpire.setText("过期时间："+TimeUtil.timeStamp2Date(item.expirationTime ,""));
                    else
                        holder.dlExpire.setText("已过期");
                }
            }else {
                holder.dlExpire.setText("已过期");
            }

            // A videoType of 2 is labelled as video, and every other value as live replay.
            String describe = item.videoType != 2 ? "直播回放" : "视频";
            holder.dlDescribe.setText(describe);
            holder.dlSize.setText(getAllFileSize(courseItemModel.courseItems));
            holder.dlDownloadState.setVisibility(View.GONE);
            Picasso.with(context).load(item.courseCoverUrl).into(holder.dlCover);
        }

        // Every state other than CANCEL shows the checkbox and mirrors the row's isSelect flag, so
        // the rebind after setDeleteState redraws all selections.
        if (dlState == AppConstants.DownLoadDeleteState.CANCEL) {//非删除状态
            holder.dlCb.setVisibility(View.GONE);
        }else if (dlState == AppConstants.DownLoadDeleteState.DELETE_ALL){//全选
            holder.dlCb.setVisibility(View.VISIBLE);
            holder.dlCb.setSelected(dlCourseList.get(position).isSelect);
        }else if (dlState == AppConstants.DownLoadDeleteState.DELETE_ALL_CANCEL){//全不选
            holder.dlCb.setVisibility(View.VISIBLE);
            holder.dlCb.setSelected(dlCourseList.get(position).isSelect);
        }else {//删除模式
            holder.dlCb.setVisibility(View.VISIBLE);
            holder.dlCb.setSelected(dlCourseList.get(position).isSelect);
        }
        // Toggles the button, writes the result back to the list item, then reports whether every
        // row is selected and how many are; for example, 2 of 3 selected gives (false, 2,
        // position).
        holder.dlCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.dlCb.setSelected(!holder.dlCb.isSelected());
                dlCourseList.get(position).isSelect = holder.dlCb.isSelected();
                boolean allSelect = checkIsAllSelect();
                int selectCount = getSelectCount();
                if (checkedChangeListener != null)
                    checkedChangeListener.onItemCheckChange(allSelect,selectCount,position);
            }
        });
        // In any delete state a card tap acts like the checkbox; in CANCEL it passes the record to
        // onItemClick instead.
        holder.dlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlState != AppConstants.DownLoadDeleteState.CANCEL) {
                    holder.dlCb.setSelected(!holder.dlCb.isSelected());
                    dlCourseList.get(position).isSelect = holder.dlCb.isSelected();
                    boolean allSelect = checkIsAllSelect();
                    int selectCount = getSelectCount();
                    if (checkedChangeListener != null)
                        checkedChangeListener.onItemCheckChange(allSelect,selectCount ,position);
                }else {
                    checkedChangeListener.onItemClick(model);
                }
            }
        });
    }

    /**
     * Parses the string as milliseconds since the epoch and returns true if that instant is later
     * than now; a non-numeric string throws NumberFormatException.
     */
    private boolean compareTime(String timeStamp){
        long timeStamp1 = Long.parseLong(timeStamp);
        java.util.Date date1 = new java.util.Date(timeStamp1);
        java.util.Date date2 = new java.util.Date();
        return date1.getTime()>date2.getTime();
    }

    /**
     * 检测是否是全选状态
     */
    private boolean checkIsAllSelect(){
        // An empty list counts as all selected, because the loop finds no unselected item.
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (!dlCourseList.get(i).isSelect) return false;
        }
        return true;
    }

    /**
     * 返回此次选中item的数量
     */
    private int getSelectCount(){
        int count = 0;
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (dlCourseList.get(i).isSelect) count++;
        }
        return count;
    }

    /**
     * Only swaps the list reference; the caller must call a notify method before the RecyclerView
     * shows the new list.
     */
    public void setDlCourseList(List<DownloadCourseItemModel> list){
        this.dlCourseList = list;
    }

    /**
     * For every selected record, deletes each lesson's folder under the save directory at
     * download/userId/courseId. It stops and returns false on the first folder that fails, or on
     * any exception, which is shown as a toast. Otherwise it returns the last delete result, which
     * is false when nothing was selected. Only files are touched here; database records are
     * removed separately by deleteCourseFromDao.
     */
    public boolean deleteAllSelectFile(){
        boolean deleted = false;
        for (int i = 0; i < dlCourseList.size(); i++) {
            VideoDownloadItemModel model = LPJsonUtils.parseString(dlCourseList.get(i).content, VideoDownloadItemModel.class);
            // The base path is rebuilt for each record, and each lesson's courseId plus a
            // separator is appended to it inside the loop.
            StringBuilder sp = new StringBuilder(StorageUtil.getSaveDirector(context)+ File.separator+"download"+File.separator+ AppConstants.userId+File.separator);
            if (dlCourseList.get(i).isSelect){
                try {
                    for (VideoDownloadItemModel.CourseItem item : model.courseItems) {
                        deleted = FileOperationUtil.deleteDirectory(sp + item.courseId + File.separator);
                        if (!deleted) return false;
                    }
                }catch (Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return deleted;
    }


    /**
     * Returns the selected records in list order; they are the same objects the adapter holds, not
     * copies made here.
     */
    public List<DownloadCourseItemModel> getAllSelectVideoDownloadModel(){
        List<DownloadCourseItemModel> list = new ArrayList<>();
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (dlCourseList.get(i).isSelect)
            list.add(dlCourseList.get(i));
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return dlCourseList.size();
    }

    /**
     * Setting the state also rewrites every isSelect flag: DELETE_ALL selects all,
     * DELETE_ALL_CANCEL and CANCEL clear all, and any other state keeps the current flags.
     * notifyDataSetChanged then rebinds each row so checkbox visibility follows the new state.
     */
    public void setDeleteState(AppConstants.DownLoadDeleteState dlState){
        this.dlState = dlState;
        switch (dlState){
            case DELETE_ALL:
                changeAllSelect();
                break;
            case DELETE_ALL_CANCEL:
                changeAllCancel();
                break;
            case CANCEL:
                changeAllCancel();
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    private void changeAllSelect(){
        for (int i = 0; i < dlCourseList.size(); i++) {
            dlCourseList.get(i).isSelect = true;
        }
    }

    private void changeAllCancel(){
        for (int i = 0; i < dlCourseList.size(); i++) {
            dlCourseList.get(i).isSelect = false;
        }
    }

    public void setOnItemClickListener(OnHaveDLItemClickListener listener){
        checkedChangeListener = listener;
    }
    /**
     * Receives both selection changes and plain item clicks, and is set only through
     * setOnItemClickListener.
     */
    private OnHaveDLItemClickListener checkedChangeListener;

    /**
     * Looks up each card's child views by id once per inflated row, so binds reuse these
     * references instead of searching again.
     */
    public class DownloadHolder extends RecyclerView.ViewHolder{
        ImageView dlCover;//封面
        TextView dlTitle;//标题
        TextView dlDescribe;//描述
        TextView dlExpire;//有效期
        TextView dlSize;//容量
        ImageButton dlCb;//多选按钮
        LinearLayout dlContainer;
        LinearLayout dlDownloadState;

        RelativeLayout dlDownloadDescribe;

        ProgressBar dlProgressBar;//进度条
        TextView percentTv;//进度百分比

        TextView downloadState;//下载状态

        DownloadHolder(View itemView) {
            super(itemView);
            dlCover = itemView.findViewById(R.id.weishi_download_card_cover_iv);
            dlTitle = itemView.findViewById(R.id.weishi_download_card_title_tv);
            dlExpire = itemView.findViewById(R.id.weishi_download_card_expire_tv);
            dlDescribe = itemView.findViewById(R.id.weishi_download_card_describe_tv);
            dlSize = itemView.findViewById(R.id.weishi_download_card_size_tv);
            dlCb = itemView.findViewById(R.id.weishi_download_card_cb);
            dlContainer = itemView.findViewById(R.id.weishi_download_card_ll);
            dlDownloadState = itemView.findViewById(R.id.weishi_download_state_ll);

            dlDownloadDescribe = itemView.findViewById(R.id.weishi_download_card_describe_rl);

            dlProgressBar = itemView.findViewById(R.id.weishi_now_download_pb);
            percentTv = itemView.findViewById(R.id.weishi_now_download_percent);
            downloadState = itemView.findViewById(R.id.weishi_now_download_state_tv);
        }
    }

    /**
     * Adds up each lesson's size field and formats the total with FileOperationUtil.getFileSize; a
     * null or empty list returns "0M" directly.
     */
    public String getAllFileSize(List<VideoDownloadItemModel.CourseItem> items){
        if (items == null || items.size() <= 0){
            return "0M";
        }
        long size = 0;
        for (VideoDownloadItemModel.CourseItem item : items) {
            size += item.size;
        }

        return FileOperationUtil.getFileSize(size);
    }
}
