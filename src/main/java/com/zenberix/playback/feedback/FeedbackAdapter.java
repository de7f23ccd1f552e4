/*
 * Lists preset feedback options in a RecyclerView, where tapping a row flips that item's own
 * isSelected flag. The items are loaded once in the constructor, and the selection state lives on
 * the FeedbackItem objects themselves. getSelectedFeedback therefore reads the current choice
 * straight from the list. After each tap the whole list is rebound and the optional listener is
 * told, so its owner can recheck its state.
 */
package com.zenberix.playback.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewCache> {

    private Context mContext;
    private List<FeedbackItem> mFeedbackItems;

    public FeedbackAdapter(Context context) {
        mContext = context;

        // This list is the only copy of the selection state; toggles write into these item
        // objects.
        mFeedbackItems = FeedbackConfig.getFeedbackSelectors(context);
    }

    private ISelectChangedListener mListener;

    public void setSelectChangedListener(ISelectChangedListener listener) {
        mListener = listener;
    }


    @Override
    public ViewCache onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wzzb_playback_item_feedback, parent, false);
        return new ViewCache(view);
    }

    @Override
    public void onBindViewHolder(ViewCache holder, int position) {
        final FeedbackItem feedbackItem = mFeedbackItems.get(position);
        // A null entry is skipped, so it gets no text, no selected state and no click handler.
        if (feedbackItem == null) {
            return;
        }

        // Both the box and the label take the selected state, so their drawables switch together.
        holder.feedbackSelectorBox.setSelected(feedbackItem.isSelected);
        holder.feedbackDesc.setSelected(feedbackItem.isSelected);
        holder.feedbackDesc.setText(feedbackItem.desc);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The flag is flipped on the shared item, so getSelectedFeedback sees it with no
                // extra bookkeeping.
                feedbackItem.isSelected = !feedbackItem.isSelected;

                // A full rebind redraws every row; the listener is called only afterwards, so it
                // reads the updated flags.
                FeedbackAdapter.this.notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onSelectChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if (mFeedbackItems == null) {
            return 0;
        }
        return mFeedbackItems.size();
    }


    public static class ViewCache extends RecyclerView.ViewHolder {
        private ImageView feedbackSelectorBox;
        private TextView feedbackDesc;

        public ViewCache(View view) {
            super(view);

            feedbackSelectorBox = (ImageView) view.findViewById(R.id.feedback_selector_box);
            feedbackDesc = (TextView) view.findViewById(R.id.feedback_desc);

        }
    }

    /**
     * Builds a new list in adapter order; for A (selected), B and C (selected) it returns [A, C],
     * and an empty list when nothing is picked.
     */
    public List<FeedbackItem> getSelectedFeedback() {
        List<FeedbackItem> result = new ArrayList<>();
        for (FeedbackItem item : mFeedbackItems) {
            if (item.isSelected) {
                result.add(item);
            }
        }
        return result;
    }

    public interface ISelectChangedListener {
        void onSelectChanged();
    }

}
