/*
 * Dialog that lists clarity options along the right edge of the screen. init reads the requested
 * width from the arguments and attaches a ListAdapter that draws one row per entry in
 * clarityLists; initClarityLists replaces those entries. onStart gives the window full height and
 * either the given width or a quarter of the screen, with no dimming. Tapping a row closes the
 * dialog.
 */
package com.zenberix.playback.clarity;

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
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ClarityDialogFragment extends BaseDialogFragment implements ClarityContract.View {
	private ListAdapter adapter;
	private ClarityContract.Presenter presenter;
	private ListView mListView;
	private int windowWidth;
	/**
	 * init appends one entry to this list. If initClarityLists is called before init, that entry
	 * is added after the supplied ones.
	 */
	private List<Integer> clarityLists = new ArrayList<>();
	private String nowClarity = "720P";
	@Override
	protected int getLayoutId() {
		return R.layout.wzzb_playback_speed;
	}

	@Override
	protected void init(Bundle savedInstanceState, Bundle params) {
		super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
		// Dialog width in pixels. A missing argument reads as 0, which onStart treats as a request
		// for a quarter of the screen.
		windowWidth = getArguments().getInt("profiled_screen_dialog_width");
		adapter = new ListAdapter();
		initViews();
		clarityLists.add(1);
	}

	private void initViews(){
		mListView = contentView.findViewById(R.id.layout_liveback_list_dialog_lv);
		mListView.setAdapter(adapter);
	}

	public void initClarityLists(List<Integer> clarityLists){
		// Clears and refills the same list instance the adapter reads, rather than replacing the
		// reference.
		this.clarityLists.clear();
		this.clarityLists.addAll(clarityLists);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			// For example, a 1920px-wide screen with no width argument gives a 480px dialog.
			params.width = windowWidth == 0 ? DisplayUtils.getScreenWidthPixels(getActivity()) / 4 : windowWidth;
			params.gravity = Gravity.RIGHT;
			// FLAG_DIM_BEHIND is set, but a dimAmount of 0 leaves the content behind the dialog
			// fully visible.
			params.dimAmount = 0;
			window.setAttributes(params);
		}
	}

	@Override
	public void setPresenter(ClarityContract.Presenter presenter) {
		this.presenter = presenter;
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clarityLists.size();
		}

		@Override
		public Object getItem(int position) {
			return clarityLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows inflate the layout and cache their child views in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wzzb_speed_item_list_layout, parent, false);
				holder.content = (TextView) convertView.findViewById(R.id.item_list_tv);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.item_list_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText("720P");
			holder.content.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_red_item));
			// The listener is set on every bind, replacing any left on a recycled view. The click
			// goes to VdsAgent.lambdaOnClick before the dialog is dismissed.
			holder.container.setOnClickListener((v) -> {
				VdsAgent.lambdaOnClick(v);
				dismissAllowingStateLoss();
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView content;
		RelativeLayout container;
	}
}
