/*
 * Binds each download row from a DownloadCourseItemModel: the model's content JSON gives the title
 * and cover of its first course item, and its completed and total sizes drive the progress bar,
 * percentage and size text. The field dlState decides whether rows are in delete mode. In delete
 * mode the selection button shows, and button and row taps toggle the model's isSelect flag and
 * report counts to the listener. Outside delete mode a row tap passes the row's taskId to the
 * listener. notifyDLItemSpeed feeds in progress for one task and rebinds only its row.
 */
package com.valravia.weishi.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.download.OnNowDLItemClickListener;
import com.valravia.weishi.model.DownloadCourseItemModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.utils.FileOperationUtil;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the downloads in progress (task state 0 downloading, 1 paused, 2 failed, 3 waiting) with
 * their progress. In delete mode each item carries a selection flag.
 */
public class DownLoadAdapter extends RecyclerView.Adapter<DownLoadAdapter.DownloadHolder> {

    private String fgType;
    /**
     * Only CANCEL counts as normal mode; every other value, including DELETE_ALL and
     * DELETE_ALL_CANCEL, puts rows in delete mode in onBindViewHolder and in the row click
     * handler.
     */
    private AppConstants.DownLoadDeleteState dlState = AppConstants.DownLoadDeleteState.CANCEL;
    private Context context;
    /**
     * The constructor and setDLCourseList keep the caller's list object itself, so isSelect, size
     * and state changes made here show up in that list too.
     */
    private List<DownloadCourseItemModel> dlCourseList = new ArrayList<>();
    private OnNowDLItemClickListener itemClickListener;

    public DownLoadAdapter(Context context, String fgType, List<DownloadCourseItemModel> dlCourseList) {
        this.context = context;
        this.fgType = fgType;
        this.dlCourseList = dlCourseList;
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_layout, parent, false);
        return new DownloadHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadHolder holder, final int position) {
        final DownloadCourseItemModel model = dlCourseList.get(position);
        // content must parse to a model whose courseItems has at least one entry; only the first
        // entry supplies title and cover.
        VideoDownloadItemModel courseItemModel = LPJsonUtils.parseString(model.content, VideoDownloadItemModel.class);
        VideoDownloadItemModel.CourseItem item = courseItemModel.courseItems.get(0);
        holder.dlTitle.setText(item.courseName);
        Picasso.with(context).load(item.courseCoverUrl).into(holder.dlCover);
        holder.dlDownloadDescribe.setVisibility(View.GONE);
        holder.dlDownloadState.setVisibility(View.VISIBLE);
        showProgress(holder, model);

        // The button's selected state is set from the model only in delete mode; in normal mode
        // the button is hidden, so a stale state left in a recycled holder is never seen.
        if (dlState == AppConstants.DownLoadDeleteState.CANCEL) {
            holder.dlCb.setVisibility(View.GONE);
        } else {
            holder.dlCb.setVisibility(View.VISIBLE);
            holder.dlCb.setSelected(model.isSelect);
        }
        // Listeners are replaced on each bind and capture this bind's holder and position;
        // toggleSelect uses that position to write the flag back into the list.
        holder.dlCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect(holder, position);
            }
        });
        holder.dlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a tap anywhere on the row acts like the selection button;
                // otherwise the task id goes to the listener if one is set.
                if (dlState != AppConstants.DownLoadDeleteState.CANCEL) {
                    toggleSelect(holder, position);
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(model.taskId);
                }
            }
        });
    }

    /**
     * Flips the button, copies its new state into the model, then reports whether all rows are
     * selected, how many are, and how many rows there are: with three rows where this tap makes
     * two selected, the listener gets (false, 2, 3).
     */
    private void toggleSelect(DownloadHolder holder, int position) {
        holder.dlCb.setSelected(!holder.dlCb.isSelected());
        dlCourseList.get(position).isSelect = holder.dlCb.isSelected();
        if (itemClickListener != null) {
            itemClickListener.onItemCheckChange(checkIsAllSelect(), getAllDeleteSelectModel().size(), dlCourseList.size());
        }
    }

    private void showProgress(DownloadHolder holder, DownloadCourseItemModel model) {
        // The product is taken in long arithmetic before the cast: 512 of 2048 bytes gives 51200 /
        // 2048 = 25. A total of zero or less shows 0% instead of dividing by zero.
        int percent = model.totalSize > 0 ? (int) (model.compileSize * 100 / model.totalSize) : 0;
        holder.dlProgressBar.setProgress(percent);
        holder.percentTv.setText(percent + "%");
        holder.dlSize.setText(FileOperationUtil.getFileSize(model.compileSize) + "/" + FileOperationUtil.getFileSize(model.totalSize));
        switch (model.state) {
            case 0:
                holder.downloadState.setText(R.string.weishi_download_state_downloading);
                break;
            case 1:
                holder.downloadState.setText(R.string.weishi_download_state_pause);
                break;
            case 2:
                holder.downloadState.setText(R.string.weishi_download_state_failed);
                break;
            // State 3 and any value other than 0, 1 or 2 show the waiting text.
            default:
                holder.downloadState.setText(R.string.weishi_download_state_waiting);
        }
    }

    /**
     * Updates the progress of the row whose task id matches; sizes are byte counts as strings.
     */
    public void notifyDLItemSpeed(String taskId, String completedSize, String totalSize) {
        // Only the first row with an equal taskId changes; if none matches, nothing happens. Both
        // size strings must be decimal numbers or Long.parseLong throws NumberFormatException. A
        // progress report also sets state back to 0, downloading, and only that row is rebound.
        for (int i = 0; i < dlCourseList.size(); i++) {
            DownloadCourseItemModel model = dlCourseList.get(i);
            if (model.taskId != null && model.taskId.equals(taskId)) {
                model.compileSize = Long.parseLong(completedSize);
                model.totalSize = Long.parseLong(totalSize);
                model.state = 0;
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * True when every flag is set, and also true for an empty list.
     */
    public boolean checkIsAllSelect() {
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (!dlCourseList.get(i).isSelect) return false;
        }
        return true;
    }

    /**
     * Returns a new list of the selected models in list order; its size is the count passed to
     * onItemCheckChange.
     */
    public List<DownloadCourseItemModel> getAllDeleteSelectModel() {
        List<DownloadCourseItemModel> list = new ArrayList<>();
        for (int i = 0; i < dlCourseList.size(); i++) {
            if (dlCourseList.get(i).isSelect)
                list.add(dlCourseList.get(i));
        }
        return list;
    }

    /**
     * Swaps in the caller's list and rebinds all rows; the delete state is kept.
     */
    public void setDLCourseList(List<DownloadCourseItemModel> list) {
        this.dlCourseList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dlCourseList.size();
    }

    public AppConstants.DownLoadDeleteState getDeleteState() {
        return dlState;
    }

    /**
     * DELETE_ALL selects every item; CANCEL and DELETE_ALL_CANCEL clear all flags; other states
     * keep them. All rows are then rebound.
     */
    public void setDeleteState(AppConstants.DownLoadDeleteState dlState) {
        this.dlState = dlState;
        switch (dlState) {
            case DELETE_ALL:
                for (int i = 0; i < dlCourseList.size(); i++) {
                    dlCourseList.get(i).isSelect = true;
                }
                break;
            case DELETE_ALL_CANCEL:
            case CANCEL:
                for (int i = 0; i < dlCourseList.size(); i++) {
                    dlCourseList.get(i).isSelect = false;
                }
                break;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnNowDLItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Looks each view up once per inflated row from item_download_layout, so binds do not repeat
     * findViewById.
     */
    public class DownloadHolder extends RecyclerView.ViewHolder {
        ImageView dlCover;
        TextView dlTitle;
        TextView dlSize;
        ImageButton dlCb;
        LinearLayout dlContainer;
        LinearLayout dlDownloadState;
        RelativeLayout dlDownloadDescribe;
        ProgressBar dlProgressBar;
        TextView percentTv;
        TextView downloadState;

        DownloadHolder(View itemView) {
            super(itemView);
            dlCover = itemView.findViewById(R.id.weishi_download_card_cover_iv);
            dlTitle = itemView.findViewById(R.id.weishi_download_card_title_tv);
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
}
