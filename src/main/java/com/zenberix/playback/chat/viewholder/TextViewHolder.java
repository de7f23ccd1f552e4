/*
 * RecyclerView holder for a plain-text chat message row. The constructor finds the message text,
 * sender type, personality label image, hit-label title image and trailing hit text once. It uses
 * the same view ids as the emoji and image holders, so binding code can treat all three alike.
 */
package com.zenberix.playback.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.playback.ui.R;

public class TextViewHolder extends RecyclerView.ViewHolder {

	public TextView messageInfo;
	public TextView messageSenderType;
	public TextView hitTvAfter;
	public ImageView labelUrl;
	public ImageView titleUrl;

	public TextViewHolder(View itemView) {
		super(itemView);
		messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
		messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
		labelUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
		hitTvAfter = (TextView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
		titleUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_title_url);
	}
}
