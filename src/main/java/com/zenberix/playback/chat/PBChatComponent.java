/*
 * Runs the chat side panel of a playback screen: a message list, an overlay of quick-stat tag
 * counters, and an optional knowledge-point page in a tabbed pager. onInitView builds the chat
 * page and then wraps it in the pager, and onViewMeasuredOver sizes the panel once the screen size
 * is known. setKnowLedgeModel fills in the end time of each point and adds the knowledge page;
 * player events then move the highlighted point as playback advances or seeks. Each message bind
 * builds span text that holds placeholder icon spans. Async image loads later swap in the real
 * icons, but only if boundMessageMap shows the holder still displays the same message.
 */
package com.zenberix.playback.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dralania.emoji.EmojiLoader;
import com.google.android.material.tabs.TabLayout;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.IPBUserModel;
import com.zenberix.pbvm.models.PBChatExtension;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.playback.chat.knowledge.KnowLedgeAdapter;
import com.zenberix.playback.chat.quick.IncNumTextViewGT;
import com.zenberix.playback.chat.span.CenterImageSpan;
import com.zenberix.playback.chat.span.LabelType;
import com.zenberix.playback.chat.span.PlaceHolderImageSpan;
import com.zenberix.playback.chat.viewholder.EmojiViewHolder;
import com.zenberix.playback.chat.viewholder.ImageViewHolder;
import com.zenberix.playback.chat.viewholder.TextViewHolder;
import com.zenberix.playback.model.KnowLedgeModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.chat.ChatComponent;
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager;
import com.zenberix.playback.ui.component.chat.RecyclerItemDecoration;
import com.baijiahulian.live.ui.model.QuickStatsUpdateModel;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.OnSeekListener;
import com.baijiahulian.live.ui.utils.LPAnimHelper;
import com.zenberix.playback.util.LPDefEmoticonsOld;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PicturePreviewDialogFragment;
import com.zenberix.playback.util.SkinAnalysisEngine;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Fields such as messageRecycleView, messageAdapter, chatRootRL, presenter, statusGetter and
 * scrolling are not declared here and come from ChatComponent; this subclass fills the first three
 * in initChatView and reads the others.
 */
public class PBChatComponent extends ChatComponent {


    /**
     * The discussion page inflated in initChatView. addKnowLedgePagerView detaches it and re-adds
     * it to the pager as the second page.
     */
    private View chatView;
    private View knowLedgeView;
    private InteractPageAdaper interactPageAdaper;
    /**
     * Set by setKnowLedgeModel. Its pointInfoDTOList entries are mutated in place: endTime is
     * filled in once, and isSelect is rewritten whenever the playback position is reconciled.
     */
    private KnowLedgeModel knowLedgeModel;
    private RecyclerView knowLedgeRV;
    private RecyclerView quickStatsRV;
    private QuickStatsAdapter quickStatsAdapter;
    private KnowLedgeAdapter knowLedgeAdapter;
    private TabLayout chatTablayout;
    /**
     * Pages shown by the pager, in tab order. It holds only chatView until a knowledge model
     * arrives; after that it holds the knowledge page, then chatView.
     */
    private ArrayList<View> viewList;
    /**
     * The incoming tag snapshot, rebuilt by packageStatsModel on every update. findMark compares
     * it against the displayed list before it replaces that list.
     */
    private List<QuickStatsUpdateModel> changeQuickStatsUpdateModelList = new ArrayList<>();
    /**
     * The list QuickStatsAdapter actually renders. notifyQuickStatsAdapter replaces its contents
     * with the incoming snapshot.
     */
    private List<QuickStatsUpdateModel> quickStatsUpdateModelList = new ArrayList<>();
    /**
     * Icon drawables keyed by their URL. getLabelSpan fills this map after a load.
     * setLabelPlaceHolder reads it to draw the real icon straight away, and setChatExtension reads
     * it to skip loads that are already done.
     */
    private volatile HashMap<String, Drawable> cacheDrawableMap = new HashMap<>();
    /**
     * The message each holder was last bound to, so icon loads can tell whether it still shows it.
     */
    private final Map<RecyclerView.ViewHolder, IPBMsgModel> boundMessageMap = new WeakHashMap<>();


    public PBChatComponent(Context context) {
        super(context);
    }

    /**
     * Inflated without a parent, so the layout params that onViewMeasuredOver edits are the ones
     * the host attaches.
     */
    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_chat_view_pager, null, false);
    }

    @Override
    protected void onInitView() {
        // initChatView must run first, because initViewPager puts chatView in as the pager's first
        // page.
        initChatView();
        initViewPager();
    }

    @Override
    protected void onViewMeasuredOver() {


        // Anchors the panel to the bottom-right corner, inset by the profiled margins. Its size is
        // derived from the measured component size.
        final RelativeLayout fragmentLayout = findViewById(R.id.fragment_chat_relativelayout);
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) fragmentLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The width is a quarter of the space left after both side insets; for example, mWidth
        // 1920 and mProfiledWidth 60 give (1920 - 120) / 4 = 450.
        layoutParams.width = ((int) (mWidth - 2 * mProfiledWidth)) / 4;
        // The integer division runs before the multiply. For example, mHeight 1000 and
        // mProfiledHeight 50 give 900 / 3 * 2 = 600, which is two thirds of the inset height.
        layoutParams.height = ((int) (mHeight - 2 * mProfiledHeight)) / 3 * 2;
        layoutParams.rightMargin = (int) mProfiledWidth;
        layoutParams.bottomMargin = (int) mProfiledHeight;
        fragmentLayout.setLayoutParams(layoutParams);

        chatRootRL.setVisibility(View.VISIBLE);
        // Posting delays visibility until after the new layout params are applied, so the panel
        // does not appear at its old size first.
        fragmentLayout.post(() -> fragmentLayout.setVisibility(View.VISIBLE));
    }

    private void initViewPager() {
        chatTablayout = findViewById(R.id.fragment_chat_bottom_control);
        // setupWithViewPager creates one tab per adapter page. That is why updateTab runs only
        // after it and the adapter are in place.
        ViewPager chatBottomViewPager = findViewById(R.id.fragment_chat_bottom_viewpager);
        viewList = new ArrayList<>();
        viewList.add(chatView);
        interactPageAdaper = new InteractPageAdaper(viewList);
        chatBottomViewPager.setAdapter(interactPageAdaper);
        chatTablayout.setupWithViewPager(chatBottomViewPager);
        updateTab();

        // Tabs 0 and 1 share the same styling: the selected tab gets dark bold text and its
        // underline, and the unselected tab gets grey normal text and no underline. Tabs at other
        // positions, and tabs without a custom view, are left as they are.
        chatTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTextColor(Color.parseColor("#ff333333"));
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        View view = tab.getCustomView().findViewById(R.id.live_tablayout_under_line);
                        view.setVisibility(View.VISIBLE);
                    }
                } else if (tab.getPosition() == 1) {
                    if (tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTextColor(Color.parseColor("#ff333333"));
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        View view = tab.getCustomView().findViewById(R.id.live_tablayout_under_line);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTextColor(Color.parseColor("#ff666666"));
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        View view = tab.getCustomView().findViewById(R.id.live_tablayout_under_line);
                        view.setVisibility(View.GONE);
                    }
                } else if (tab.getPosition() == 1) {
                    if (tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTextColor(Color.parseColor("#ff666666"));
                        ((TextView) tab.getCustomView().findViewById(R.id.live_tablayout_item)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        View view = tab.getCustomView().findViewById(R.id.live_tablayout_under_line);
                        view.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Adds thin dividers between tabs; this works because the method reaches into the tab
        // strip.
        setmTabDividers(chatTablayout);

    }

    private void setmTabDividers(TabLayout tabLayout) {
        // Relies on TabLayout's first child being the LinearLayout strip that holds the tab views.
        // The cast fails if that structure differs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_playback_tablayout_divider));
        linearLayout.setDividerPadding(DisplayUtils.dip2px(getContext(), 8));
    }

    private void initChatView() {
        // Inflated without a parent, so the pager can attach it directly as a page.
        chatView = LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_chat, null, false);
        chatRootRL = chatView.findViewById(R.id.chat_message_root);
        messageRecycleView = chatView.findViewById(R.id.chat_message_recycleview);
        messageRecycleView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        messageAdapter = new MessageAdapter();
        ((SimpleItemAnimator) Objects.requireNonNull(messageRecycleView.getItemAnimator())).setSupportsChangeAnimations(false);
        // requireNonNull above turns a missing animator into an immediate failure. Turning off
        // change animations and setting all durations to zero makes list notifications apply
        // instantly, without cross-fades or slides.
        messageRecycleView.getItemAnimator().setChangeDuration(0);
        messageRecycleView.getItemAnimator().setAddDuration(0);
        messageRecycleView.getItemAnimator().setMoveDuration(0);
        messageRecycleView.getItemAnimator().setRemoveDuration(0);
        messageRecycleView.setAdapter(messageAdapter);
        // Keeps the local scrolling flag and the presenter's scrolling state in step: idle clears
        // both, and dragging or settling sets both.
        messageRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    if (presenter != null) {
                        presenter.setScrolling(scrolling);
                    }
                } else {
                    if (presenter != null) {
                        presenter.setScrolling(true);
                    }
                    scrolling = true;
                }
            }
        });

        // The three dp values (7, 8 and 10) are converted to pixels for the current screen density
        // before being passed to the decoration.
        messageRecycleView.addItemDecoration(new RecyclerItemDecoration(DisplayUtils.dip2px(getContext(), 7), DisplayUtils.dip2px(getContext(), 8), DisplayUtils.dip2px(getContext(), 10f)));
        // Touches on the list go through the shared gesture detector, so a single tap on empty
        // list space raises the single-click event. The detector's result decides whether the
        // touch is consumed.
        messageRecycleView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));


        // The quick-stats list lives inside the chat page and is filled only through
        // quickStatsUpdate.
        quickStatsRV = chatView.findViewById(R.id.fragment_quick_stats_update_recycler);

        chatRootRL.setBackgroundResource(R.drawable.live_ic_chat_bg);


        quickStatsRV.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        quickStatsAdapter = new QuickStatsAdapter();
        quickStatsRV.setAdapter(quickStatsAdapter);
    }

    /**
     * Description 添加知识列表
     */

    private void addKnowLedgePagerView() {
        // Marks the knowledge page as present; updatePosition, updateSeekPosition and clearChat
        // check this flag before touching knowLedgeModel or knowLedgeRV.
        isHaveKnowLedge = true;
        knowLedgeView = LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_knowledge, null, false);
        knowLedgeRV = knowLedgeView.findViewById(R.id.playback_knowledge_recyclerview);
        knowLedgeRV.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        // Tapping a point seeks playback to the given position and reports the point's id and name
        // as click statistics. getCurrentPosition lets the adapter read the live playback
        // position.
        knowLedgeAdapter = new KnowLedgeAdapter(knowLedgeModel, getContext(), new OnSeekListener() {
            @Override
            public void requestSeekTo(int position, String pointId, String pointName) {
                requestSeek(BundlePool.obtain(position));
                HashMap<String, String> params = new HashMap<>();
                params.put("point_id", pointId);
                params.put("point_name", pointName);
                PBActionStatistics.getInstance().onClickReportParams(getContext(), params, "7647784989648896");
            }

            @Override
            public int getCurrentPosition() {
                return statusGetter.getCurrentPosition();
            }
        });
        ((SimpleItemAnimator) Objects.requireNonNull(knowLedgeRV.getItemAnimator())).setSupportsChangeAnimations(false);
        // Same zero-duration setup as the message list, so refreshPosition redraws the highlight
        // without animation.
        knowLedgeRV.getItemAnimator().setAddDuration(0);
        knowLedgeRV.getItemAnimator().setChangeDuration(0);
        knowLedgeRV.getItemAnimator().setMoveDuration(0);
        knowLedgeRV.getItemAnimator().setRemoveDuration(0);
        knowLedgeRV.setAdapter(knowLedgeAdapter);
        chatTablayout.setVisibility(View.VISIBLE);
        // A view can have only one parent. chatView must leave its current pager slot before the
        // rebuilt page list hands it back to the adapter.
        if (chatView.getParent() != null) {
            ((ViewGroup) chatView.getParent()).removeView(chatView);
        }
        // After this step the knowledge page is index 0 and the chat page is index 1, which
        // matches the labels getTabLayout assigns to positions 0 and 1.
        viewList.clear();
        viewList.add(knowLedgeView);
        viewList.add(chatView);
        interactPageAdaper.notifyDataSetChanged();
        // The tabs are recreated after notifyDataSetChanged, so updateTab runs again to restore
        // the custom views and select the first tab.
        updateTab();
    }

    /**
     * Set only by addKnowLedgePagerView. It guards every later read of knowLedgeModel,
     * knowLedgeAdapter and knowLedgeRV.
     */
    private boolean isHaveKnowLedge = false;

    private void updateTab() {
        // Gives each tab that exists a fresh custom view, one for each page in viewList, and then
        // selects tab 0. The selection fires the listener, which reapplies the selected style.
        for (int i = 0; i < viewList.size(); i++) {
            TabLayout.Tab tab = chatTablayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabLayout(i));
                if (i == 0) {
                    tab.select();
                }
            }
        }
    }

    /**
     * Builds a tab view by position: position 0 gets the dark, bold, underlined style and the
     * first label, and position 1 gets grey text and the second label. Any other position gets the
     * inflated layout unchanged.
     */
    private View getTabLayout(int position) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_tablayout_msg, null);
        if (position == 0) {
            ((TextView) v.findViewById(R.id.live_tablayout_item)).setTextColor(Color.parseColor("#ff333333"));
            ((TextView) v.findViewById(R.id.live_tablayout_item)).setText("知识列表");
            View view = v.findViewById(R.id.live_tablayout_under_line);
            view.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.live_tablayout_item)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (position == 1) {
            ((TextView) v.findViewById(R.id.live_tablayout_item)).setTextColor(Color.parseColor("#ff666666"));
            ((TextView) v.findViewById(R.id.live_tablayout_item)).setText("讨论区");
        }
        return v;
    }

    @Override
    protected SpannableStringBuilder getSpanText(IPBMsgModel message) {
        // Builds "name: content". Image and emoji messages contribute an empty content part,
        // because their holder shows the picture separately.
        String name = message.getFrom().getName();
        // When the sender's number matches the current user's number, the name shown is replaced
        // with "我". This applies only when custom info is available.
        if (statusGetter.getCustomInfo() != null && message.getFrom().getNumber().equals(statusGetter.getCustomInfo().userNumber)) {
            name = "我";
        }
        // Names of 9 or more characters are cut to 8 characters plus "···". For example,
        // "ABCDEFGHIJ" becomes "ABCDEFGH···", while an 8-character name is kept whole.
        if (name.length() >= 9) {
            name = name.substring(0, 8) + "···";
        }
        // Teachers and assistants get an indent of 4, and everyone else gets 0. For non-students,
        // the indent replaces the name entirely in the text built below.
        int indent = (message.getFrom().getType() == LPConstants.LPUserType.Teacher || message.getFrom().getType() == LPConstants.LPUserType.Assistant ? 4 : 0);
        String str = "";
        if (message.getMessageType() != LPConstants.MessageType.Image && message.getMessageType() != LPConstants.MessageType.Emoji) {
            str = message.getContent();
        }
        SpannableStringBuilder builder;
        // For students, the name is colored with the sender color, and everything from the colon
        // onward gets the message color.
        if (message.getFrom().getType() == LPConstants.LPUserType.Student) {
            builder = new SpannableStringBuilder(name + ": " + str);
            builder.setSpan(new ForegroundColorSpan(getMsgSenderColor(message.getFrom())), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getMsgColor(message.getFrom())), name.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // For staff, the text is getIndent(indent) followed by ": " and the content. With
            // indent 4, characters 0 to 2 and 4 to 5 get the sender color, and the message color
            // starts at offset 6. With indent 0, the first span is skipped.
            builder = new SpannableStringBuilder(getIndent(indent) + ": " + str);

            //设置颜色
            if (indent - 1 >= 0) {
                builder.setSpan(new ForegroundColorSpan(getMsgSenderColor(message.getFrom())), 0, indent - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            //setType会+1
            builder.setSpan(new ForegroundColorSpan(getMsgSenderColor(message.getFrom())), indent, indent + 1 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getMsgColor(message.getFrom())), indent + 1 + 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Icon placeholders are inserted at the front only after all colour spans are set.
        // Inserting at index 0 shifts the existing spans right, so they keep covering the same
        // text.
        setLabelPlaceHolder(builder, message);
        return builder;
    }

    /**
     * Teachers and assistants get the orange sender color, and all other user types get the
     * other-sender color.
     */
    private int getMsgSenderColor(IPBUserModel user) {
        if (user.getType() == LPConstants.LPUserType.Assistant || user.getType() == LPConstants.LPUserType.Teacher) {
            return ContextCompat.getColor(getContext(), R.color.liveback_orange_700);
        } else {
            return ContextCompat.getColor(getContext(), R.color.live_sk_msg_other_sender_color);
        }
    }

    @Override
    public void onComponentEvent(int event, Bundle bundle) {
        super.onComponentEvent(event, bundle);
        // The only-see-teacher request is re-broadcast as a set-teacher-only event carrying the
        // same boolean. The local list is then filtered with that same value.
        if (event == UIEventKey.CUSTOM_CODE_REQUEST_ONLY_SEE_TA_CHAT) {
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_SET_TAONLY, BundlePool.obtain(bundle.getBoolean("bool_data")));
            showOnlyTeacherMsg(bundle.getBoolean("bool_data"));
        }
    }

    @Override
    protected String getMarkHitTimes(PBChatExtension.User user) {
        // Returns the user's title unless the user is null, the title is empty, or the title
        // equals "mvp" ignoring case; in those cases it returns an empty string.
        return user == null || TextUtils.isEmpty(user.title) || user.title.toLowerCase().equals("mvp") ? "" : user.title;
    }

    @Override
    protected int getMsgColor(IPBUserModel user) {
        // Every sender gets the same message color here, whatever the user type.
        return ContextCompat.getColor(getContext(), R.color.live_sk_msg_sender_test_color);
    }

    @Override
    protected void setMessageSenderType(TextView tvSenderName, IPBMsgModel message) {
        // Teachers and assistants get a visible role label, and every other type hides it. The
        // label color follows getMsgSenderColor, and setTextSize(12) is in scaled pixels.
        if (message.getFrom().getType() == LPConstants.LPUserType.Teacher) {
            tvSenderName.setText("主讲老师");
            tvSenderName.setVisibility(View.VISIBLE);
        } else if (message.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            tvSenderName.setText("二讲老师");
            tvSenderName.setVisibility(View.VISIBLE);
        } else {
            tvSenderName.setVisibility(View.GONE);
        }
        tvSenderName.setTextColor(getMsgSenderColor(message.getFrom()));
        tvSenderName.setTextSize(12);
    }

    @Override
    public void setQuickStats(PBQuickStatsUpdateModel model) {
        quickStatsUpdate(model);
    }

    @Override
    public void setKnowLedgeModel(KnowLedgeModel knowLedgeModel) {
        this.knowLedgeModel = knowLedgeModel;
        // A null or empty point list leaves the knowledge page out entirely, so isHaveKnowLedge
        // stays false.
        if (knowLedgeModel.pointInfoDTOList != null && knowLedgeModel.pointInfoDTOList.length > 0) {
            // Each point ends where the next one starts, and the last one ends at the video
            // duration. For example, starts 0, 120 and 300 with duration 600 give the ranges
            // [0,120), [120,300) and [300,600).
            for (int i = 0; i < knowLedgeModel.pointInfoDTOList.length - 1; i++) {
                knowLedgeModel.pointInfoDTOList[i].endTime = knowLedgeModel.pointInfoDTOList[i + 1].startTime;
            }
            knowLedgeModel.pointInfoDTOList[knowLedgeModel.pointInfoDTOList.length - 1].endTime = statusGetter.getDuration();
            // Marks only the point whose half-open range contains the current position. With the
            // ranges above, position 150 selects index 1 and clears every other point.
            for (int i = 0; i < knowLedgeModel.pointInfoDTOList.length; i++) {
                if (statusGetter.getCurrentPosition() >= knowLedgeModel.pointInfoDTOList[i].startTime && statusGetter.getCurrentPosition() < knowLedgeModel.pointInfoDTOList[i].endTime) {
                    knowLedgeModel.pointInfoDTOList[i].isSelect = true;
                } else {
                    knowLedgeModel.pointInfoDTOList[i].isSelect = false;
                }
            }
            addKnowLedgePagerView();
        }
    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        super.onPlayerEvent(event, bundle);
        // One player event carries position and duration in int_arg1 and int_arg2 and drives
        // updatePosition. The other event reads the position from statusGetter and reconciles it
        // with updateSeekPosition.
        switch (event) {
            case -99019:
                updatePosition(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                break;
            case -99014:
                if (statusGetter != null) {
                    updateSeekPosition(statusGetter.getCurrentPosition(), statusGetter.getDuration());
                }
                break;
        }
    }

    private void updatePosition(int position, int duration) {
        if (isHaveKnowLedge) {
            // Selects a point only when the reported position equals its start time exactly. With
            // starts 0, 120 and 300, position 120 selects index 1, while 121 changes nothing. The
            // list scrolls only when refreshPosition reports a change.
            for (int i = 0; i < knowLedgeModel.pointInfoDTOList.length; i++) {
                if (knowLedgeModel.pointInfoDTOList[i].startTime == position) {
                    knowLedgeModel.pointInfoDTOList[i].isSelect = true;
                    if (knowLedgeAdapter.refreshPosition(i)) {
                        knowLedgeRV.scrollToPosition(i);
                    }
                    break;
                }
            }
        }
    }

    private void updateSeekPosition(int position, int duration) {
        if (isHaveKnowLedge) {
            for (int i = 0; i < knowLedgeModel.pointInfoDTOList.length; i++) {
                // A position before the first point's start maps to index 0. Because the loop
                // breaks on its first pass, only entry 0 is marked.
                if (position < knowLedgeModel.pointInfoDTOList[0].startTime) {
                    knowLedgeModel.pointInfoDTOList[i].isSelect = true;
                    if (knowLedgeAdapter.refreshPosition(0)) {
                        knowLedgeRV.scrollToPosition(0);
                    }
                    break;
                }
                // Otherwise the first point whose half-open range contains the position is
                // selected. A position at or past the last endTime, which is the duration, matches
                // no point.
                if (knowLedgeModel.pointInfoDTOList[i].startTime <= position && position < knowLedgeModel.pointInfoDTOList[i].endTime) {
                    knowLedgeModel.pointInfoDTOList[i].isSelect = true;
                    if (knowLedgeAdapter.refreshPosition(i)) {
                        knowLedgeRV.scrollToPosition(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void clearChat() {
        super.clearChat();
        // Hides the tabs and removes the knowledge page, leaving only the chat page in the pager.
        // The knowledge view is detached first so it can be attached somewhere else later.
        if (isHaveKnowLedge) {
            chatTablayout.setVisibility(View.GONE);
            if (knowLedgeView.getParent() != null) {
                ((ViewGroup) knowLedgeView.getParent()).removeView(knowLedgeView);
            }
            viewList.remove(knowLedgeView);
            interactPageAdaper.notifyDataSetChanged();
        }
    }

    private void quickStatsUpdate(PBQuickStatsUpdateModel updateModel){
        // A null model or an empty tag list plays the exit animation. Only after the animation
        // ends are the displayed list cleared and the overlay hidden, so the counters stay visible
        // while they slide out.
        if(updateModel == null || updateModel.rank.tags.length == 0){
            LPAnimHelper.situExit(getContext(), quickStatsRV, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    quickStatsUpdateModelList.clear();
                    quickStatsAdapter.notifyDataSetChanged();
                    quickStatsRV.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return;
        }

        // Without custom info there is no group id to compare, so the update is dropped.
        if (statusGetter.getCustomInfo() == null) {
            return;
        }

        // The update is applied when its group matches the user's group, or when its group is -1.
        if(updateModel.groupId == statusGetter.getCustomInfo().groupId || updateModel.groupId == -1){
            //加入管理组 或者加入的是课程组
            quickStatsRV.setVisibility(View.VISIBLE);
            packageStatsModel(updateModel);
            notifyQuickStatsAdapter();
        }
    }

    private void notifyQuickStatsAdapter(){
        // findMark has to read the previously displayed list before it is cleared, because that
        // list supplies the starting counts and the new-versus-existing decision.
        findMark();
        quickStatsUpdateModelList.clear();
        quickStatsUpdateModelList.addAll(changeQuickStatsUpdateModelList);
        quickStatsAdapter.notifyDataSetChanged();
    }

    private void findMark(){
        // Assigns each new tag an entry-animation delay step, and resets the counter to 0 at every
        // tag already on screen. For example, old marks [a,b] and new marks [a,c,d] give a delay
        // of 0, c delay 0 and d delay 1.
        int time = 0;
        for (int i = 0; i < changeQuickStatsUpdateModelList.size(); i++) {
            changeQuickStatsUpdateModelList.get(i).delayTime = time;
            time ++;
            for(int j = 0; j < quickStatsUpdateModelList.size(); j++){
                if(quickStatsUpdateModelList.get(j).mark.equals(changeQuickStatsUpdateModelList.get(i).mark)){
                    // A tag that is already displayed starts its counter from its old count and
                    // skips the entry animation. Counts must be numeric strings, or parseInt
                    // throws.
                    changeQuickStatsUpdateModelList.get(i).startCount = Integer.parseInt(quickStatsUpdateModelList.get(j).count);
                    changeQuickStatsUpdateModelList.get(i).needAdd = false;
                    time = 0;
                    changeQuickStatsUpdateModelList.get(i).delayTime = time;
                }
                // The same mark with the same count string marks the entry as unchanged.
                if(quickStatsUpdateModelList.get(j).mark.equals(changeQuickStatsUpdateModelList.get(i).mark)
                        && quickStatsUpdateModelList.get(j).count.equals(changeQuickStatsUpdateModelList.get(i).count)){
                    changeQuickStatsUpdateModelList.get(i).needChange = false;
                }
            }
        }
    }

    private void packageStatsModel(PBQuickStatsUpdateModel model){
        // Pairs tags[i] with counts[i] by index, so counts must be at least as long as tags.
        changeQuickStatsUpdateModelList.clear();
        for (int i = 0; i < model.rank.tags.length; i++) {
            QuickStatsUpdateModel quickStats = new QuickStatsUpdateModel();
            quickStats.mark = model.rank.tags[i];
            quickStats.count = model.rank.counts[i];
            changeQuickStatsUpdateModelList.add(quickStats);
        }
    }

    @Override
    protected LPConstants.PartnerType getPartnerType() {
        return LPConstants.PartnerType.GT;
    }

    @Override
    protected void setBindViewHolder(RecyclerView.ViewHolder holder, IPBMsgModel message) {
        // Each holder type gets its text from getSpanText. That text already contains icon
        // placeholders, which setChatExtension may later fill in.
        if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).messageInfo.setText(getSpanText(message));
            ((TextViewHolder) holder).messageInfo.setOnTouchListener(textViewTouchListener);
            // Only teacher and assistant messages get clickable web and email links. Other senders
            // have their auto-link mask cleared, so a recycled holder does not keep links from an
            // earlier staff message.
            if (message.getFrom().getType() == LPConstants.LPUserType.Teacher || message.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                Linkify.addLinks(((TextViewHolder) holder).messageInfo, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            } else {
                ((TextViewHolder) holder).messageInfo.setAutoLinkMask(0);
            }
            setMessageSenderType(((TextViewHolder) holder).messageSenderType, message);
        } else if (holder instanceof EmojiViewHolder) {
            // A URL takes priority and is loaded with Glide. Without a URL, the content is looked
            // up in the built-in emoticon map, and an unknown key hides the image.
            if (message.getUrl() != null) {
                ((EmojiViewHolder) holder).gifImg.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(message.getUrl()).into(((EmojiViewHolder) holder).gifImg);
            } else {
                if (LPDefEmoticonsOld.sXhsEmoticonHashMap.containsKey(message.getContent())) {
                    ((EmojiViewHolder) holder).gifImg.setVisibility(View.VISIBLE);
                    ((EmojiViewHolder) holder).gifImg.setImageResource(EmojiLoader.getEmojiResourceId(getContext(), message.getContent()));
                } else {
                    ((EmojiViewHolder) holder).gifImg.setVisibility(View.GONE);
                }
            }
            // Runs after the choice above, so turning emoji display off in custom info hides the
            // image whatever was loaded.
            if (statusGetter.getCustomInfo() != null && !statusGetter.getCustomInfo().isShowEmoji) {
                ((EmojiViewHolder) holder).gifImg.setVisibility(View.GONE);
            }
            ((EmojiViewHolder) holder).messageInfo.setText(getSpanText(message));
            ((EmojiViewHolder) holder).messageInfo.setOnTouchListener(textViewTouchListener);
            setMessageSenderType(((EmojiViewHolder) holder).messageSenderType, message);
        } else if (holder instanceof ImageViewHolder) {
            Glide.with(getContext()).load(message.getUrl()).into(((ImageViewHolder) holder).chatImg);
            ((ImageViewHolder) holder).imgContainer.setOnClickListener(v -> {
                PicturePreviewDialogFragment pictureDialogFragment = new PicturePreviewDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("picture_image_url", message.getUrl());
                pictureDialogFragment.setArguments(bundle);
                showDialogFragment(getContext(), pictureDialogFragment);
            });
            ((ImageViewHolder) holder).messageInfo.setText(getSpanText(message));
            ((ImageViewHolder) holder).messageInfo.setOnTouchListener(textViewTouchListener);
            setMessageSenderType(((ImageViewHolder) holder).messageSenderType, message);
        }
        // Runs last, so the async icon loads it starts rewrite text that has already been set,
        // with its placeholders in place.
        setChatExtension(message, holder);
    }


    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return false;
        }

        @Override
        public int getCount() {
            return 0;
        }
    }

    /**
     * Holds one tag row: the tag badge plus the animated count and divider views.
     */
    private static class QuickStatsHolder extends RecyclerView.ViewHolder {
        TextView mark;
        IncNumTextViewGT count;
        IncNumTextViewGT divider;

        QuickStatsHolder(View itemView) {
            super(itemView);
            mark = itemView.findViewById(R.id.item_quick_stats_update_mark);
            count = itemView.findViewById(R.id.item_quick_stats_update_count);
            divider = itemView.findViewById(R.id.item_quick_stats_update_divider);

        }
    }

    private class QuickStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wzzb_gt_item_quick_stats_update_layout, parent, false);
            return new QuickStatsHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final QuickStatsHolder holderItem = (QuickStatsHolder) holder;
            // The bounds and null checks mean a position outside the displayed list binds nothing.
            if(quickStatsUpdateModelList != null && quickStatsUpdateModelList.size() > position && quickStatsUpdateModelList.get(position) != null) {
                int drawableId = getQucikNum(quickStatsUpdateModelList.get(position).mark);
                holderItem.mark.setBackgroundResource(drawableId);
                holderItem.divider.setInnerAndOutColor(ContextCompat.getColor(getContext(), R.color.live_sk_quick_stats_update_color), ContextCompat.getColor(getContext(), R.color.live_sk_quick_stats_update_color));
                holderItem.count.setInnerAndOutColor(ContextCompat.getColor(getContext(), R.color.live_sk_quick_stats_update_color), ContextCompat.getColor(getContext(), R.color.live_sk_quick_stats_update_color));
                SkinAnalysisEngine.getInstance().setViewSkin(holderItem.mark);
                // Counts of 99999 or more show the fixed max-number string instead of animating.
                if (Integer.parseInt(quickStatsUpdateModelList.get(position).count) >= 99999) {
                    holderItem.count.setText(R.string.liveback_quick_max_number);
                } else {
                    // Only new tags slide in. Delay steps 0 to 3 pick progressively later enter
                    // animations, and a step above 3 gets no entry animation.
                    if(quickStatsUpdateModelList.get(position).needAdd){
                        if(quickStatsUpdateModelList.get(position).delayTime == 0){
                            LPAnimHelper.rightEnter(getContext(), holderItem.itemView, R.anim.wzzb_dialog_right_enter_delay);
                        } else if(quickStatsUpdateModelList.get(position).delayTime == 1){
                            LPAnimHelper.rightEnter(getContext(), holderItem.itemView, R.anim.wzzb_dialog_right_enter_delay_one);
                        } else if(quickStatsUpdateModelList.get(position).delayTime == 2){
                            LPAnimHelper.rightEnter(getContext(), holderItem.itemView, R.anim.wzzb_dialog_right_enter_delay_two);
                        } else if(quickStatsUpdateModelList.get(position).delayTime == 3){
                            LPAnimHelper.rightEnter(getContext(), holderItem.itemView, R.anim.wzzb_dialog_right_enter_delay_three);
                        }
                    }
                    // Animates the count from startCount up to the new value over a duration of
                    // 2.0. For a tag that is already shown, this counts up from its old value.
                    holderItem.count.setDuration(2.0f).setStartAndEndNumber(quickStatsUpdateModelList.get(position).startCount,Integer.parseInt(quickStatsUpdateModelList.get(position).count)).start();
                }
                }
        }

        /**
         * Maps the digits 0 to 9 and the letters a to d (either case) to their badge drawables.
         * Any other mark returns -1.
         */
        private int getQucikNum(String mark){
            int drawableId = -1;
            switch (mark){
                case "0":
                    drawableId = R.drawable.wzzb_ic_quick_stats_0;
                    break;
                case "1":
                    drawableId = R.drawable.wzzb_ic_quick_stats_1;
                    break;
                case "2":
                    drawableId = R.drawable.wzzb_ic_quick_stats_2;
                    break;
                case "3":
                    drawableId = R.drawable.wzzb_ic_quick_stats_3;
                    break;
                case "4":
                    drawableId = R.drawable.wzzb_ic_quick_stats_4;
                    break;
                case "5":
                    drawableId = R.drawable.wzzb_ic_quick_stats_5;
                    break;
                case "6":
                    drawableId = R.drawable.wzzb_ic_quick_stats_6;
                    break;
                case "7":
                    drawableId = R.drawable.wzzb_ic_quick_stats_7;
                    break;
                case "8":
                    drawableId = R.drawable.wzzb_ic_quick_stats_8;
                    break;
                case "9":
                    drawableId = R.drawable.wzzb_ic_quick_stats_9;
                    break;
                case "A":
                case "a":
                    drawableId = R.drawable.wzzb_ic_quick_stats_a;
                    break;
                case "b":
                case "B":
                    drawableId = R.drawable.wzzb_ic_quick_stats_b;
                    break;
                case "C":
                case "c":
                    drawableId = R.drawable.wzzb_ic_quick_stats_c;
                    break;
                case "d":
                case "D":
                    drawableId = R.drawable.wzzb_ic_quick_stats_d;
                    break;
            }
            return drawableId;
        }

        @Override
        public int getItemCount() {
            return quickStatsUpdateModelList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * A single tap on the list or on message text raises the single-click component event.
     */
    private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_GESTURE_SINGLE_CLICK, null);
            return super.onSingleTapUp(e);
        }
    };
    /**
     * Declared after listener because field initializers run in order, so listener is already
     * assigned when the detector is built.
     */
    private GestureDetector gestureDetector = new GestureDetector(listener);

    private View.OnTouchListener textViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the text is a SpannableString, the movement method handles the touch first, so
            // link spans can react and report whether a link was hit.
            boolean isLink = false;
            if (v instanceof TextView) {
                TextView value = (TextView) v;
                CharSequence text = value.getText();
                if (text instanceof SpannableString) {
                    SpannableString spannable = SpannableString.valueOf(text);
                    isLink = value.getMovementMethod().onTouchEvent(value, spannable, event);
                }
            }
            // ACTION_DOWN always reaches the detector so it can track a tap. ACTION_UP reaches it
            // only when no link was hit, so tapping a link does not also fire the single-click
            // event. All other actions are consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return gestureDetector.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP && !isLink) {
                return gestureDetector.onTouchEvent(event);
            } else {
                return true;
            }
        }
    };


    /**
     * Starts async loads for label and title icons that are not cached yet. When a load finishes,
     * it rewrites the holder's text only if the holder still shows the same message. The title icon is not loaded when
     * sessionId is "1" or "2", which matches the check in setLabelPlaceHolder.
     */
    private void setChatExtension(IPBMsgModel message, RecyclerView.ViewHolder holder) {
        // Records the latest message for this holder. The map has weak keys, so holders the
        // RecyclerView discards can be collected without manual cleanup.
        boundMessageMap.put(holder, message);
        String sessonId = "";
        if (statusGetter.getCustomInfo() != null) {
            sessonId = statusGetter.getCustomInfo().sessionId;
        }

        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // The same two loads repeat for each holder type. Nothing is loaded unless the message
            // carries a user extension and custom info enables labels, which matches the
            // conditions in setLabelPlaceHolder.
            if (message.getChatExtension() != null && message.getChatExtension().user != null && statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isShowLabel) {
                String labelUrl = message.getChatExtension().user.labelUrl;
                // A cached URL is skipped, because setLabelPlaceHolder has already drawn its real
                // icon.
                if (labelUrl != null && !labelUrl.equals("") && cacheDrawableMap.get(labelUrl) == null) {
                    GlideAsImageLoad(getContext(), new ImageLoadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            if (!isStillBound(holder, message)) {
                                return;
                            }
                            // Reads the text at callback time rather than at bind time, so an icon
                            // that arrives later is merged into the text an earlier load may
                            // already have updated.
                            CharSequence charSequence = textViewHolder.messageInfo.getText();
                            textViewHolder.messageInfo.setText(getLabelSpan(getContext(), labelUrl, drawable, LabelType.PERSONALITY_LABEL, charSequence));
                        }
                    }, labelUrl);
                }

                String titleIconUrl = message.getChatExtension().user.titleUrl;
                // The title icon uses the HIT_LABEL placeholder, so the callback replaces the
                // title slot and leaves the label slot alone.
                if (!"".equals(titleIconUrl) && !"2".equals(sessonId) && !"1".equals(sessonId) && cacheDrawableMap.get(titleIconUrl) == null) {
                    GlideAsImageLoad(getContext(), new ImageLoadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            if (!isStillBound(holder, message)) {
                                return;
                            }
                            CharSequence charSequence = textViewHolder.messageInfo.getText();
                            textViewHolder.messageInfo.setText(getLabelSpan(getContext(), titleIconUrl, drawable, LabelType.HIT_LABEL, charSequence));
                        }
                    }, titleIconUrl);
                }
            }
        } else if (holder instanceof EmojiViewHolder) {
            EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
            if (message.getChatExtension() != null && message.getChatExtension().user != null && statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isShowLabel) {
                String labelUrl = message.getChatExtension().user.labelUrl;
                if (labelUrl != null && !labelUrl.equals("") && cacheDrawableMap.get(labelUrl) == null) {
                    GlideAsImageLoad(getContext(), new ImageLoadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            if (!isStillBound(holder, message)) {
                                return;
                            }
                            CharSequence charSequence = emojiViewHolder.messageInfo.getText();
                            emojiViewHolder.messageInfo.setText(getLabelSpan(getContext(), labelUrl, drawable, LabelType.PERSONALITY_LABEL, charSequence));
                        }
                    }, labelUrl);
                }
                String titleIconUrl = message.getChatExtension().user.titleUrl;
                if (!"".equals(titleIconUrl) && !"2".equals(sessonId) && !"1".equals(sessonId) && cacheDrawableMap.get(titleIconUrl) == null) {
                    GlideAsImageLoad(getContext(), new ImageLoadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            if (!isStillBound(holder, message)) {
                                return;
                            }
                            CharSequence charSequence = emojiViewHolder.messageInfo.getText();
                            emojiViewHolder.messageInfo.setText(getLabelSpan(getContext(), titleIconUrl, drawable, LabelType.HIT_LABEL, charSequence));
                        }
                    }, titleIconUrl);
                }
            }
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            if (message.getChatExtension() != null && message.getChatExtension().user != null && statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isShowLabel) {
                String labelUrl = message.getChatExtension().user.labelUrl;
                if (labelUrl != null && !labelUrl.equals("") && cacheDrawableMap.get(labelUrl) == null) {
                    GlideAsImageLoad(getContext(), new ImageLoadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            if (!isStillBound(holder, message)) {
                                return;
                            }
                            CharSequence charSequence = imageViewHolder.messageInfo.getText();
                            imageViewHolder.messageInfo.setText(getLabelSpan(getContext(), labelUrl, drawable, LabelType.PERSONALITY_LABEL, charSequence));
                        }
                    }, labelUrl);
                }
                String titleIconUrl = message.getChatExtension().user.titleUrl;
                if (!"".equals(titleIconUrl) && !"2".equals(sessonId) && !"1".equals(sessonId) && cacheDrawableMap.get(titleIconUrl) == null) {
                    GlideAsImageLoad(getContext(), new ImageLoadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            if (!isStillBound(holder, message)) {
                                return;
                            }
                            CharSequence charSequence = imageViewHolder.messageInfo.getText();
                            imageViewHolder.messageInfo.setText(getLabelSpan(getContext(), titleIconUrl, drawable, LabelType.HIT_LABEL, charSequence));
                        }
                    }, titleIconUrl);
                }
            }
        }
    }

    private void setLabelPlaceHolder(SpannableStringBuilder builder, IPBMsgModel message) {

        // Without custom info no labels are shown.
        if (message.getChatExtension() != null && message.getChatExtension().user != null && statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isShowLabel) {
            if (!TextUtils.isEmpty(message.getChatExtension().user.labelUrl)) {
                Drawable drawable = cacheDrawableMap.get(message.getChatExtension().user.labelUrl);
                // If the icon is not cached yet, one space is inserted and tagged with a 1x45 dp
                // empty drawable marked with the label type. getLabelSpan later finds this span by
                // that type.
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.item_empty_bg);
                    if (drawable != null) {
                        PlaceHolderImageSpan span = new PlaceHolderImageSpan(drawable, LabelType.PERSONALITY_LABEL);
                        builder.insert(0, " ");
                        drawable.setBounds(0, 0, DisplayUtils.dip2px(getContext(), 1), DisplayUtils.dip2px(getContext(), 45));
                        builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    CenterImageSpan imageSpan = new CenterImageSpan(drawable);
                    // A cached icon takes two characters, with the image span on the first. This
                    // matches the two characters left behind after getLabelSpan fills a
                    // placeholder.
                    builder.insert(0, "  ");
                    builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            String sessonId = "";
            if (statusGetter.getCustomInfo() != null) {
                sessonId = statusGetter.getCustomInfo().sessionId;
            }
            // The title slot is skipped when sessionId is "1" or "2". Custom info is known to be
            // non-null here, because of the outer condition.
            if (!TextUtils.isEmpty(message.getChatExtension().user.titleUrl) && !"2".equals(sessonId) && !"1".equals(sessonId)) {
                Drawable drawable = cacheDrawableMap.get(message.getChatExtension().user.titleUrl);
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.item_empty_bg);
                    if (drawable != null) {
                        PlaceHolderImageSpan span = new PlaceHolderImageSpan(drawable, LabelType.HIT_LABEL);
                        builder.insert(0, " ");
                        drawable.setBounds(0, 0, DisplayUtils.dip2px(getContext(), 1), DisplayUtils.dip2px(getContext(), 45));
                        builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    CenterImageSpan imageSpan = new CenterImageSpan(drawable);
                    builder.insert(0, "  ");
                    builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Compares by reference, so a holder rebound to an equal but different message object counts
     * as no longer bound.
     */
    private boolean isStillBound(RecyclerView.ViewHolder holder, IPBMsgModel message) {
        return boundMessageMap.get(holder) == message;
    }

    private interface ImageLoadListener {
        void onResourceReady(Drawable resource);
    }

    private void GlideAsImageLoad(Context context, ImageLoadListener listener, String url) {
        // Results arrive only while getContext() returns a value. The listener null check keeps a
        // missing callback from throwing.
        Glide.with(context).asDrawable().load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (getContext() != null && listener != null) {
                    listener.onResourceReady(resource);
                }
            }
        });
    }

    private SpannableStringBuilder getLabelSpan(Context context, String url, Drawable drawable, LabelType labelType, CharSequence charSequence) {
        // Works on a copy of the current text, so the caller swaps it in with setText.
        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
        if (drawable != null) {
            // The icon is sized and cached before the span is swapped, so later binds of any
            // message with this URL take the cached path in setLabelPlaceHolder.
            setDrawableBounds(context, drawable, labelType);
            cacheDrawableMap.put(url, drawable);
            int length = builder.length();
            PlaceHolderImageSpan[] spans = builder.getSpans(0, length, PlaceHolderImageSpan.class);
            if (spans != null && spans.length > 0) {
                for (PlaceHolderImageSpan span : spans) {
                    LabelType type = span.getType();
                    // Replaces only the first placeholder of the requested type. It drops that
                    // span, inserts a space at its start, and puts the image on the new character.
                    // The old space remains after it, so the slot ends up two characters wide,
                    // like the cached path.
                    if (type == labelType) {
                        CenterImageSpan imageSpan = new CenterImageSpan(drawable);
                        int start = builder.getSpanStart(span);
                        builder.removeSpan(span);
                        builder.insert(start, " ");
                        builder.setSpan(imageSpan, start, (start + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }
        return builder;
    }

    private void setDrawableBounds(Context context, Drawable drawable, LabelType labelType) {
        if (drawable != null) {
            // Personality labels get fixed bounds of 45x18 dp. Other icons are scaled to an 18 dp
            // height, keeping their aspect ratio.
            if (labelType == LabelType.PERSONALITY_LABEL) {
                drawable.setBounds(0, 0, DisplayUtils.dip2px(context, 45), DisplayUtils.dip2px(context, 18));
            } else {
                // Multiplying before dividing keeps integer precision. For example, an intrinsic
                // size of 120x40 with maxHeight 54 px gives a width of 120 * 54 / 40 = 162 px.
                int drawableHeight = drawable.getIntrinsicHeight();
                int maxHeight = DisplayUtils.dip2px(context, 18);
                int drawableWidth = drawable.getIntrinsicWidth();
                // scale the width so that the height becomes maxHeight
                drawable.setBounds(0, 0, drawableWidth * maxHeight / drawableHeight, maxHeight);
            }
        }
    }
}
