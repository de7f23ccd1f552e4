/*
 * Base chat panel for playback: it inflates the chat layout, wires a RecyclerView of messages to a
 * ChatComponentPresenter, and leaves row rendering, colours and quick stats to subclasses. The
 * presenter owns the message source, and the adapter reads both count and messages through it. The
 * presenter's streams call back into notifyItemInserted and notifyDataChanged. A local scrolling
 * flag, kept in step with the presenter by the scroll listener, makes every refresh a no-op while
 * the list is moving. loadMessage attaches a ChatVM and shows the panel; disConnect detaches it
 * and hides the panel.
 */
package com.zenberix.playback.ui.component.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.IPBUserModel;
import com.zenberix.pbvm.models.PBChatExtension;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.playback.chat.viewholder.EmojiViewHolder;
import com.zenberix.playback.chat.viewholder.ImageViewHolder;
import com.zenberix.playback.chat.viewholder.TextViewHolder;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;

import com.zenberix.playback.ui.event.UIEventKey;
import java.util.Objects;

public abstract class ChatComponent extends BaseComponent implements ChatComponentContract.View {

    protected RelativeLayout chatRootRL;
    protected RecyclerView messageRecycleView;
    protected ChatComponentContract.Presenter presenter;
    protected MessageAdapter messageAdapter;

    /**
     * True whenever the list is not idle. notifyItemInserted, notifyDataChanged, clearChat and
     * fitChat skip their adapter refresh while it is set.
     */
    protected boolean scrolling = false;

    protected int ivHitNewWidth = 0;


    public ChatComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_chat, null, false);
    }

    @Override
    protected void initPresenter() {
        // The presenter's constructor calls setPresenter(this), which is how the presenter field
        // gets its value; the object is not kept here otherwise.
        new ChatComponentPresenter(this);
    }

    @Override
    public void setPresenter(ChatComponentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onInitView() {
        chatRootRL = (RelativeLayout) findViewById(R.id.chat_message_root);
        messageRecycleView = (RecyclerView) findViewById(R.id.chat_message_recycleview);
        // This manager catches and prints IndexOutOfBoundsException from layout and scroll calls
        // instead of letting them propagate.
        LinearLayoutManager linearLayoutManager = new LinearLayoutWrapManager(getContext());
        messageRecycleView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter();
        ((SimpleItemAnimator) Objects.requireNonNull(messageRecycleView.getItemAnimator())).setSupportsChangeAnimations(false);
        messageRecycleView.getItemAnimator().setChangeDuration(0);
        messageRecycleView.getItemAnimator().setAddDuration(0);
        messageRecycleView.getItemAnimator().setMoveDuration(0);
        messageRecycleView.getItemAnimator().setRemoveDuration(0);
        messageRecycleView.setAdapter(messageAdapter);
        messageRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any non-idle state counts as scrolling. The presenter passes the same flag to
                // its ChatVM, and both flags clear only on SCROLL_STATE_IDLE.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    if (presenter != null) {
                        presenter.setScrolling(false);
                    }
                } else {
                    if (presenter != null) {
                        presenter.setScrolling(true);
                    }
                    scrolling = true;
                }
            }
        });

    }

    @Override
    protected void onInitListeners() {

    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onViewMeasuredOver() {
        fitChat();
    }

    /**
     * Docks the box bottom-right inside the profiled margins. Its width is a quarter, and its
     * height two thirds, of the space left after removing the margin on both sides. For example,
     * mWidth 1920 and mProfiledWidth 60 give (1920-120)/4 = 450. mHeight 1080 and mProfiledHeight
     * 40 give (1080-80)/3 = 333, then *2 = 666, because the integer division truncates before the
     * doubling.
     */
    private void fitChat() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRootRL.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.width = (int) (mWidth - mProfiledWidth * 2) / 4;
        layoutParams.height = (int) (mHeight - mProfiledHeight * 2) / 3 * 2;
        layoutParams.rightMargin = (int) mProfiledWidth;
        layoutParams.bottomMargin = (int) mProfiledHeight;
        // Stores the box's full horizontal footprint (450 + 60 = 510 in the example) in a field
        // inherited from the base class.
        profiledScreenDialogWidth = layoutParams.width + layoutParams.rightMargin;
        chatRootRL.setLayoutParams(layoutParams);
        chatRootRL.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(chatRootRL, View.VISIBLE);
        if (messageAdapter != null && !scrolling) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only sets the presenter's flag; this needs a presenter to be attached first.
     */
    protected void showOnlyTeacherMsg(boolean isSeeTeacher) {
        presenter.showOnlyTeacherMsg(isSeeTeacher);
    }

    protected boolean isSeeTeacher(){
        return presenter != null && presenter.getIsSeeTeacher();
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.CHAT_COMPONENT;
    }


    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
        switch (eventCode) {
            case UIEventKey.CUSTOM_CODE_ADD_PK_VIEW:
                // Pushes the message list down by the bundle's "int_data" value, used as a top
                // margin in pixels; a bundle must be supplied.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageRecycleView.getLayoutParams();
                layoutParams.topMargin = bundle.getInt("int_data");
                messageRecycleView.setLayoutParams(layoutParams);
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_FIRST_FRAME:
                // Requests the knowledge list with the custom info's entityNumber as room, "0" as
                // token and its sessionId. Nothing is sent without both a presenter and custom
                // info.
                if (presenter != null && statusGetter.getCustomInfo() != null) {
                    presenter.getKnowLedgeList(statusGetter.getCustomInfo().entityNumber, "0", statusGetter.getCustomInfo().sessionId);
                }
                break;
        }
    }

    @Override
    public void notifyItemInserted(int position) {
        if (scrolling) {
            return;
        }
        messageAdapter.notifyDataSetChanged();
        if (messageAdapter.getItemCount() > 0) {
            messageRecycleView.scrollToPosition(position);
        }
    }

    @Override
    public void notifyDataChanged() {
        if (scrolling) {
            return;
        }
        messageAdapter.notifyDataSetChanged();
        if (messageAdapter.getItemCount() > 0) {
            messageRecycleView.scrollToPosition(Math.max(messageAdapter.getItemCount() - 1, 0));
        }
    }


    /**
     * Shows the panel and empties the ChatVM before the presenter subscribes to it, then clears
     * the quick stats. A null chatVM leaves the presenter with no source, so the list reads as
     * empty.
     */
    public void loadMessage(ChatVM chatVM) {
        View view = getView();
        view.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        if (chatVM != null) {
            chatVM.clearChat();
        }
        if (presenter != null) {
            presenter.load(chatVM);
        }
        clearChat();
    }

    public void clearChat() {
        setQuickStats(null);
        if (scrolling) {
            return;
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Builds count ideographic spaces (U+3000); a count of zero or less adds none.
     */
    protected String getIndent(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append("\u3000");
        }
        return s.toString();
    }

    protected abstract SpannableStringBuilder getSpanText(IPBMsgModel msgEntity);

    /**
     * After the presenter drops its ChatVM, getItemCount reports 0. The panel is hidden until
     * loadMessage shows it again.
     */
    public void disConnect() {
        if (presenter != null) {
            presenter.disConnect();
        }
        View view = getView();
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
    }

    /**
     * @param item 消息操作
     */
    protected abstract void setBindViewHolder(RecyclerView.ViewHolder viewHolder, IPBMsgModel item);

    protected abstract void setMessageSenderType(TextView tv, IPBMsgModel item);

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public abstract void setQuickStats(PBQuickStatsUpdateModel pbQuickStatsUpdateModel);

    protected abstract LPConstants.PartnerType getPartnerType();

    protected abstract String getMarkHitTimes(PBChatExtension.User user);

    protected abstract int getMsgColor(IPBUserModel user);

    /**
     * Reads everything through the outer presenter, so presenter must be set before the
     * RecyclerView queries the adapter.
     */
    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        private static final int MESSAGE_TYPE_TEXT = 0;
        private static final int MESSAGE_TYPE_EMOJI = 1;
        private static final int MESSAGE_TYPE_IMAGE = 2;

        @Override
        public int getItemViewType(int position) {
            IPBMsgModel pbMsgModel = presenter.getMessage(position);
            // Emoji and EmojiWithName share the emoji holder. Every other type falls back to the
            // text holder, as onCreateViewHolder does for unknown view types.
            switch (pbMsgModel.getMessageType()) {
                case Emoji:
                case EmojiWithName:
                    return MESSAGE_TYPE_EMOJI;
                case Image:
                    return MESSAGE_TYPE_IMAGE;
                default:
                    return MESSAGE_TYPE_TEXT;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == MESSAGE_TYPE_TEXT) {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.wzzb_playback_chat_text_item, parent, false);
                return new TextViewHolder(view);
            } else if (viewType == MESSAGE_TYPE_EMOJI) {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.wzzb_playback_chat_emoji_item, parent, false);
                return new EmojiViewHolder(view);
            } else if (viewType == MESSAGE_TYPE_IMAGE) {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.wzzb_playback_chat_image_item, parent, false);
                return new ImageViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.wzzb_playback_chat_text_item, parent, false);
                return new TextViewHolder(view);
            }
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // If the count has dropped below this position, the holder is left unbound.
            if (position < presenter.getCount()) {
                IPBMsgModel msgEntity = presenter.getMessage(position);
                setBindViewHolder(holder, msgEntity);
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
}
