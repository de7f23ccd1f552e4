/*
 * Dialog fragment that lists playback speeds in a full-height panel pinned to the right edge. It
 * highlights the entry matching the current speed, and a tap hands the chosen rate to the
 * presenter and closes the dialog. The arguments supply the current speed and an optional panel
 * width; init reads them, builds the list data, then binds the adapter. Dismissal is reported to
 * the presenter, which must be attached through setPresenter before rows are tapped.
 */
package com.zenberix.playback.speed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SpeedDialogFragment extends BaseDialogFragment implements SpeedContract.View {

    public static final String Tag = "SpeedDialogFragment";
    /**
     * Argument key for the current rate as a float; rows whose mapped rate equals it use the
     * select color.
     */
    public static final String NOW_SPEED = "now_speed";

    /**
     * Rates that getSpeed maps labels to. 1.1 is the fallback for unknown labels, and neither 1.1
     * nor 2.0 appears in the labels getSpeeds returns.
     */
    public static final float VIDEO_RATE_REDUCE_1X = 0.8f;
    public static final float VIDEO_RATE_1_X = 1.0f;
    public static final float VIDEO_RATE_1_1_X = 1.1f;
    public static final float VIDEO_RATE_1_2_X = 1.2f;
    public static final float VIDEO_RATE_1_5_X = 1.5f;
    public static final float VIDEO_RATE_1_8_X = 1.8f;
    public static final float VIDEO_RATE_2_X = 2.0f;

    private List<String> speedLists = new ArrayList<>();
    private ListView mListView;
    private SpeedContract.Presenter presenter;
    private ListAdapter adapter;
    /**
     * Read once in init; no tap ever updates it, because each tap dismisses the dialog.
     */
    private float nowSpeed;
    /**
     * Zero when the width argument is absent, which makes onStart fall back to a quarter of the
     * screen width.
     */
    private int windowWidth;

    @Override
    protected void init(Bundle savedInstanceState, Bundle bundle) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        Bundle data = getArguments();
        // Without arguments nothing is loaded and the list view never gets an adapter, so the
        // dialog shows an empty list.
        if (data == null) {
            return;
        }
        nowSpeed = data.getFloat(NOW_SPEED);
        windowWidth = data.getInt("profiled_screen_dialog_width");
        // initDatas must run first because initViews binds the adapter that initDatas creates.
        initDatas();
        initViews();
    }

    @Override
    protected void onDialogDismiss() {
        if (presenter != null) {
            presenter.onDismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_speed;
    }

    private void initViews() {
        mListView = contentView.findViewById(R.id.layout_liveback_list_dialog_lv);
        mListView.setAdapter(adapter);
    }

    private void initDatas() {
        adapter = new ListAdapter();
        // Labels are appended in the order getSpeeds gives, fastest first.
        Collections.addAll(speedLists, getSpeeds());
    }


    @Override
    public void onStart() {
        super.onStart();
        // getDialog must be non-null here, or requireNonNull throws.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // For example, a 1920 px wide screen with no width argument gives a 480 px panel.
            params.width = windowWidth == 0 ? DisplayUtils.getScreenWidthPixels(getActivity()) / 4 : windowWidth;
            params.gravity = Gravity.RIGHT;
            // The dim flag is set, but a dim amount of 0 leaves the content behind unshaded.
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
    }

    @Override
    public void setPresenter(SpeedContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Every label must be one that getSpeed knows, otherwise it resolves to the 1.1 rate.
     */
    public String[] getSpeeds() {
        return new String[]{"1.8x", "1.5x", "1.2x", "1.0x", "0.8x"};
    }

    /**
     * Returns a color resource id, which getView resolves for the highlighted row.
     */
    public int getSelectColor() {
        return R.color.liveback_red_item;
    }


    /**
     * Maps a label to its rate by exact string match; for example, "1.5x" gives 1.5f and any
     * unlisted label gives 1.1f.
     */
    private float getSpeed(String item) {
        switch (item) {
            case "0.8x":
                return VIDEO_RATE_REDUCE_1X;
            case "1.0x":
                return VIDEO_RATE_1_X;
            case "1.2x":
                return VIDEO_RATE_1_2_X;
            case "1.5x":
                return VIDEO_RATE_1_5_X;
            case "1.8x":
                return VIDEO_RATE_1_8_X;
            case "2.0x":
                return VIDEO_RATE_2_X;
            default:
                return VIDEO_RATE_1_1_X;
        }
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the label list, which stays empty when the arguments were missing.
            return speedLists.size();
        }

        @Override
        public Object getItem(int position) {
            return speedLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and then reused; the holder stored in the tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.wzzb_speed_item_list_layout, parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.item_list_tv);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.item_list_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.content.setText(speedLists.get(position));
            // Exact float comparison matches when the current speed is one of the same constants;
            // for example, 1.2f highlights the "1.2x" row.
            if (getSpeed(speedLists.get(position)) == nowSpeed) {
                holder.content.setTextColor(ContextCompat.getColor(getActivity(), getSelectColor()));
            } else {
                holder.content.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_white));
            }
            // The click listener is reset on every bind, so a reused row always acts on its
            // current position.
            holder.container.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                // presenter must already be set; the chosen rate is sent first, then the dialog
                // closes even if state has already been saved.
                presenter.changeSpeed(getSpeed(speedLists.get(position)));
                dismissAllowingStateLoss();
            });
            return convertView;
        }
    }

    /**
     * Caches the row's text and container views in the row's tag.
     */
    private static class ViewHolder {
        TextView content;
        RelativeLayout container;
    }

}
