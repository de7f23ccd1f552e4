/*
 * Binds string items into rows that use the string either as an image source or as bold text,
 * chosen by the isRankImage and isRankView flags inherited from the base controller. Image rows
 * are inflated new each time and loaded with Glide. Text rows reuse a passed-in row through a
 * holder stored on its tag. buildTextView picks which of two TextViews shows the text, and each
 * row's click reports the bound string to the listener from setOnItemClickListener. Subclasses
 * supply only the layout, which must contain the view ids looked up here.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.microphone.BaseViewGroupController;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public abstract class QuickSendController extends BaseViewGroupController<String> {

    private OnItemClickListener listener;
    private View mView;

    public QuickSendController(Context context, ViewGroup parent) {
        super(parent);
        this.context = context;
    }

    @Override
    protected View bindView(final View contentView, ViewGroup parent, final String itemData) {
        ViewHolder holder;
        View view = null;
        // In image mode the string is handed to Glide as the load source, and contentView is not
        // reused.
        if (isRankImage) {
            view = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
            if (itemData != null) {
                ImageView teamworkImage = view.findViewById(R.id.teamwork_reply_image);
                Glide.with(context).load(itemData).into(teamworkImage);
            }
        } else {
            // Text rows pick their TextView on every bind, so a reused row switches between the
            // short and full view to match the current item.
            if (contentView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
                holder.message = buildTextView(view, itemData);
                holder.message.getPaint().setFakeBoldText(true);
                // The holder rides on the row's tag so a later bind can get it back from
                // contentView. A reused row must come from this text branch, or the tag cast
                // fails.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
                view = contentView;
                holder.message = buildTextView(view, itemData);
                holder.message.getPaint().setFakeBoldText(true);
            }
            holder.message.setText(itemData);
        }
        // The listener is set again on every bind, so a reused row always reports its current
        // item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onItemClick(itemData);
            }
        });
        return view;
    }

    /**
     * Shows the short TextView and hides the full one only in rank-view mode when the item is a
     * single digit. For example, "7" goes to the short view, while "12" or "A" goes to the full
     * view. Outside rank-view mode the full view is returned and visibility is not touched.
     */
    private TextView buildTextView(View view, String itemData) {
        View viewShort;
        View viewFull;
        if (isRankView) {
            if (itemData != null && itemData.length() == 1 && Character.isDigit(itemData.charAt(0))) {
                viewShort = view.findViewById(R.id.item_quick_send_tv_short);
                viewShort.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewShort, View.VISIBLE);
                viewFull = view.findViewById(R.id.item_quick_send_tv);
                viewFull.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewFull, View.GONE);
                return (TextView) view.findViewById(R.id.item_quick_send_tv_short);
            } else {
                viewShort = view.findViewById(R.id.item_quick_send_tv_short);
                viewShort.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewShort, View.GONE);
                viewFull = view.findViewById(R.id.item_quick_send_tv);
                viewFull.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewFull, View.VISIBLE);
                return (TextView) view.findViewById(R.id.item_quick_send_tv);
            }
        } else {
            return (TextView) view.findViewById(R.id.item_quick_send_tv);
        }
    }

    abstract int getItemLayoutId();

    @Override
    protected String getViewTag(String itemData) {
        return "123";
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateAllViews(List<String> items) {

    }

    private static class ViewHolder {
        TextView message;
    }

    public interface OnItemClickListener {
        void onItemClick(String answerListBean);
    }
}
