/*
 * Binds expression models into image rows for a view-group controller, leaving the row layout to
 * subclasses through getItemLayoutId. Each bind inflates a new row and loads the model's url into
 * its image with Glide. It also wires a click that hands the bound model to the listener from
 * setOnItemClickListener, which must be set before any row is clicked.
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
import com.zenberix.livecore.models.LPExpressionModel;

import java.util.List;

public abstract class QuickReplySendController extends BaseViewGroupController<LPExpressionModel> {

    private OnItemClickListener listener;
    private View mView;

    public QuickReplySendController(Context context, ViewGroup parent) {
        super(parent);
        // The context goes into the field inherited from the base controller, because the parent
        // constructor takes only the parent view.
        this.context = context;
    }

    @Override
    protected View bindView(final View contentView, ViewGroup parent, final LPExpressionModel itemData) {
        // contentView is ignored, so no row is reused: each call inflates a new one without
        // attaching it to parent.
        View view = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
        // A null model still gives an inflated, clickable row, just with no image loaded.
        if (itemData != null) {
            ImageView teamworkImage = view.findViewById(R.id.teamwork_reply_image);
            Glide.with(context).load(itemData.url).into(teamworkImage);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onItemClick(itemData);
            }
        });
        return view;
    }

    abstract int getItemLayoutId();

    @Override
    protected String getViewTag(LPExpressionModel model) {
        return "123";
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateAllViews(List<LPExpressionModel> items) {

    }

    private static class ViewHolder {
        TextView message;
    }

    public interface OnItemClickListener {
        void onItemClick(LPExpressionModel answerListBean);
    }
}
