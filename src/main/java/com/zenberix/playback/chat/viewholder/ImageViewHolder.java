/*
 * RecyclerView holder for a chat message row that shows a picture. The constructor finds each
 * child view once: the picture and its RelativeLayout container, plus the same message text,
 * sender-type, label image and hit text views the other chat holders look up.
 */
package com.zenberix.playback.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.playback.ui.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
	public TextView messageInfo;
	public TextView messageSenderType;
	public ImageView chatImg;
	public RelativeLayout imgContainer;
	public TextView hitTvAfter;
	public ImageView labelUrl;
	public ImageView titleUrl;

	public ImageViewHolder(View itemView) {
		super(itemView);
		messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
		messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
		chatImg = itemView.findViewById(R.id.item_liveback_message_chat_img);
		imgContainer = itemView.findViewById(R.id.item_liveback_message_img_container);
		labelUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
		hitTvAfter = (TextView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
		titleUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_title_url);
	}
}
