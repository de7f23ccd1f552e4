/*
 * Side dialog that lists the playback catalog. init reads the current entity number, session id
 * and window height and width from the params bundle. setWindowParams applies these sizes with end
 * gravity and the PlaybackDialogAnim style. setData copies a course list into the adapter's
 * backing list and refreshes it. Each row shows a cover, title and duration; isSelect marks the
 * playing item with an animated sign and highlight. Tapping another item asks the presenter to
 * play it, and any tap closes the dialog.
 */
package com.zenberix.playback.controller.catalog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.ui.R;
import com.dralania.liveback.ui.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends BaseDialogFragment implements CatalogContract.View {
	private List<IVideoInfoParams> courses = new ArrayList<>();
	private CatalogContract.Presenter presenter;
	private MyAdapter adapter = new MyAdapter();
	private int windowParamsWidth;
	private int windowParamsHeight;
	private int windowParamsAnimations;
	private int windowParamsGravity;
	/**
	 * These identify the item now playing, and isSelect compares each course against them. They
	 * stay null when no params bundle is given.
	 */
	private String entityNumber, sessionId;

	public static CatalogFragment newInstance() {
		return new CatalogFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wzzb_playback_catalog_single;
	}

	@Override
	protected void init(Bundle savedInstanceState, Bundle params) {
		// #80000000 is black at about half opacity behind the content.
		title("目录")
				.contentBackgroundColor(Color.parseColor("#80000000"))
				.hideBackground();
		ListView listView = contentView.findViewById(R.id.fragment_liveback_catalog_listview);
		if (params != null) {
			entityNumber  = params.getString("string_data",null);
			sessionId = params.getString("string_data1",null);
		}
		listView.setAdapter(adapter);
		windowParamsAnimations = R.style.PlaybackDialogAnim;
		// Height and width arrive as floats and are truncated to whole pixels, so 600.7 becomes
		// 600.
		windowParamsHeight = (int) params.getFloat("float_arg1");
		windowParamsWidth = (int) params.getFloat("float_arg2");
		windowParamsGravity = Gravity.END;
	}

	@Override
	protected void setWindowParams(WindowManager.LayoutParams wlp) {
		super.setWindowParams(wlp);
		wlp.height = windowParamsHeight;
		wlp.width = windowParamsWidth;
		wlp.gravity = windowParamsGravity;
		wlp.windowAnimations = windowParamsAnimations;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null) {
			return;
		}
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0;
		window.setAttributes(params);
	}

	public void setData(List<IVideoInfoParams> courses){
		// A null list leaves the current entries untouched. Otherwise the contents are copied, so
		// later changes to the caller's list don't show until setData is called again.
		if(courses == null) return;
		this.courses.clear();
		this.courses.addAll(courses);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDialogDismiss() {

	}

	@Override
	public void setPresenter(CatalogContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
	}

	/**
	 * Items of entity type "3" match only when both the entity number and the session id equal the
	 * stored ones; the session id is compared as a string. Other types match when the video id
	 * equals the stored entity number. Both branches call equals on the course's own values, so
	 * those values must not be null.
	 */
	private boolean isSelect(IVideoInfoParams iVideoInfoParams){
		if(iVideoInfoParams.getVideoInfoParams().getEntityType().equals("3")){
			return iVideoInfoParams.getVideoInfoParams().getEntityNumber().equals(entityNumber) && String.valueOf(iVideoInfoParams.getVideoInfoParams().getSessionId()).equals(sessionId);
		}else{
			return iVideoInfoParams.getVideoInfoParams().getVideoId().equals(entityNumber);
		}
	}

	private static class ViewHolder {
		private ConstraintLayout parentConatiner;
		private ImageView cover;
		private ImageView playingSign;
		private TextView title;
		private TextView duration;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public IVideoInfoParams getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// New rows inflate the card and cache their child views in a tag, and recycled
				// rows reuse it. That is why every field below is reset on each bind.
				convertView = View.inflate(getContext(), R.layout.liveback_catalog_item_card, null);
				holder = new ViewHolder();
				holder.parentConatiner = (ConstraintLayout) convertView.findViewById(R.id.catalog_item_parent_container);
				holder.cover = (ImageView) convertView.findViewById(R.id.catalog_item_cover);
				holder.title = (TextView) convertView.findViewById(R.id.catalog_item_desc);
				holder.duration = (TextView) convertView.findViewById(R.id.catalog_item_duration);
				holder.playingSign = (ImageView) convertView.findViewById(R.id.catalog_item_playing_sign);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final IVideoInfoParams course = getItem(position);
			// Covers are cropped to fill, show a placeholder while loading and show a default
			// picture if loading fails.
			RequestOptions options = new RequestOptions();
			options.centerCrop();
			options.placeholder(R.drawable.bg_2a2b37);
			options.error(R.drawable.default_playbacklist_pic);

			// Glide.with needs a non-null activity, so the cover is not loaded once the fragment
			// is detached.
			if (getActivity() != null) {
				Glide.with(getActivity()).load(course.getBIZParams().cover).apply(options)
						.into(holder.cover);
			}
			holder.title.setText(course.getBIZParams().sessionTitle);
			//compute duration
			int totalDuration;
			if(isSelect(course)){
				// The duration comes from the engine's parameter list at the same position, not
				// from course. For the playing item, a stored duration of 0 falls back to the
				// player's reported duration.
				if(ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().duration == 0){
					totalDuration = ZenbeRixPlayBackEngine.getInstance().getPlayer().getDuration();
				}else{
					totalDuration = ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().duration;
				}
				//正在播放样式
				holder.playingSign.setVisibility(View.VISIBLE);
				// The playing sign's drawable is cast to AnimationDrawable and started, so it
				// animates while the row is shown.
				AnimationDrawable playingSignBackgroundAnim = (AnimationDrawable) holder.playingSign.getDrawable();
				playingSignBackgroundAnim.start();
				holder.title.setTextColor(Color.parseColor("#FFFFFF"));
				holder.duration.setTextColor(Color.parseColor("#FFFFFF"));
				holder.parentConatiner.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.liveback_catalog_red_stroke_2_radius));
			}else{
				// Rows that are not playing use 60% white text and hide the sign, which undoes the
				// playing style on recycled views.
				totalDuration = ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().duration;
				holder.parentConatiner.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.liveback_catalog_black_stroke_2_radius_333333));
				holder.title.setTextColor(Color.parseColor("#99FFFFFF"));
				holder.duration.setTextColor(Color.parseColor("#99FFFFFF"));
				holder.playingSign.setVisibility(View.GONE);
			}
			holder.duration.setText(VideoUtils.formatDuration(totalDuration));
			convertView.setOnClickListener(v -> {
				VdsAgent.lambdaOnClick(v);
				// Choosing the item already playing only closes the dialog. Otherwise, if a
				// presenter is set, it receives the entity number and session id.
				if (presenter != null && !isSelect(course)) {
					presenter.doPlaySelect(course.getVideoInfoParams().getEntityNumber(), course.getVideoInfoParams().getSessionId());
				}
				dismiss();
			});
			return convertView;
		}
	}
}
