/*
 * Shows the preset feedback options from FeedbackConfig as checkable rows. A tap on a row flips
 * that item's isSelected flag in place, redraws every row and then tells the listener.
 * getSelectedFeedback reads the same flags, so the list itself holds the selection state between
 * binds and recycling.
 */
package com.baijiahulian.live.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewCache>{

    private Context mContext;
    private List<FeedbackItem> mFeedbackItems;
    private ISelectChangedListener mListener;

    public FeedbackAdapter(Context context) {
        mContext = context;

        // The adapter keeps this list and changes its items directly; getItemCount treats a null
        // list as empty.
        mFeedbackItems = FeedbackConfig.getFeedbackSelectors(mContext);
    }

    public void setSelectChangedListener(ISelectChangedListener listener) {
        mListener = listener;
    }

    @Override
    public ViewCache onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_live_feedback, parent ,false);
        return new ViewCache(itemView);
    }

    @Override
    public void onBindViewHolder(ViewCache holder, int position) {
        final FeedbackItem feedbackItem = mFeedbackItems.get(position);
        // A null entry returns early, so the row gets no new state and no click listener from this
        // bind.
        if (feedbackItem == null) {
            return;
        }

        //选择框选定
        holder.feedbackSelectorBox.setSelected(feedbackItem.isSelected);
        //反馈简述选定
        holder.feedbackDesc.setSelected(feedbackItem.isSelected);
        //反馈简述
        holder.feedbackDesc.setText(feedbackItem.desc);
        //设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // The flag lives on the item and not on the holder, so the choice survives view
                // recycling.
                feedbackItem.isSelected = !feedbackItem.isSelected;
                // A full refresh rebinds every row from the flags, which redraws the box and the
                // label together.
                FeedbackAdapter.this.notifyDataSetChanged();

                // The listener is called after the flag changes, so getSelectedFeedback already
                // reflects this tap.
                if (mListener != null) {
                    mListener.onSelectChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFeedbackItems != null ? mFeedbackItems.size() : 0;
    }

    /**
     * Builds a new list of the checked items in adapter order; it is empty when nothing is
     * selected.
     */
    public List<FeedbackItem> getSelectedFeedback() {
        List<FeedbackItem> selectedFeedback = new ArrayList<>();
        for (FeedbackItem item : mFeedbackItems) {
            if (item.isSelected) {
                selectedFeedback.add(item);
            }
        }

        return selectedFeedback;
    }

    /**
     * Holds the box and label views, found once per inflated row.
     */
    public static class ViewCache extends RecyclerView.ViewHolder {

        private ImageView feedbackSelectorBox;
        private TextView feedbackDesc;

        public ViewCache(View itemView) {
            super(itemView);

            feedbackSelectorBox = (ImageView) itemView.findViewById(R.id.feedback_selector_box);
            feedbackDesc = (TextView) itemView.findViewById(R.id.feedback_desc);
        }
    }

    public interface ISelectChangedListener {
        void onSelectChanged();
    }
}
