/*
 * Shows a playback room's chat history in a list, optionally limited to teacher and assistant
 * messages. setRoom subscribes to the room's chat change stream. Each change rebuilds the lists
 * through getMessageList, which hands a copy to the inner adapter, then refreshes and scrolls to
 * the newest item. Changes that arrive mid-scroll wait in a flag until the list goes idle. In
 * landscape the list fades three seconds after the last touch and turns opaque again on a touch or
 * a switch to portrait.
 */
package com.dralania.liveback.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.emoji.EmojiLoader;
import com.dralania.liveback.ui.LiveBackUiSDK;
import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.activity.PBRoomRouterListener;
import com.dralania.liveback.ui.model.PhotoModel;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.playback.util.LPDefEmoticonsOld;
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager;
import com.squareup.picasso.Picasso;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.player.playback.PBRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class LiveBackMessageFragment extends Fragment {

    private View view;
    private boolean isLandscape;
    private RecyclerView recyclerView;
    private TextView pbMessageNotice;

    /**
     * Set when a chat change arrives while the user is scrolling, so the refresh runs once the
     * scroll listener sees the idle state.
     */
    private boolean pendingNotification = false;
    /**
     * True while the list is in any scroll state other than idle. Chat updates check it so they
     * don't jump the list while the user drags it.
     */
    private boolean scrolling = false;


    private MessageAdapter messageAdapter;
    /**
     * Holds only teacher and assistant messages. It is rebuilt on every getMessageList call,
     * alongside messageList.
     */
    private List<IMessageModel> filterMessageList;

    /**
     * Current alpha of the whole list. It starts at 0, so the first opacity() call always writes
     * 1.0.
     */
    private float itemAlpha;

    private List<IMessageModel> messageList;
    private List<PhotoModel> list = new ArrayList<>();

    /**
     * Maps message content to a local sticker file path. It is filled from the room only in
     * offline mode, during binding.
     */
    private HashMap<String, String> localExpressionFiles;

    private PBRoom mRoom;
    private Disposable subscriptionOfMessageChange;

    private PBRoomRouterListener pbRoomRouterListener;

    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before the landscape list fades.
     */
    private static final int SILENCE_DELAY = 3000;
    /**
     * Chooses whether getMessageList feeds the adapter the filtered list or the full one.
     */
    private boolean isMessageFilter = false;

    /**
     * Must run before getMessageList or filterMessage, because it creates both lists and sets the
     * room. Any earlier subscription is disposed first, so calling it again leaves a single
     * subscription. The recyclerView check skips the refresh when the view hasn't been created
     * yet; the adapter exists whenever recyclerView does.
     */
    public void setRoom(PBRoom room) {
        this.mRoom = room;
        mRoom.getChatVM();

        this.messageList = new ArrayList<>();
        this.filterMessageList = new ArrayList<>();


        LPRxUtils.unSubscribe(subscriptionOfMessageChange);

        if (recyclerView != null) {
            messageAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(getMessageList().size() - 1);
        }

        // Up to 1000 change events are buffered before backpressure applies, and they are
        // delivered on the main thread because the callback touches views.
        subscriptionOfMessageChange = mRoom.getChatVM().getObservableOfNotifyDataChange().toFlowable(BackpressureStrategy.MISSING).onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<IMessageModel>>() {
                    @Override
                    public void call(List<IMessageModel> changedList) {
                        if (scrolling) {
                            pendingNotification = true;
                        } else {
                            // An empty chat, or a view not yet created, leaves the screen
                            // unchanged.
                            if (recyclerView == null || LiveBackMessageFragment.this.mRoom.getChatVM().getMessageCount() == 0) {
                                return;
                            }

                            getMessageList();
                            messageAdapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(getMessageList().size() - 1);
                        }
                    }
                });
    }

    /**
     * Rebuilds both lists from scratch by reading messages 0 to getMessageCount()-1 from the chat
     * view model, skipping null entries. It then copies the list chosen by isMessageFilter into
     * the adapter and returns it. Callers still have to call notifyDataSetChanged themselves.
     * Example: with teacher, student and assistant messages and the filter on, the adapter gets
     * two items.
     */
    public List<IMessageModel> getMessageList() {
        messageList.clear();

        filterMessageList.clear();

        for (int i = 0; i < mRoom.getChatVM().getMessageCount(); i++) {
            IMessageModel message = mRoom.getChatVM().getMessage(i);
            if (message == null) {
                continue;
            }
            messageList.add(message);

            // getFrom() must be non-null for every non-null message, since it is dereferenced here
            // without a check.
            if (message.getFrom().getType() == LPConstants.LPUserType.Teacher || message.getFrom().getType() == LPConstants.LPUserType.Assistant){
                filterMessageList.add(message);
            }
        }

        if (isMessageFilter){
            messageAdapter.setMessageList(filterMessageList);
            return filterMessageList;

        }else{
            messageAdapter.setMessageList(messageList);
            return messageList;

        }

    }

    /**
     * Clears this fragment's list and the adapter's own copy of it, so the screen shows no message.
     */
    public void clearMessage() {
        this.messageList.clear();
        messageAdapter.setMessageList(this.messageList);
        messageAdapter.notifyDataSetChanged();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_liveback_message, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_liveback_message_recycleview);

        pbMessageNotice = (TextView) view.findViewById(R.id.fragment_liveback_message_notice);

        recyclerView.setLayoutManager(new LinearLayoutWrapManager(getContext()));

        // 加载MessageAdapter
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);

        // Holds back live updates while the user scrolls, then applies any held update once the
        // list settles.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (pendingNotification && messageAdapter != null) {
                            getMessageList();
                            messageAdapter.notifyDataSetChanged();
                            // getMessageList is called a second time here only for the size; it
                            // rebuilds the lists again from the same source.
                            recyclerView.scrollToPosition(getMessageList().size() - 1);
                            pendingNotification = false;
                        }
                        scrolling = false;
                        break;

                    default:
                        scrolling = true;
                        break;
                }
            }
        });

        // Any touch cancels a pending fade. A press restores full opacity, and a release in
        // landscape starts a new 3-second fade timer. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mHandler.removeCallbacks(mSilenceRunnable);

                switch (motionEvent.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        opacity();
                        break;
                    // 松开
                    case MotionEvent.ACTION_UP:
                        if (isLandscape) {
                            mHandler.postDelayed(mSilenceRunnable, SILENCE_DELAY);
                        }
                        break;
                }
                return false;
            }
        });

        initDirection();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops chat updates once the fragment is gone, so the callback no longer touches its
        // views.
        LPRxUtils.unSubscribe(subscriptionOfMessageChange);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops any fade scheduled under the old orientation before deciding whether to schedule a
        // new one.
        mHandler.removeCallbacks(mSilenceRunnable);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.isLandscape = true;
            mHandler.postDelayed(mSilenceRunnable, SILENCE_DELAY);
        } else {
            opacity();
            this.isLandscape = false;
        }
        // Rebinds every row so the item backgrounds and text colors match the new orientation.
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Dims the list to 20% opacity, but only if the screen is still landscape when the delay ends.
     */
    private Runnable mSilenceRunnable = new Runnable() {
        public void run() {
            if (isLandscape) {
                itemAlpha = 0.2f;
                recyclerView.setAlpha(itemAlpha);
            }
        }
    };

    public void setLiveBackRouterListener(PBRoomRouterListener routerListener) {
        this.pbRoomRouterListener = routerListener;
    }

    /**
     * Keeps its own list. setMessageList clears it and copies the given items in, so later changes
     * to the fragment's lists don't reach the screen until the next setMessageList.
     */
    private class MessageAdapter extends RecyclerView.Adapter<ViewHolder> implements Filterable {

        @Override
        public Filter getFilter() {
            return null;
        }

        private List<IMessageModel> messageList;

        MessageAdapter() {
            messageList = new ArrayList<>();

        }

        void setMessageList(List<IMessageModel> list) {
            this.messageList.clear();
            this.messageList.addAll(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_liveback_message, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The guard skips binding for any position beyond the adapter's list.
            if (position < messageList.size()) {
                // 根据横竖屏状态变化,设置 item 的背景色
                if (isLandscape) {
                    holder.itemLayout
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.liveback_item_chat_lanscape_bg));
                } else {
                    holder.itemLayout
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.liveback_item_chat_portrait_bg));
                }

                IMessageModel teacherMessageModel = messageList.get(position);
                String msgTypeStr = "";
                if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Teacher) {
                    holder.messageSenderType.setVisibility(View.VISIBLE);
                    msgTypeStr = getResources().getString(R.string.liveback_message_type_teacher);

                } else if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    holder.messageSenderType.setVisibility(View.VISIBLE);
                    msgTypeStr = getResources().getString(R.string.liveback_message_type_assistant);

                } else {
                    holder.messageSenderType.setVisibility(View.GONE);
                }
                holder.messageSenderType.setText(msgTypeStr);
                holder.messageSenderType.setTextColor(getMsgSenderColor(teacherMessageModel.getFrom().getType()));
                // Holders are recycled, so the sticker and image views are reset to hidden first.
                // Each branch below shows only what its message needs.
                holder.gifImg.setVisibility(View.GONE);
                holder.imgContainer.setVisibility(View.GONE);

                // In offline mode the sticker map is reread from the room on every bind.
                if (LiveBackUiSDK.isOffline()) {
                    if (mRoom != null) {
                        localExpressionFiles = mRoom.getExpressionFiles();
                    }
                }

                if (teacherMessageModel.getMessageType() == LPConstants.MessageType.Text) {
                    if (LiveBackUiSDK.isOffline()) {
                        // Offline text whose whole content is a key in the local sticker map is
                        // shown as a sticker loaded from that file path.
                        if (localExpressionFiles != null && localExpressionFiles.containsKey(teacherMessageModel.getContent())) {
                            // 表情展示
                            SpannableString txtMessage = getSpanText(teacherMessageModel);
                            holder.messageInfo.setText(txtMessage);
                            // Web and email links are made clickable only for teacher and
                            // assistant messages. For others the auto-link mask is cleared, since
                            // holders may have been used for a teacher row before.
                            if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Teacher || teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                                Linkify.addLinks(holder.messageInfo, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                            } else {
                                holder.messageInfo.setAutoLinkMask(0);

                            }

                            holder.gifImg.setVisibility(View.VISIBLE);
                            Picasso.with(LiveBackMessageFragment.this.getActivity())
                                    .load("file://" + localExpressionFiles.get(teacherMessageModel.getContent()))
                                    .into(holder.gifImg);
                        } else {
                            SpannableString txtMessage = getSpanText(teacherMessageModel);
                            holder.messageInfo.setText(txtMessage);
                            if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Teacher || teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                                Linkify.addLinks(holder.messageInfo, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                            } else {
                                holder.messageInfo.setAutoLinkMask(0);

                            }
                        }
                    } else {
                        // 表情展示
                        if (LPDefEmoticonsOld.sXhsEmoticonHashMap.containsKey(teacherMessageModel.getContent())) {
                            holder.messageInfo.setText(getSpanText(teacherMessageModel));
                            holder.gifImg.setVisibility(View.VISIBLE);
                            holder.gifImg.setImageResource(EmojiLoader.getEmojiResourceId(getContext(), teacherMessageModel.getContent()));
                        } else {
                            SpannableString txtMessage = getSpanText(teacherMessageModel);
                            holder.messageInfo.setText(txtMessage);
                            if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Teacher || teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                                Linkify.addLinks(holder.messageInfo, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                            } else {
                                holder.messageInfo.setAutoLinkMask(0);

                            }
                        }
                    }
                } else if (teacherMessageModel.getMessageType() == LPConstants.MessageType.Emoji) {
                    holder.messageInfo.setText(getSpanText(teacherMessageModel));
                    // Offline stickers come from local files, online ones from the message URL.
                    if (LiveBackUiSDK.isOffline() && localExpressionFiles != null) {
                        holder.gifImg.setVisibility(View.VISIBLE);
                        Picasso.with(LiveBackMessageFragment.this.getActivity())
                                .load("file://" + localExpressionFiles.get(teacherMessageModel.getContent()))
                                .into(holder.gifImg);
                    } else {
                        holder.gifImg.setVisibility(View.VISIBLE);
                        Picasso.with(LiveBackMessageFragment.this.getActivity())
                                .load(teacherMessageModel.getUrl())
                                .into(holder.gifImg);
                    }
                } else if (teacherMessageModel.getMessageType() == LPConstants.MessageType.Image) {
                    holder.messageInfo.setText(getSpanText(teacherMessageModel));
                    // 图片展示
                    holder.imgContainer.setVisibility(View.VISIBLE);
                    setImgWAndH(holder.imgContainer, holder.chatImg, teacherMessageModel);

                }
            }
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView messageInfo;
        private TextView messageSenderType;
        private GifImageView gifImg;
        private ImageView chatImg;
        private RelativeLayout imgContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            messageInfo = (TextView) itemView.findViewById(R.id.item_liveback_message_txt);
            messageSenderType = (TextView) itemView.findViewById(R.id.item_liveback_message_type_txt);
            gifImg = (GifImageView) itemView.findViewById(R.id.item_liveback_message_gif_img);
            chatImg = (ImageView) itemView.findViewById(R.id.item_liveback_message_chat_img);
            imgContainer = (RelativeLayout) itemView.findViewById(R.id.item_liveback_message_img_container);
        }
    }

    /**
     * Builds the colored "name content" line. Names of 9 or more characters are cut to 8 plus
     * "···". Content wrapped in square brackets is dropped. Teacher and assistant lines get a
     * leading indent of indentSize+1 space characters from getIndent. Example: teacher "abc" with
     * "hi" gives 3 + 3 + 1 + 2 = 9 characters, colored [0,1) and [2,6) in sender color and [7,9)
     * in message color.
     */
    private SpannableString getSpanText(IMessageModel teacherMessageModel) {
        String from = teacherMessageModel.getFrom().getName();
        if (from.length() >= 9) {
            from = from.substring(0, 8) + "···";
        }
        int indentSize = 0;

        if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Teacher) {
            indentSize = 2;
        } else if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            indentSize = 4;
        } else {
            indentSize = 0;
        }

        String content = "";

        if (!(teacherMessageModel.getContent().startsWith("[") && teacherMessageModel.getContent().endsWith("]"))) {
            content = teacherMessageModel.getContent();
        }

        SpannableString span;
        if (teacherMessageModel.getFrom().getType() == LPConstants.LPUserType.Student) {
            span = new SpannableString(from + " " + content);
            span.setSpan(new ForegroundColorSpan(getMsgSenderColor(teacherMessageModel.getFrom().getType())), 0, from.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The message-color span starts at the separating space and runs to the end of the
            // content.
            span.setSpan(new ForegroundColorSpan(getMsgColor(teacherMessageModel.getFrom().getType())), from.length(), from.length() + content.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            span = new SpannableString(getIndent(indentSize, teacherMessageModel) + from + " " + content);
            // The indent span is skipped when indentSize is 0, which is every sender type other
            // than teacher, assistant and student.
            if (indentSize - 1 >= 0)
                span.setSpan(new ForegroundColorSpan(getMsgSenderColor(teacherMessageModel.getFrom().getType())), 0, indentSize - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getMsgSenderColor(teacherMessageModel.getFrom().getType())), indentSize, from.length() + indentSize + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Content starts after the indent (indentSize+1 characters), the name, and one space.
            span.setSpan(new ForegroundColorSpan(getMsgColor(teacherMessageModel.getFrom().getType())), from.length() + indentSize + 2, from.length() + indentSize + content.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Teacher and assistant names use the orange color, all other senders the gray one, in both
     * orientations.
     */
    private int getMsgSenderColor(LPConstants.LPUserType type) {
        int textColor = 0;
        if (type == LPConstants.LPUserType.Assistant || type == LPConstants.LPUserType.Teacher) {
            textColor = ContextCompat.getColor(getContext(), R.color.liveback_orange_600);
        } else {
            textColor = ContextCompat.getColor(getContext(), R.color.liveback_gray_500);
        }
        return textColor;
    }

    /**
     * Portrait always uses white text. Landscape uses orange for teacher and assistant and gray
     * for everyone else.
     */
    public int getMsgColor(LPConstants.LPUserType type) {
        int textColor = 0;

        if (!isLandscape) {
            textColor = ContextCompat.getColor(getContext(), R.color.liveback_white);
        } else {
            if (type == LPConstants.LPUserType.Teacher || type == LPConstants.LPUserType.Assistant) {
                textColor = ContextCompat.getColor(getContext(), R.color.liveback_orange_500);
            } else {
                textColor = ContextCompat.getColor(getContext(), R.color.liveback_gray_350);
            }
        }
        return textColor;
    }

    /**
     * Sets the starting orientation state when the view is created and, in landscape, starts the
     * first fade timer.
     */
    private void initDirection() {
        Configuration cf = this.getResources().getConfiguration();
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.isLandscape = true;
            // 开启定时透明
            mHandler.postDelayed(mSilenceRunnable, SILENCE_DELAY);
        }
    }

    private void opacity() {
        if (itemAlpha < 1.0f) {
            itemAlpha = 1.0f;
            recyclerView.setAlpha(itemAlpha);
        }
    }

    /**
     * Sizes the image box from the image's aspect ratio and keeps each side between 80 and 160 dp.
     * A zero or NaN ratio, for example from a 0×0 size, is treated as square. Example at one pixel
     * per dp: a 400×200 image (ratio 2) stays above the minimums, has its width capped to 160, and
     * so gets height 80, giving 160×80. A 50×50 image is raised to 80×80.
     */
    private void setImgWAndH(RelativeLayout container, ImageView img, IMessageModel teacherMessageModel) {
        final String url = teacherMessageModel.getUrl();
        int w = teacherMessageModel.getImageWidth();
        int h = teacherMessageModel.getImageHeight();
        final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) container.getLayoutParams();

        float scale = w * 1.0f / h;

        if (scale == 0 || Float.isNaN(scale)) {
            scale = 1;
        }

        int maxWidth = DisplayUtils.dip2px(this.getContext(), 160);
        int maxHeigth = DisplayUtils.dip2px(this.getContext(), 160);

        int minWidth = DisplayUtils.dip2px(this.getContext(), 80);
        int minHeight = DisplayUtils.dip2px(this.getContext(), 80);

// 按比例切较大的边
        if (h < minHeight) {
            h = minHeight;
            w = (int) (h * scale);
        }

        if (w < minWidth) {
            w = minWidth;
            h = (int) (w / scale);
        }

        if (w > maxWidth) {
            w = maxWidth;
            h = (int) (w / scale);
        }

        if (h > maxHeigth) {
            h = maxHeigth;
            w = (int) (h * scale);
        }

        // The last clamp to the minimums guards against a later step pushing one side back under
        // 80 dp.
        p.width = w < minWidth ? minWidth : w;
        p.height = h < minHeight ? minHeight : h;

        // The new size is applied on a later pass of the main loop rather than during the current
        // binding.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.setLayoutParams(p);
            }
        });

        if (!TextUtils.isEmpty(url)) {
            // Picasso resizes to the computed box, so the download matches the view size.
            Picasso.with(getActivity()).load(url).resize(p.width, p.height).into(img);
        }

        // A tap on the image asks the router to preview it full size. Nothing happens if no
        // listener is set.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pbRoomRouterListener != null) {
                    pbRoomRouterListener.showPicturePreview(url);
                }

            }
        });
    }

    /**
     * Swaps the list for the notice text. INVISIBLE keeps the list's layout space while it is
     * hidden.
     */
    public void clearScreen(boolean isClearing) {
        if (isClearing) {
            pbMessageNotice.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            pbMessageNotice.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between all messages and teacher and assistant only, then shows the newest message.
     * It requires setRoom and onCreateView to have run first.
     */
    public void filterMessage(boolean isFilter){

        isMessageFilter=isFilter;

        getMessageList();
        messageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(getMessageList().size() - 1);
    }

    private String getIndent(int indent, IMessageModel teacherMessageModel) {
        StringBuilder builder = new StringBuilder("");
        // The loop runs from 0 to indent inclusive, so it adds indent+1 characters.
        for (int i = 0; i <= indent; i++) {
            builder.append("　");
        }

        return builder.toString();
    }
}
