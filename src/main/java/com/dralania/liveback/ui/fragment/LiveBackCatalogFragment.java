/*
 * Shows a dialog listing replay items in a ListView, numbering each from one and styling it by
 * whether it is selected and whether it can be played. Callers push the list through setData and
 * the highlighted row through setPosition, and each call redraws the list. A click on a playable
 * row that is not yet selected passes that item's room number to the listener set with
 * setPBRoomRouterListener, while an unplayable row only shows a toast. Offline mode treats every
 * row as playable and hides the time.
 */
package com.dralania.liveback.ui.fragment;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.activity.PBRoomRouterListener;
import com.dralania.liveback.ui.model.LiveBackItem;

import java.util.ArrayList;
import java.util.List;

public class LiveBackCatalogFragment extends BaseDialogFragment {

	private View view;
	/**
	 * The adapter reads this list directly, so setData refills it in place instead of replacing
	 * the reference.
	 */
	private List<LiveBackItem> courses = new ArrayList<>();
	private MyAdapter adapter = new MyAdapter();
	private ListView listView;
	/**
	 * Defaults to 0, so the first row is highlighted until setPosition is called.
	 */
	private int selectPosition;
	private Configuration configuration;
	private boolean isOffLine;



	private PBRoomRouterListener pbRoomRouterListener;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_liveback_catalog;
	}

	@Override
	protected void init(Bundle savedInstanceState, Bundle arguments) {
		title(getString(R.string.liveback_catalog));

		listView = (ListView) contentView.findViewById(R.id.fragment_liveback_catalog_listview);
		// setData and setPosition only touch fields and notify the adapter, so they can run before
		// or after this; rows are drawn from the current fields on the next layout.
		listView.setAdapter(adapter);

	}

	/**
	 * Copies the entries rather than keeping the passed list, so the caller's later changes do not
	 * reach the adapter until setData is called again.
	 */
	public void setData(List<LiveBackItem> courses, boolean isOffLine) {
		this.courses.clear();
		this.courses.addAll(courses);
		this.isOffLine = isOffLine;
		adapter.notifyDataSetChanged();
	}

	/**
	 * There is no range check; a position outside the list, such as -1, simply leaves every row
	 * unhighlighted.
	 */
	public void setPosition(int position) {
		selectPosition = position;
		adapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public LiveBackItem getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(getContext(), R.layout.item_liveback_catalog, null);
				holder = new ViewHolder();
				holder.num = (TextView) convertView.findViewById(R.id.item_liveback_catalog_coursenum);
				holder.time = (TextView) convertView.findViewById(R.id.item_liveback_catalog_course_time);
				holder.title = (TextView) convertView.findViewById(R.id.item_liveback_catalog_title);
				holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.item_liveback_catalog_course_time_layout);
				convertView.setTag(holder);
			}

			final LiveBackItem liveBackItem = getItem(position);

			// Shows a one-based index; for example, position 0 displays "1".
			holder.num.setText("" + (position + 1));
			holder.title.setText(liveBackItem.title);

			// Every branch sets visibility and colors because a recycled view still carries the
			// previous row's state.
			if (isOffLine) {
				holder.timeLayout.setVisibility(View.GONE);
			} else {
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.time.setText(liveBackItem.courseTime);
			}

			// The unplayable check comes first, so a selected row that cannot be played is still
			// drawn gray; offline rows never take this branch.
			if(!isOffLine && !liveBackItem.canPlayback.flag) {
				holder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_400));
				holder.num.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_400));
				holder.num.setBackgroundResource(R.drawable.liveback_circle_gray_200);
				holder.time.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_400));
			} else if (selectPosition == position) {
				holder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_orange));
				holder.num.setTextColor(getContext().getResources().getColor(R.color.liveback_white));
				holder.num.setBackgroundResource(R.drawable.liveback_dot_orange);
				holder.time.setTextColor(getContext().getResources().getColor(R.color.liveback_orange));
			} else {
				holder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_600));
				holder.num.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_600));
				holder.num.setBackgroundResource(R.drawable.liveback_circle_gray_200);
				holder.time.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_400));
			}

			// A new listener replaces the recycled view's old one, so the captured position and
			// item match the row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pbRoomRouterListener != null) {
						if (isOffLine || liveBackItem.canPlayback.flag) {
							// Clicking the row that is already selected does nothing; the
							// highlight itself changes only through setPosition.
							if (selectPosition != position) {
								pbRoomRouterListener.doSelectPlayBack(liveBackItem.playParams.roomNo);
							}
						} else {
							showToast("暂无回放");
						}
					}

				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView num;
		private TextView title;
		private TextView time;
		private RelativeLayout timeLayout;
	}

	@Override
	public void showToast(final String reason) {
		Toast toast = Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT);
		configuration = getContext().getResources().getConfiguration();
		// In landscape, the horizontal margin of 0.25 moves the toast sideways by a quarter of the
		// container width.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toast.setMargin(0.25f, 0);
		}
		toast.show();
	}

	public interface OnItemClick {
		void onItemClick(int position);
	}

	private OnItemClick onItemClick;

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	public void setPBRoomRouterListener(PBRoomRouterListener pbRoomRouterListener) {
		this.pbRoomRouterListener = pbRoomRouterListener;
	}
}
