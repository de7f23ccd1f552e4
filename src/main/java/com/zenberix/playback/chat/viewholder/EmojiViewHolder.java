/*
 * RecyclerView holder for a chat message row that shows a GIF. The constructor looks up the
 * message text, sender type, personality label image, hit-label title image and trailing hit text
 * once, so binding code can reuse them.
 */
package com.zenberix.playback.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.playback.ui.R;

import pl.droidsonroids.gif.GifImageView;

public class EmojiViewHolder extends RecyclerView.ViewHolder {
	public TextView messageInfo;
	public TextView messageSenderType;
	public TextView hitTvAfter;
	public ImageView labelUrl;
	public ImageView titleUrl;
	public GifImageView gifImg;

	public EmojiViewHolder(View itemView) {
		super(itemView);
		messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
		messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
		// Only this holder has the GIF view; the other fields use the same ids as the text and
		// image holders.
		gifImg = itemView.findViewById(R.id.item_liveback_message_gif_img);
		labelUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
		hitTvAfter = (TextView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
		titleUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_title_url);
	}
}
