/*
 * Replays chat messages in a drawer-hosted list during playback, working with a presenter that
 * holds the message data. initPresenter builds the presenter with this view, and the presenter
 * field is filled only through setPresenter. The adapter reads the count and each message from the
 * presenter, and notifyDataChanged inserts or refreshes rows and scrolls to the end. Player events
 * carrying the entity type show the view only for "1", and component events open or close the
 * drawer. loadMessage resets chat state before handing a ChatVM to the presenter, and each row is
 * drawn as text, emoji or image with a coloured speaker prefix.
 */
package com.zenberix.playback.ui.component.oldchat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.IPBUserModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.widget.custom.AutoExitDrawerLayout;
import com.zenberix.playback.util.PicturePreviewDialogFragment;

import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

/**
 * @info     旧聊天组件实现类
 */
public class OldChatComponent extends BaseComponent implements OldChatContract.View {
    private OldMessageAdapter messageAdapter;
    protected RecyclerView messageRecycleView;
    /**
     * Sole source of message data for the adapter; it stays null until setPresenter is called, and
     * loadMessage, disConnect and destroy check for that.
     */
    private OldChatContract.Presenter presenter;
    /**
     * Drawer that holds the chat list; code opens and closes it in response to loadMessage and
     * switch requests.
     */
    private AutoExitDrawerLayout drawerLayout;
    private RelativeLayout chatContainer;

    public OldChatComponent(Context context) {
        super(context);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        if (eventCode == UIEventKey.CUSTOM_CODE_DISPATCH_ENTITY_TYPE) {
            // The view is visible only when "string_data" equals "1". Because equals is called on
            // the constant, a missing value also hides the view.
            if (!"1".equals(bundle.getString("string_data"))) {
                getView().setVisibility(View.INVISIBLE);
            } else {
                getView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_chat_old, null);
    }

    @Override
    protected void onInitView() {
        drawerLayout = (AutoExitDrawerLayout) findViewById(R.id.chat_drawer);
        chatContainer = (RelativeLayout) findViewById(R.id.chat_container);
        messageRecycleView = (RecyclerView) findViewById(R.id.message_view);
        messageRecycleView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        messageAdapter = new OldMessageAdapter();
        ((SimpleItemAnimator) Objects.requireNonNull(messageRecycleView.getItemAnimator()))
                .setSupportsChangeAnimations(false);
        // Zero durations, together with disabled change animations, make inserts and full
        // refreshes redraw at once. requireNonNull above throws if the list has no item animator.
        messageRecycleView.getItemAnimator().setChangeDuration(0);
        messageRecycleView.getItemAnimator().setAddDuration(0);
        messageRecycleView.getItemAnimator().setMoveDuration(0);
        messageRecycleView.getItemAnimator().setRemoveDuration(0);
        messageRecycleView.setAdapter(messageAdapter);
        // Locked closed blocks swipe gestures, but openDrawer and closeDrawer calls still move the
        // drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.OLD_CHAT_COMPONENT;
    }

    /**
     * Order matters here. The view is shown and the drawer opened, the ChatVM's existing chat is
     * cleared before the presenter loads it, and a full refresh then redraws the list from
     * whatever the presenter holds. A null chatVM still reaches presenter.load.
     */
    public void loadMessage(ChatVM chatVM) {
        getView().setVisibility(View.VISIBLE);
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        if (null != chatVM) {
            chatVM.clearChat();
        }
        if (presenter != null) {
            presenter.load(chatVM);
        }
        clearChat();
    }

    public void clearChat() {
        // Removes nothing itself; it only makes the list re-read the count and the messages from
        // the presenter.
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
        // The switch request carries the wanted state under "bool_data": true opens the drawer and
        // false closes it. A missing key reads as false.
        if (eventCode == UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_CHAT){
            openOrCloseChat(bundle.getBoolean("bool_data"));
        }
    }

    private void openOrCloseChat(boolean isShow) {
        if (!isShow) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // The instance is not kept here; the presenter reaches this view's field only by calling
        // setPresenter.
        new OldChatComponentPresenter(this);
    }

    @Override
    public void notifyDataChanged(int index) {
        messageAdapter.notifyItemInserted(index);
        messageRecycleView.smoothScrollToPosition(messageAdapter.getItemCount());
    }

    @Override
    public void notifyDataChanged() {
        messageAdapter.notifyDataSetChanged();
        messageRecycleView.smoothScrollToPosition(messageAdapter.getItemCount());
    }

    @Override
    public void setPresenter(OldChatContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds "speaker: content". The current user's own messages get a fixed label instead of the
     * name, matched by number against the custom parameters. Image and emoji messages carry no
     * text part, because their picture is shown by the row's own image view.
     */
    protected SpannableStringBuilder getSpanText(IPBMsgModel msg) {
        String speaker = msg.getFrom().getName();
        //是否为本人
        if (statusGetter.getCustomInfo() != null && msg.getFrom().getNumber().equals(statusGetter.getCustomInfo().userNumber))
            speaker = "我说";
        // Names of nine or more characters are cut to eight plus the dots; for example, a
        // 10-character name keeps its first 8, while an 8-character name is left whole.
        if (speaker.length() >= 9) {
            speaker = speaker.substring(0, 8) + "···";
        }
        String tag = msg.getMessageType() == LPConstants.MessageType.Image ||
                msg.getMessageType() == LPConstants.MessageType.Emoji ? "" : msg.getContent();
        SpannableStringBuilder sb = new SpannableStringBuilder(getIndent(0) + speaker + ": " + tag);
        // The offsets assume the indent is empty, which getIndent(0) gives. The sender colour
        // covers the speaker plus the colon, for example indices 0 to 5 for "Anna:", and the
        // message colour covers the space and the content to the end.
        sb.setSpan(new ForegroundColorSpan(getMsgSenderColor(msg.getFrom())), 0, 0 + speaker.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getMsgColor(msg.getFrom())), 0 + speaker.length() + 1, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Overridable hook for the body colour; here it is white for every sender.
     */
    protected int getMsgColor(IPBUserModel sender) {
        return ContextCompat.getColor(getContext(), R.color.liveback_white);
    }

    /**
     * Returns messageId copies of a full-width space; 0, as getSpanText passes it, gives no
     * indent.
     */
    protected String getIndent(int messageId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messageId; i++) {
            sb.append("　");
        }
        return sb.toString();
    }

    /**
     * Precedence runs teacher, then assistant, then the current user, then everyone else. A
     * teacher or assistant keeps their role colour even when they are also the current user, and a
     * null custom-parameter object skips the self check.
     */
    private int getMsgSenderColor(IPBUserModel msgFrom) {
        //主讲颜色
        if (msgFrom.getType() == LPConstants.LPUserType.Teacher)
            return ContextCompat.getColor(getContext(), R.color.liveback_blue_300);
            //二讲颜色
        else if (msgFrom.getType() == LPConstants.LPUserType.Assistant)
            return ContextCompat.getColor(getContext(), R.color.live_orange);
            //学生自己颜色
        else if (statusGetter.getCustomInfo() != null && msgFrom.getNumber().equals(statusGetter.getCustomInfo().userNumber))
            return Color.parseColor("#1EB955");
            //学生其他人的颜色
        else
            return ContextCompat.getColor(getContext(), R.color.liveback_white);
    }

    private String getMsgType(LPConstants.LPUserType lpUserType) {
        // Assistant maps to one label, and every other user type, teacher included, maps to the
        // other.
        return lpUserType == LPConstants.LPUserType.Assistant ? "二讲" : "主讲";
    }

    /**
     * Reads everything live from presenter, so presenter must be set before the list lays out
     * rows. The three constants below pick the row layout.
     */
    private class OldMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        private static final int MESSAGE_TYPE_TEXT = 0;

        private static final int MESSAGE_TYPE_EMOJI = 1;

        private static final int MESSAGE_TYPE_IMAGE = 2;

        @Override
        public int getItemViewType(int position) {
            IPBMsgModel lpMessage = presenter.getMessage(position);

            // Emoji and EmojiWithName share the emoji row, Image gets the image row, and any other
            // type falls back to text.
            switch (lpMessage.getMessageType()) {
                case Emoji:
                case EmojiWithName:
                    return MESSAGE_TYPE_EMOJI;
                case Image:
                    return MESSAGE_TYPE_IMAGE;
                default:
                    return MESSAGE_TYPE_TEXT;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == MESSAGE_TYPE_TEXT) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wzzb_playback_chat_text_item, parent, false);
                holder = new TextViewHolder(view);
            } else if (viewType == MESSAGE_TYPE_EMOJI) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wzzb_playback_chat_emoji_item, parent, false);
                holder = new EmojiViewHolder(view);

            } else if (viewType == MESSAGE_TYPE_IMAGE) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wzzb_playback_chat_image_item, parent, false);
                holder = new ImageViewHolder(view);
            } else {
                // Unknown view types also fall back to the text row layout.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wzzb_playback_chat_text_item, parent, false);
                holder = new TextViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A position at or beyond the presenter's current count leaves the holder untouched.
            if (position < presenter.getCount()) {
                IPBMsgModel message = presenter.getMessage(position);
                if (holder instanceof TextViewHolder) {
                    TextViewHolder textViewHolder = (TextViewHolder) holder;
                    // Only teacher and assistant messages get phone numbers and web links made
                    // clickable. Others reset the mask to 0 because holders are recycled across
                    // senders.
                    if (message.getFrom().getType() == LPConstants.LPUserType.Teacher || message.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                        textViewHolder.messageInfo.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
                    } else {
                        textViewHolder.messageInfo.setAutoLinkMask(0);
                    }
                    textViewHolder.messageInfo.setText(getSpanText(message));
                } else if (holder instanceof EmojiViewHolder) {
                    EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;

                    // With no URL the gif view is hidden, so a recycled holder does not keep
                    // showing an earlier picture.
                    if (message.getUrl() != null) {
                        emojiViewHolder.gifImg.setVisibility(View.VISIBLE);
                        Glide.with(getContext())
                                .load(message.getUrl())
                                .into(emojiViewHolder.gifImg);
                    } else {
                        emojiViewHolder.gifImg.setVisibility(View.GONE);
                    }
                    emojiViewHolder.messageInfo.setText(getSpanText(message));
                } else if (holder instanceof ImageViewHolder) {
                    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                    imageViewHolder.imgContainer.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load(message.getUrl())
                            .into(imageViewHolder.chatImg);
                    // The listener is set again on each bind, so the preview opens the URL of the
                    // message now bound, passed under "picture_image_url".
                    imageViewHolder.imgContainer.setOnClickListener(v -> {
                        PicturePreviewDialogFragment picturePreviewDialogFragment = new PicturePreviewDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("picture_image_url", message.getUrl());
                        picturePreviewDialogFragment.setArguments(bundle);
                        showDialogFragment(getContext(), picturePreviewDialogFragment);
                    });

                    imageViewHolder.messageInfo.setText(getSpanText(message));
                }
            }
        }

        @Override
        public int getItemCount() {
            return presenter.getCount();
        }

        @Override
        public Filter getFilter() {
            return null;
        }
    }

    public void disConnect() {
        // Stops the presenter's connection if one is set, then hides the whole view whether or not
        // a presenter exists.
        if (presenter != null)
            presenter.disConnect();
        getView().setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the presenter is destroyed if one was set.
        super.destroy();
        if (presenter != null)
            presenter.destroy();
    }

    /**
     * Caches the text row's views once per holder, so binding does no lookups.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView messageInfo;
        private TextView messageSenderType;
        private ImageView labelUrl;
        private TextView markTv;
        private TextView hitTvAfter;

        public TextViewHolder(View itemView) {
            super(itemView);
            this.messageInfo = (TextView) itemView.findViewById(R.id.item_liveback_message_txt);
            this.messageSenderType = (TextView) itemView.findViewById(R.id.item_liveback_message_type_txt);
            this.markTv = (TextView) itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
            this.labelUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            this.hitTvAfter = (TextView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
        }
    }

    /**
     * Same lookups as the text holder plus gifImg, which the adapter shows or hides for each
     * message.
     */
    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        private TextView messageInfo;
        private GifImageView gifImg;
        private TextView messageSenderType;
        private ImageView labelUrl;
        private TextView markTv;
        private TextView hitTvAfter;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            this.messageInfo = (TextView) itemView.findViewById(R.id.item_liveback_message_txt);
            this.messageSenderType = (TextView) itemView.findViewById(R.id.item_liveback_message_type_txt);
            this.gifImg = (GifImageView) itemView.findViewById(R.id.item_liveback_message_gif_img);
            this.markTv = (TextView) itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
            this.labelUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            this.hitTvAfter = (TextView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
        }
    }

    /**
     * Adds imgContainer, which takes the preview click, and chatImg, which Glide fills from the
     * message URL.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        private TextView messageInfo;
        private RelativeLayout imgContainer;
        private ImageView chatImg;
        private ImageView labelUrl;
        private TextView messageSenderType;
        private TextView markTv;
        private TextView hitTvAfter;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.messageInfo = (TextView) itemView.findViewById(R.id.item_liveback_message_txt);
            this.messageSenderType = (TextView) itemView.findViewById(R.id.item_liveback_message_type_txt);
            this.chatImg = (ImageView) itemView.findViewById(R.id.item_liveback_message_chat_img);
            this.imgContainer = (RelativeLayout) itemView.findViewById(R.id.item_liveback_message_img_container);
            this.markTv = (TextView) itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
            this.labelUrl = (ImageView) itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            this.hitTvAfter = (TextView) itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
        }
    }
}
