/*
 * Shows a live-class chat list in a RecyclerView, along with the controls around it: the
 * teacher-only filter, quick-send phrases, a quick-statistics bar, the forbid-speaking state and
 * new-message hints. The presenter owns the message pool. Each notify callback calls
 * getMessageList, which copies the filtered or the full list into the adapter according to
 * isChatFilter, then tells the adapter what changed and refreshes the empty notice. Row text is
 * built by getSpanText, which colours the sender and body and prepends label placeholders, and
 * then by getAtSpanText, which highlights mentions. Glide callbacks later swap those placeholders
 * for label images and cache each image by URL in cacheDrawableMap. Colours, indents, tags and
 * hints differ between the Gsx and Gaotu client types, and init applies its presenter-dependent
 * setup only if setPresenter has already run.
 */
package com.baijiahulian.live.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.model.QuickStatsUpdateModel;
import com.baijiahulian.live.ui.utils.ChatImageUtil;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.baijiahulian.live.ui.utils.LPAnimHelper;
import com.baijiahulian.live.ui.utils.QuickSendController;
import com.baijiahulian.live.ui.utils.QuickSendTextChat;
import com.baijiahulian.live.ui.utils.QuickStatsController;
import com.zenberix.playback.chat.span.CenterImageSpan;
import com.valravia.android.zenberix.common.discuss.chat.span.ClickableCenterImageSpan;
import com.valravia.android.zenberix.common.discuss.chat.span.ClickableMovementMethod;
import com.valravia.android.zenberix.common.discuss.chat.span.ImageSpanClickListener;
import com.valravia.android.zenberix.common.discuss.chat.span.LabelType;
import com.valravia.android.zenberix.common.discuss.chat.span.PlaceHolderImageSpan;
import com.valravia.android.zenberix.common.discuss.utils.FontAnalysisEngine;
import com.valravia.android.zenberix.common.support.rock.LiveInjectRockManager;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.valravia.android.zenberix_basesdk.util.ImageLoader;
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager;
import com.valravia.android.zenberix_basesdk.util.NavigationBarUtil;
import com.valravia.android.zenberix_basesdk.util.RecycleItemDecoration;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPMessageUserModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPFileLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Description: chat list fragment
 */

public class ChatZFragment extends BaseFragment implements ChatContract.View {
    public static final String TAG = ChatZFragment.class.getSimpleName();

    private static final int SILENCE_DELAY = 3000;

    private Handler mHandler = new Handler();

    /**
     * Pixel size for emojis, set in init as 32 times the screen density, e.g. 64 px on a density-2
     * screen.
     */
    private int emojiSize;

    //message view
    private RecyclerView recyclerView;
    /**
     * Keeps its own copy of the presenter's messages. Changes in the presenter pool reach the
     * screen only after getMessageList reloads this copy and a notify call follows.
     */
    private MessageAdapter adapter;
    private TextView closeNotice;//强制禁言
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout quickSendRl;
    private ImageView quickSendIv;
    private LinearLayout controlLL;
    private TextView controlTv, hintTv, hotKey;
    private ImageView controlIv;
    private LinearLayout quickStatsContainer, quickSendContainer;
    private LinearLayout emptyDataNoticeLL;
    private LinearLayout listEmptyNoticeLL;
    private TextView emptyTv;

    private ImageView emptyIv;
    private TextView newMsgTv, popWindow;
    private TextView chatMsgBanned, chatMsgInput;//禁言原因文本
    private QuickStatsController statsController;
    private QuickSendTextChat sendController;
    private LinearLayoutManager quickStatsLayoutManager;
    private ChatContract.Presenter presenter;
    /**
     * Used by init as the list's top margin in a parent room. If setDefPkHeight has not been
     * called before init, that margin is the default of -1 px.
     */
    private int defPkHeight = -1;//赋默认值-1
    /**
     * Label drawables keyed by their URL. getLabelSpan fills it after a Glide load, and
     * setLabelPlaceHolder and the bind code read it, so a URL already present is drawn at once
     * instead of loaded again.
     */
    private volatile HashMap<String, Drawable> cacheDrawableMap = new HashMap<>();

    /**
     * Chooses which presenter list getMessageList copies, and which empty-notice text
     * changeChatListEmptyState shows.
     */
    private boolean isChatFilter = false;//订阅消息筛选
    /**
     * Set by clearScreen and cleared by unClearScreen, so a stats update that arrives meanwhile
     * does not make the stats bar visible again.
     */
    private boolean isClearScreen = false;
    /**
     * Set by showEmptyNotice and cleared by dismissEmptyNotice. While it is set, the empty notice
     * stays hidden and the Gaotu jump button is not shown.
     */
    private boolean isChatClose = false;//禁言模式
    /**
     * The single-user flag and the all-users flag below are tracked separately, so lifting one
     * restriction in forbiddenByTeacher keeps the banned view while the other still holds.
     */
    private boolean isForbidSelf = false;//单人禁言
    private boolean isForbidAll = false;//全员禁言
    private boolean isLandscape;
    private float itemAlpha;
    private int count = 1;
    private boolean isChangeItemBackground;
    //快速统计更新Model
    private List<QuickStatsUpdateModel> quickStatsUpdateModelList = new ArrayList<>();
    /**
     * The incoming stats entries built by packageStatsModel. findMark compares them with
     * quickStatsUpdateModelList, the entries currently shown, and notifyQuickStatsAdapter then
     * copies them over.
     */
    private List<QuickStatsUpdateModel> changeQuickStatsUpdateModelList = new ArrayList<>();
    private RelativeLayout closeNoticeLL;
    private ColorDrawable failedColorDrawable;
    private RelativeLayout newMsgHintRl;
    /**
     * Counts messages inserted while the list is scrolled away from the bottom. It is reset when
     * the user reaches the bottom or taps the hint.
     */
    private int newMsgCount = 0;
    private RelativeLayout toMsgNow;
    private LinearLayout chatControllDefault; //输入容器
    private LinearLayout chatControllMsgBanned;
    private RelativeLayout chatContainerRl; //背景容器
    private ImageView chatBgImage;
    private int chatExtensionSize = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat_z;
    }

    /**
     * Looks up all views through $, wires their listeners and sets up the chat list. The presenter
     * checks here only take effect if setPresenter was called earlier. Otherwise the control row
     * stays hidden and the parent-room margin is not applied.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        isChangeItemBackground = true;
        failedColorDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.live_half_transparent));
        // Example: at density 3 this gives 96 px.
        emojiSize = (int) (32 * DisplayUtils.getScreenDensity(getContext()));

        adapter = new MessageAdapter();
        mLayoutManager = new LinearLayoutWrapManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        quickStatsLayoutManager = new LinearLayoutWrapManager(getContext());
        quickStatsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) $.id(R.id.fragment_chat_recycler).view();
        recyclerView.addItemDecoration(new RecycleItemDecoration(DisplayUtils.dip2px(getContext(), 7), DisplayUtils.dip2px(getContext(), 8), DisplayUtils.dip2px(getContext(), 10)));
        // Touches on the list go to gestureDetector, whose single-tap handler reports to
        // presenter.isClearScreen. The detector's result decides whether the touch is consumed.
        recyclerView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        quickStatsContainer = (LinearLayout) $.id(R.id.fragment_chat_quick_container).view();
        quickSendContainer = (LinearLayout) $.id(R.id.fragment_chat_quick_send_container).view();
        statsController = new QuickStatsController(getActivity(), quickStatsContainer);
        sendController = new QuickSendTextChat(getActivity(), quickSendContainer);
        quickSendRl = $.id(R.id.fragment_chat_quick_send_rl).viewT();
        closeNotice = $.id(R.id.fragment_chat_empty_notice).viewT();
        emptyDataNoticeLL = $.id(R.id.fragment_chat_empty_data_ll).viewT();
        listEmptyNoticeLL = $.id(R.id.fragment_chat_list_empty_notice_notice_ll).viewT();
        emptyIv = $.id(R.id.fragment_chat_list_empty_notice_iv).viewT();
        newMsgHintRl = $.id(R.id.fragment_new_message_hint_rl).viewT();
        newMsgTv = $.id(R.id.fragment_chat_new_message_notice).viewT();
        emptyTv = $.id(R.id.fragment_chat_list_empty_notice_tv).viewT();
        controlIv = $.id(R.id.fragment_chat_control_iv).viewT();
        hintTv = $.id(R.id.fragment_chat_hint_tv).viewT();
        controlTv = $.id(R.id.fragment_chat_control_tv).viewT();
        controlLL = $.id(R.id.fragment_chat_control_ll).viewT();
        quickSendIv = $.id(R.id.fragment_chat_quick_send).viewT();
        chatContainerRl = $.id(R.id.fragment_chat_fl).viewT();
        chatBgImage = $.id(R.id.live_ic_chat_image).viewT();
        toMsgNow = $.id(R.id.fragment_chat_go_location_container).viewT();
        chatControllDefault = $.id(R.id.live_chat_msg_default_container).viewT();
        chatControllMsgBanned = $.id(R.id.fragment_chat_msg_banned_container).viewT();
        chatMsgBanned = $.id(R.id.fragment_chat_msg_banned).viewT();
        popWindow = $.id(R.id.item_live_message_from_text_type_popwindow).viewT();

        hotKey = $.id(R.id.fragment_chat_hot_key).viewT();
        chatMsgInput = $.id(R.id.fragment_chat_msg_input).viewT();
        View chatControllNewContainer = $.id(R.id.fragment_chat_control_new_container).viewT();
        hotKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection flips before the presenter check, so the button changes state even
                // when there is no presenter to notify.
                hotKey.setSelected(!hotKey.isSelected());
                if (presenter == null) {
                    return;
                }
                presenter.quickReplyOption(hotKey.isSelected());
            }
        });

        chatMsgInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When speaking is forbidden the tap does nothing at all, unlike controlTv, which
                // shows a toast in the same case.
                if (presenter != null && !presenter.isAllForbidden() && !presenter.isForbiddenByTeacher()) {
                    presenter.showMessageInput();
                }
            }
        });
        //防止刷新Item闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // All four animation durations are set to zero, so rows added, moved or removed by the
        // notify calls appear at once.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only at the bottom. Reaching the end by hand
                // hides both the hint and the jump button and resets the unread count.
                if (!recyclerView.canScrollVertically(1)) {
                    newMsgHintRl.setVisibility(View.GONE);
                    toMsgNow.setVisibility(View.GONE);
                    newMsgCount = 0;
                }
            }
        });

        controlIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as onlySeeTeacher: the list is reloaded from the matching presenter
                // list and a toast names the new mode.
                controlIv.setSelected(!controlIv.isSelected());
                filterMessage(controlIv.isSelected());
                showHintTv(controlIv.isSelected());
            }
        });
        controlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Forbidden users get a toast here instead of the input.
                    if (presenter.isAllForbidden() || presenter.isForbiddenByTeacher()) {
                        showToast(getString(R.string.live_forbid_send_message));
                    } else {
                        presenter.showMessageInput();
                    }
                }
            }
        });
        newMsgHintRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView == null || adapter == null) {
                    return;
                }
                // Jumps straight to the last row without animation and clears the unread count
                // that the banner was showing.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                newMsgHintRl.setVisibility(View.GONE);
                newMsgCount = 0;
            }
        });
        toMsgNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView == null || adapter == null) {
                    return;
                }
                // Scrolls smoothly towards the end of the list. Unlike the banner above, it leaves
                // newMsgCount alone; the scroll listener resets it once the bottom is reached.
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
                toMsgNow.setVisibility(View.GONE);
            }
        });
        quickSendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // When forbidden, a tap closes any open phrase panel, disables the button and
                    // dims its background to alpha 50 of 255. showChatForbid re-enables it once
                    // speaking is allowed again.
                    if (presenter.isAllForbidden() || presenter.isForbiddenByTeacher()) {
                        quickSendIv.setSelected(false);
                        changeQuickSendState(false);
                        quickSendIv.setEnabled(false);
                        quickSendIv.getBackground().setAlpha(50);
                    } else {
                        // Selecting the button opens the panel and asks the presenter for phrases.
                        // Deselecting it empties and hides the panel.
                        quickSendIv.setSelected(!quickSendIv.isSelected());
                        changeQuickSendState(quickSendIv.isSelected());
                    }
                }
            }
        });

        // A tapped phrase is sent as an ordinary message through the presenter. The panel closes
        // later, when the presenter calls quickSendSuccess.
        sendController.setOnItemClickListener(new QuickSendController.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (presenter != null) {
                    presenter.sendMsg(item);
                }
            }
        });

        // The filter and control row appears only for the Gsx client type. It is also hidden when
        // no presenter has been set yet.
        if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            controlLL.setVisibility(View.VISIBLE);
        } else {
            controlLL.setVisibility(View.GONE);
        }
        LPAnimHelper.bottomExit(getActivity(), hintTv);
        if (presenter != null && (presenter.isAllForbidden() || presenter.isForbiddenByTeacher())) {
            // At start-up a forbidden user only sees the button dimmed to alpha 100. It stays
            // enabled until showChatForbid runs or the user taps it.
            quickSendIv.getBackground().setAlpha(100);
        }

        // Parent rooms push the list down by defPkHeight pixels to leave room above it.
        if (presenter != null && presenter.isParentRoom()) {
            setChatListTopMargin(true, defPkHeight);
        }

        // When LiveInjectRockManager reports isCorrectBottomInput and the parent is a
        // RelativeLayout, the input container is lifted by the navigation-bar height. The height
        // is logged and sent as a statistics event with the bar height in its map.
        ViewGroup.LayoutParams param = chatControllNewContainer.getLayoutParams();
        if (param instanceof RelativeLayout.LayoutParams && mContext != null
                && LiveInjectRockManager.INSTANCE.isCorrectBottomInput()) {
            HashMap<String, String> map = new HashMap<>();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) param;
            int bottomBarHeight = NavigationBarUtil.getNavigationBarHeight(mContext);
            map.put("bottomBarHeight", bottomBarHeight + "");
            layoutParams.bottomMargin = bottomBarHeight;
            chatControllNewContainer.setLayoutParams(layoutParams);
            HubbleStatisticsSDK.onEvent(mContext, EventType.CLICK.getType(),"6182011583293440","",map);
            LPFileLog.d(ChatZFragment.class,"bottomBarHeight="+bottomBarHeight);
        }
    }

    /**
     * With lastState true the list's top margin becomes pkHeight pixels; otherwise it becomes 2
     * dp. The call is ignored before the views exist or when the fragment has no activity. The
     * cast requires the list to sit in a RelativeLayout.
     */
    public void setChatListTopMargin(boolean lastState, int pkHeight) {
        if (recyclerView == null || getActivity() == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        if (lastState) {
            layoutParams.topMargin = pkHeight;
        } else {
            layoutParams.topMargin = DisplayUtils.dip2px(getActivity(), 2);
        }
        recyclerView.setLayoutParams(layoutParams);
    }

    @SuppressLint("CheckResult")
    private void changeQuickSendState(boolean isShow) {
        if (isShow) {
            quickSendRl.setVisibility(View.VISIBLE);
            if (presenter != null) {
                presenter.getQuickSendMsgs();
            }
        } else {
            quickSendContainer.removeAllViews();
            quickSendRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onlySeeTeacher(boolean onlySeeTeacher) {
        filterMessage(onlySeeTeacher);
        showHintTv(onlySeeTeacher);
        toMsgNow.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                getMessageList();
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        }, 1000);
    }

    @Override
    public void notifyDataChanged() {
        // Observable.just(1) with observeOn(mainThread) moves the reload to the main thread.
        // Callers on other threads can therefore use this method, but the refresh always happens
        // asynchronously.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
            @Override
            public void call(Integer integer) {
                getMessageList();
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        });
    }

    /**
     * Copies the list chosen by isChatFilter into the adapter. If the presenter throws while
     * returning the list, the exception is printed and the adapter keeps its previous contents.
     * The empty state is refreshed in either case.
     */
    private void getMessageList() {
        try {
            if (isChatFilter) {
                adapter.initMessageList(presenter.getFilterMessageList());
            } else {
                adapter.initMessageList(presenter.getMessageList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        changeChatListEmptyState();
    }

    @Override
    public void notifyItemChange(int position) {
        getMessageList();
        adapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemInserted(int position) {
        getMessageList();
        adapter.notifyItemInserted(position);
        adapter.notifyItemChanged(Math.max(position - 1, 0));
        if ((presenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx
                || presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) && recyclerView.canScrollVertically(1)) {
            newMsgCount++;
            showNewMsgHint();
        } else {
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
        }
        changeChatListEmptyState();
    }

    private void showNewMsgHint() {
        // Gsx shows a banner with the unread count filled into a format string. Gaotu shows only
        // the jump button, and not while the chat is closed. Other client types show nothing.
        if (presenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            newMsgHintRl.setVisibility(View.VISIBLE);
            newMsgTv.setText(String.format(getString(R.string.live_chat_new_msg), newMsgCount));
        } else if (presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu && !isChatClose) {
            toMsgNow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void clearScreen() {
        isClearScreen = true;
        recyclerView.setVisibility(View.INVISIBLE);
        quickStatsContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showEmptyNotice() {
        isChatClose = true;
        listEmptyNoticeLL.setVisibility(View.GONE);
        if (toMsgNow.getVisibility() == View.VISIBLE) {
            toMsgNow.setVisibility(View.GONE);
        }
        changeChatListEmptyState();
    }

    @Override
    public void dismissEmptyNotice() {
        isChatClose = false;
        if (toMsgNow.getVisibility() == View.GONE && recyclerView.canScrollVertically(1)) {
            toMsgNow.setVisibility(View.VISIBLE);
        }
        changeChatListEmptyState();
    }

    /**
     * A closed chat never shows the empty notice. Otherwise the notice appears when the adapter's
     * copy is empty, with a different text while filtering. Every branch sets the same background,
     * and the check reads the adapter list, so it must run after getMessageList.
     */
    private void changeChatListEmptyState() {
        if (isChatClose) {
            listEmptyNoticeLL.setVisibility(View.GONE);
            chatContainerRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_ic_chat_bg));
        } else if (!isChatFilter) {
            if (adapter != null && adapter.getMessageModelList().size() > 0) {
                listEmptyNoticeLL.setVisibility(View.GONE);
                chatContainerRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_ic_chat_bg));
            } else {
                listEmptyNoticeLL.setVisibility(View.VISIBLE);
                emptyTv.setText(getString(R.string.chat_empty_notice_text));
                chatContainerRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_ic_chat_bg));
            }
        } else {
            if (adapter != null && adapter.getMessageModelList().size() > 0) {
                listEmptyNoticeLL.setVisibility(View.GONE);
                chatContainerRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_ic_chat_bg));
            } else {
                listEmptyNoticeLL.setVisibility(View.VISIBLE);
                emptyTv.setText(getString(R.string.chat_empty_notice_text_filter));
                chatContainerRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_ic_chat_bg));
            }
        }
    }

    @Override
    public void unClearScreen() {
        isClearScreen = false;
        recyclerView.setVisibility(View.VISIBLE);
        quickStatsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        this.presenter = presenter;
        super.setBasePresenter(presenter);
    }

    @Override
    public void notifyDeleteMessage(int position) {
        getMessageList();
        if (isChatFilter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRemoved(position);
        }
        changeChatListEmptyState();
    }

    @Override
    public void notifyDeleteMessageTrigger(int position) {
        getMessageList();
        if (isChatFilter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void quickStatsUpdate(LPQuickStatsUpdateModel quickStatsUpdateModel) {
        //空数据
        if (quickStatsUpdateModel == null || quickStatsUpdateModel.rank.tags.length == 0) {
            quickStatsUpdateModelList.clear();
            LPAnimHelper.situExit(getContext(), quickStatsContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    quickStatsContainer.setVisibility(View.GONE);
                    statsController.removeAllChildViews();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // A cleared screen keeps the bar hidden even though its entries are still updated.
            if (!isClearScreen) {
                quickStatsContainer.setVisibility(View.VISIBLE);
            }
            packageStatsModel(quickStatsUpdateModel);
            notifyQuickStatsAdapter();
        }
    }

    @Override
    public void showChatForbid(Boolean isAllForbidden, boolean isForbidSelfByTeacher) {
        if (isAllForbidden) {
            controlTv.setText("全体禁言中");
            if (quickSendIv.isSelected()) {
                quickSendIv.setSelected(false);
                changeQuickSendState(false);
            }
            quickSendIv.setEnabled(false);
            quickSendIv.getBackground().setAlpha(100);
        } else if (isForbidSelfByTeacher) {
            controlTv.setText("禁言中");
            if (quickSendIv.isSelected()) {
                quickSendIv.setSelected(false);
                changeQuickSendState(false);
            }
            quickSendIv.setEnabled(false);
            quickSendIv.getBackground().setAlpha(100);
        } else {
            controlTv.setText("输入文字");
            quickSendIv.setEnabled(true);
            quickSendIv.getBackground().setAlpha(255);
        }
    }

    @Override
    public void onQuickSendSuss(List<String> quickSendList) {
        for (String atom : quickSendList) {
            if (sendController != null) {
                sendController.addView(atom);
            }
        }
    }

    @Override
    public void quickSendSuccess() {
        quickSendIv.setSelected(false);
        changeQuickSendState(quickSendIv.isSelected());
    }

    @Override
    public void onQuickSendFailed() {
    }

    /**
     * After findMark, the incoming entries become the shown ones. Each entry is either added as a
     * new view or updated at its index. Example: shown [A], incoming [A, C] gives updateView(0, A)
     * and then addView(C).
     */
    private void notifyQuickStatsAdapter() {
        findMark();
        quickStatsUpdateModelList.clear();
        quickStatsUpdateModelList.addAll(changeQuickStatsUpdateModelList);
        int size = quickStatsUpdateModelList.size();
        for (int i = 0; i < size; i++) {
            if (quickStatsUpdateModelList.get(i).needAdd) {
                statsController.addView(quickStatsUpdateModelList.get(i));
            } else {
                statsController.updateView(i, quickStatsUpdateModelList.get(i));
            }
        }
    }

    /**
     * Each incoming entry gets a running delay counter. A match by mark with a shown entry copies
     * the shown count into startCount, clears needAdd, and resets both its delay and the counter
     * to 0. A count that is also equal clears needChange. Example: shown [A:5], incoming [X, A:7,
     * Y] gives X 0, A 0 with startCount 5, and Y 0. With nothing shown, [X, Y, Z] gives delays 0,
     * 1, 2.
     */
    private void findMark() {
        int delayTime = 0;
        for (int i = 0; i < changeQuickStatsUpdateModelList.size(); i++) {
            changeQuickStatsUpdateModelList.get(i).delayTime = delayTime;
            delayTime++;
            for (int j = 0; j < quickStatsUpdateModelList.size(); j++) {
                if (quickStatsUpdateModelList.get(j).mark.equals(changeQuickStatsUpdateModelList.get(i).mark)) {
                    // Integer.parseInt throws NumberFormatException if a shown count is not a
                    // plain integer.
                    changeQuickStatsUpdateModelList.get(i).startCount = Integer.parseInt(quickStatsUpdateModelList.get(j).count);
                    changeQuickStatsUpdateModelList.get(i).needAdd = false;
                    changeQuickStatsUpdateModelList.get(i).delayTime = 0;
                    delayTime = 0;
                }
                if (quickStatsUpdateModelList.get(j).mark.equals(changeQuickStatsUpdateModelList.get(i).mark) && quickStatsUpdateModelList.get(j).count.equals(changeQuickStatsUpdateModelList.get(i).count)) {
                    changeQuickStatsUpdateModelList.get(i).needChange = false;
                }
            }
        }
    }

    private void packageStatsModel(LPQuickStatsUpdateModel quickStatsUpdateModel) {
        changeQuickStatsUpdateModelList.clear();
        // Tags and counts are paired by index, so counts needs at least as many entries as tags.
        // Every entry starts as needAdd until findMark finds a match.
        for (int size = 0; size < quickStatsUpdateModel.rank.tags.length; size++) {
            QuickStatsUpdateModel quickStatsUpdateModel1 = new QuickStatsUpdateModel();
            quickStatsUpdateModel1.mark = quickStatsUpdateModel.rank.tags[size];
            quickStatsUpdateModel1.count = quickStatsUpdateModel.rank.counts[size];
            quickStatsUpdateModel1.needAdd = true;
            changeQuickStatsUpdateModelList.add(quickStatsUpdateModel1);
        }
    }

    /**
     * 过滤老师发言
     */
    public void filterMessage(boolean isFilter) {
        // The flag is set before the reload so that getMessageList copies the matching list.
        isChatFilter = isFilter;
        getMessageList();
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
    }

    /**
     * 提示当前消息筛选状态
     */
    public void showHintTv(boolean isShow) {
        // Only shows a toast naming the current filter mode; no state changes here.
        if (isShow) {
            showToast("仅看老师发言");
        } else {
            showToast("查看全部消息");
        }
    }

    public void setDefPkHeight(int defPkHeight) {
        // Only stores the value. It takes effect when init next runs, or when a caller passes it
        // to setChatListTopMargin.
        this.defPkHeight = defPkHeight;
    }

    /**
     * On Gsx, assistants get the orange rounded shape and everyone else the blue one. Any other
     * client type, or a missing presenter, returns null, which clears the tag's background when it
     * is set.
     */
    private Drawable getMsgTypeBg(LPConstants.LPUserType type) {
        Drawable drawable = null;
        if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            drawable = type == LPConstants.LPUserType.Assistant ?
                    ContextCompat.getDrawable(getActivity(), R.drawable.shape_bg_corners_5dp_color_orange) :
                    ContextCompat.getDrawable(getActivity(), R.drawable.shape_bg_corners_5dp_color_blue_200);
        } else if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
        }
        return drawable;
    }

    /**
     * Gsx uses two fixed labels and Gaotu uses string resources; assistants get one label and
     * everyone else the other. Any other client type, or a missing presenter, gives an empty
     * string.
     */
    private String getMsgType(LPConstants.LPUserType userType) {
        String msg = "";
        if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            msg = userType == LPConstants.LPUserType.Assistant ? "辅导" : "主讲";
        } else if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
            msg = userType == LPConstants.LPUserType.Assistant ? getResources().getString(R.string.live_chat_Assistant) :
                    getResources().getString(R.string.live_chat_teacher);
        }
        return msg;
    }

    /**
     * Returns the user's title only in a parent room, and only when the title is non-empty and is
     * not "mvp" in any letter case. Otherwise it returns an empty string.
     */
    private String getMarkHitTimes(LPChatExtension.User user) {
        if (presenter != null && presenter.isParentRoom() && user != null && !TextUtils.isEmpty(user.title) && !user.title.toLowerCase().equals("mvp")) {
            return user.title;
        } else {
            return "";
        }
    }

    //发送结果消息
    public void sendResultMsg(final String msg) {
        if (adapter == null || presenter == null) {
            return;
        }
        presenter.getMessagePool().add(packageResultMsg(msg, LPConstants.MessageType.Notification));
        getMessageList();
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
        if (presenter.getMessageList().size() > 0) {
            listEmptyNoticeLL.setVisibility(View.GONE);
            chatContainerRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_ic_chat_bg));
        }
    }

    //发送班级间提示
    @Override
    public void sendClazzRoomTip() {
        if (presenter == null || presenter.getRoomParam() == null) {
            return;
        }
        LiveSDKWithUI.LPRoomParam lpRoomParam = presenter.getRoomParam();
        if (adapter == null || !lpRoomParam.isTinyTeam || SharedPreferencesUtil.getInstance().getBoolean(
                Objects.requireNonNull(getContext()), presenter.getSubRoomNumber(), false)) {
            return;
        }
        if (lpRoomParam.subClazzTeamName == null) {
            return;
        }
        String content = String.format(getString(R.string.chat_clazz_room_tip_message), lpRoomParam.subClazzTeamName);
        presenter.getMessagePool().add(packageResultMsg(content, LPConstants.MessageType.RoomTipMessage));
        getMessageList();
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
        if (presenter.getMessageList().size() > 0) {
            listEmptyNoticeLL.setVisibility(View.GONE);
            chatContainerRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_ic_chat_bg));
        }
        // The flag is stored only after the tip reaches the list, so an early return above leaves
        // it unset.
        SharedPreferencesUtil.getInstance().putData(getContext(), presenter.getSubRoomNumber(), true);
    }


    //封装消息
    private IMessageModel packageResultMsg(String content, LPConstants.MessageType messageType) {
        LPMessageModel messageModel = new LPMessageModel();
        LPMessageUserModel sender = new LPMessageUserModel();
        sender.name = presenter.getCurrentUser() != null ? presenter.getCurrentUser().getName() : "";
        sender.type = LPConstants.LPUserType.Student;
        sender.number = presenter.getCurrentUser() != null ? presenter.getCurrentUser().getNumber() : "";
        messageModel.content = content;
        messageModel.type = messageType;
        messageModel.from = sender;
        return messageModel;
    }

    /**
     * On Gaotu, notifications get their own colour, teachers and assistants orange, and students
     * one colour for the current user and another for everyone else. On Gsx, teachers are blue,
     * assistants orange and everyone else the student-name colour. The result is 0, a fully
     * transparent colour, when the fragment is detached, the presenter is missing or the client
     * type is neither.
     */
    private int getMsgSenderColor(IMessageModel messageModel) {
        int res = 0;
        LPConstants.LPUserType type = messageModel.getFrom().getType();
        if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
            if (isAdded()) {
                if (messageModel.getMessageType() == LPConstants.MessageType.Notification) {
                    res = getResources().getColor(R.color.live_msg_notification_color);
                } else {
                    if (type == LPConstants.LPUserType.Assistant || type == LPConstants.LPUserType.Teacher) {
                        res = ContextCompat.getColor(getContext(), R.color.live_orange_message);
                    } else if (type == LPConstants.LPUserType.Student) {
                        // Needs presenter.getCurrentUser to be non-null for Gaotu student
                        // messages.
                        if (messageModel.getFrom().getNumber().equals(presenter.getCurrentUser().getNumber())) {
                            res = getResources().getColor(R.color.live_msg_sender_color);
                        } else {
                            res = getResources().getColor(R.color.live_msg_other_sender_text_color);
                        }
                    } else {
                        res = getResources().getColor(R.color.live_msg_other_sender_text_color);
                    }
                }
            }
        } else if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gsx) {
            if (isAdded()) {
                if (type == LPConstants.LPUserType.Teacher) {
                    res = ContextCompat.getColor(getContext(), R.color.live_blue_200);
                } else if (type == LPConstants.LPUserType.Assistant) {
                    res = ContextCompat.getColor(getActivity(), R.color.live_orange);
                } else {
                    res = ContextCompat.getColor(getActivity(), R.color.live_chat_student_name);
                }
            }
        }
        return res;
    }

    /**
     * Any non-Gsx client type with a presenter gets either the notification colour or the general
     * body colour. Gsx, or a missing presenter, gets gray 800 while attached and 0 otherwise.
     */
    private int getMsgColor(IMessageModel messageModel) {
        int res = 0;
        LPConstants.LPUserType type = messageModel.getFrom().getType();
        if (presenter != null && presenter.getClientType() != LiveSDKWithUI.LPClientType.Gsx) {
            if (messageModel.getMessageType() == LPConstants.MessageType.Notification) {
                res = getResources().getColor(R.color.live_msg_notification_color);
            } else {
                res = getResources().getColor(R.color.live_msg_sender_test_color);
            }
        } else if (isAdded()) {
            res = ContextCompat.getColor(getContext(), R.color.live_gray_800);
        }
        return res;
    }

    /**
     * Ignores the user type and always returns gray 800. The image row uses it as the default
     * colour of its name text, under the spans.
     */
    public int getMsgColor(LPConstants.LPUserType type) {
        return ContextCompat.getColor(getContext(), R.color.live_gray_800);
    }

    //拼接消息文本
    private SpannableStringBuilder getSpanText(IMessageModel messageModel) {
        chatExtensionSize = 0;
        String nameSpan = messageModel.getFrom().getName();
        if (nameSpan.length() >= 9) {
            nameSpan = nameSpan.substring(0, 8) + "···";
        }
        if (presenter != null && presenter.getCurrentUser() != null && messageModel.getFrom().getNumber().equals(presenter.getCurrentUser().getNumber())) {
            nameSpan = "我";
        }
        SpannableStringBuilder spanText;
        // Indent counts are full-width spaces and apply only to the non-student layout below.
        // Notification gets 1, teachers and assistants 2 (except on Gaotu, which keeps 4), and any
        // other type 0.
        int indentCount = 4;
        if (messageModel.getMessageType() == LPConstants.MessageType.Notification) {
            indentCount = 1;
        } else if (messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher) {
            if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
                //保持默认缩进
            } else {
                indentCount = 2;
            }
        } else if (messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
                //保持默认缩进
            } else {
                indentCount = 2;
            }
        } else {
            indentCount = 0;
        }
        String message;
        if (messageModel.getContent().startsWith("[") && messageModel.getContent().endsWith("]")) {
            message = "";
        } else if (messageModel.getMessageType() == LPConstants.MessageType.Emoji) {
            message = "";
        } else {
            message = messageModel.getContent().replaceAll("\r", "").replaceAll("\n", "");
        }

        if (messageModel.getMessageType() == LPConstants.MessageType.Notification) {
            spanText = new SpannableStringBuilder(getString(R.string.live_chat_notification) + message);
            spanText.setSpan(new ForegroundColorSpan(getMsgSenderColor(messageModel)), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (messageModel.getFrom().getType() == LPConstants.LPUserType.Student) {
            // Example: sender "Alice", body "hi" gives "Alice: hi". The sender colour covers
            // indices 0 to 5, "Alice:", and the body colour starts at 6, " hi".
            spanText = new SpannableStringBuilder(nameSpan + ": " + message);
            spanText.setSpan(new ForegroundColorSpan(getMsgSenderColor(messageModel)), 0, nameSpan.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getMsgColor(messageModel)), 1 + nameSpan.length(), spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
                nameSpan = "";
            }
            spanText = new SpannableStringBuilder(getIndent(indentCount) + nameSpan + ": " + message);
            // Example on Gsx, teacher "Li", body "hi": two full-width spaces then "Li: hi". The
            // sender colour spans 2 to 6, covering "Li: ". On Gaotu the name is blanked and the
            // indent is 4, so the sender colour covers only ": " at 4 to 6.
            spanText.setSpan(new ForegroundColorSpan(getMsgSenderColor(messageModel)), indentCount, nameSpan.length() + indentCount + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getMsgColor(messageModel)), indentCount + 2 + nameSpan.length(), spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Labels are inserted at index 0 after the colour spans are set. SpannableStringBuilder
        // shifts the existing spans, so they still cover the name and body.
        setLabelPlaceHolder(spanText, messageModel);
        return spanText;
    }

    /**
     * 获取缩进
     *
     * @param count ：全角空格数量
     */
    private String getIndent(int count) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < count; i++) {
            stringBuilder.append("\u3000");
        }
        return stringBuilder.toString();
    }

    /**
     * For teacher and assistant messages, colours each "@" plus the current user's name in orange,
     * and may break the line before it. Character widths are summed against the usable width: list
     * width minus 16 dp minus the view's padding. The sum restarts when it overflows, which
     * estimates how full the current line is. The builder passed in is changed and returned, and
     * the presenter's current user must be non-null.
     */
    SpannableStringBuilder getAtSpanText(SpannableStringBuilder spenText, TextView tvMessage, IMessageModel messageModel) {
        if (getContext() == null) {
            return spenText;
        }
        //老师或者助教发言
        if ((messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher) ||
                messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            String findStr = "@" + presenter.getCurrentUser().getName();
            int fcolor = ContextCompat.getColor(getContext(), R.color.live_orange_message);
            String ss = spenText.toString();
            int first = 0;
            int st = 0;
            int width = recyclerView.getWidth() - DisplayUtils.dip2px(getContext(), 16) - tvMessage.getPaddingLeft() - tvMessage.getPaddingRight();
            // Space one mention needs on a line: the measured mention plus one space.
            int interwdwidth = (int) tvMessage.getPaint().measureText(findStr) + (int) tvMessage.getPaint().measureText(" ");
            float lastwidth = 0;
            while (first != -1) {
                first = ss.indexOf(findStr, first);
                if (first != -1) {
                    for (int i = st; i < first; i++) {
                        String charText = String.valueOf(ss.charAt(i));
                        float curwidth = tvMessage.getPaint().measureText(charText);
                        lastwidth += curwidth;
                        if (lastwidth > width) {
                            lastwidth = curwidth;
                            st = i;
                        }
                    }
                    // Example: usable width 300 px, 280 px used before the mention, mention needs
                    // 40 px. Since 20 < 40, a newline goes in before the mention so it is not
                    // split across two lines.
                    if (width - lastwidth < interwdwidth) {
                        spenText.insert(first, "\n");
                        ss = spenText.toString();
                        st = first + 1;
                        lastwidth = 0;
                    } else {
                        st = first;
                    }
                    // st is the mention's start, either where it was found or just after the
                    // inserted newline.
                    spenText.setSpan(new ForegroundColorSpan(fcolor), st, st + findStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The search resumes one character past the coloured mention, so the same
                    // occurrence is not matched again.
                    first = st + 1;
                }
            }
        }
        return spenText;
    }

    /**
     * Two spaces are inserted at the front and a 12 dp icon span covers the first, so the second
     * is a gap before the text. If the drawable is missing, the text is shown without an icon.
     */
    private SpannableStringBuilder getDenySpan() {
        SpannableStringBuilder spanText = new SpannableStringBuilder(getString(R.string.live_chat_deny_message));
        Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.live_ic_deny_message);
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, DisplayUtils.dip2px(getContext(), 12), DisplayUtils.dip2px(getContext(), 12));
            spanText.insert(0, "  ");
            CenterImageSpan imageSpan = new CenterImageSpan(drawableLeft);
            spanText.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    /**
     * Same icon technique with a 16 dp icon, applied to the given builder. Because getSpanText
     * already prepended any label placeholders, the icon ends up to their left.
     */
    private SpannableStringBuilder getNotificationSpan(SpannableStringBuilder spanText) {
        Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.live_ic_notification);
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 16));
            spanText.insert(0, "  ");
            CenterImageSpan imageSpan = new CenterImageSpan(drawableLeft);
            spanText.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }

    /**
     * 老师禁言状态变化
     */
    public void forbiddenByTeacher(Boolean isForbidden, boolean isAll) {
        if (isForbidden) {
            chatControllDefault.setVisibility(View.GONE);
            chatControllMsgBanned.setVisibility(View.VISIBLE);
            if (isAll) {
                chatMsgBanned.setText("开启全员禁言中");
                isForbidAll = true;
            } else {
                chatMsgBanned.setText("暂时不能发言哦~");
                sendResultMsg("老师弹了个粉笔头对你说：认真听讲！别聊天！");
                isForbidSelf = true;
            }
            if (isForbidAll && isForbidSelf) {
                chatMsgBanned.setText("暂时不能发言哦~");
            }
            // Each all-forbid event while not personally forbidden posts the notice again; nothing
            // suppresses repeats.
            if (isForbidAll && !isForbidSelf) {
                sendResultMsg("老师已开启全员禁言，认真听讲吧~");
            }
        } else if (isAll) {
            // Lifting only the all-users restriction; the banned view stays while the personal one
            // remains.
            isForbidAll = false;
            if (isForbidSelf) {
                chatControllDefault.setVisibility(View.GONE);
                chatControllMsgBanned.setVisibility(View.VISIBLE);
                chatMsgBanned.setText("暂时不能发言哦~");
            } else {
                chatControllDefault.setVisibility(View.VISIBLE);
                chatControllMsgBanned.setVisibility(View.GONE);
                sendResultMsg("老师已解除全员禁言啦~");
            }
        } else {
            // Lifting the personal restriction; the all-forbidden banner is restored if that one
            // is still on.
            isForbidSelf = false;
            if (isForbidAll) {
                chatControllDefault.setVisibility(View.GONE);
                chatControllMsgBanned.setVisibility(View.VISIBLE);
                chatMsgBanned.setText("开启全员禁言中");
            } else {
                chatControllDefault.setVisibility(View.VISIBLE);
                chatControllMsgBanned.setVisibility(View.GONE);
                sendResultMsg("老师解除了禁言，可以发言啦~");
            }
        }
    }

    /**
     * Lets the presenter update the hot-key selection without triggering quickReplyOption. Calls
     * before the views are bound, or while detached, are ignored.
     */
    public void setHotKeySelectStatus(boolean isSelected) {
        if (hotKey != null && isAdded()) {
            hotKey.setSelected(isSelected);
        }
    }

    /**
     * Maps message types to six row layouts and binds each row from the fragment's span helpers.
     * Label images load asynchronously, so every callback first checks that its holder still shows
     * the same message.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int MESSAGE_TYPE_TEXT = 0;
        private static final int MESSAGE_TYPE_EMOJI = 1;
        private static final int MESSAGE_TYPE_IMAGE = 2;
        private static final int MESSAGE_TYPE_NOTIFICATION = 3;
        private static final int MESSAGE_TYPE_DENY = 4;
        private static final int MESSAGE_TYPE_CLAZZ_ROOM_TIP = 5;

        private List<IMessageModel> messageModelList = new ArrayList<>();

        private int portraitTextColor;
        private int landscapeTextColor;

        /**
         * Reads resources, so it must be created while the fragment is attached, as init does.
         */
        MessageAdapter() {
            portraitTextColor = getResources().getColor(R.color.primary_text);
            landscapeTextColor = getResources().getColor(R.color.live_white);
        }

        /**
         * Replaces the contents but keeps the same list object, so getMessageModelList callers see
         * every reload.
         */
        public void initMessageList(List<IMessageModel> list) {
            messageModelList.clear();
            messageModelList.addAll(list);
        }

        /**
         * Emoji and EmojiWithName share one layout. Every type not listed here, including plain
         * text, uses the text layout.
         */
        @Override
        public int getItemViewType(int position) {
            switch (messageModelList.get(position).getMessageType()) {
                case Emoji:
                case EmojiWithName:
                    return MESSAGE_TYPE_EMOJI;
                case Image:
                    return MESSAGE_TYPE_IMAGE;
                case Notification:
                    return MESSAGE_TYPE_NOTIFICATION;
                case DenyMessage:
                    return MESSAGE_TYPE_DENY;
                case RoomTipMessage:
                    return MESSAGE_TYPE_CLAZZ_ROOM_TIP;
                default:
                    break;
            }
            return MESSAGE_TYPE_TEXT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == MESSAGE_TYPE_TEXT) {
                View itemTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_text_z, parent, false);
                return new ChatZFragment.TextViewHolder(itemTextView);
            } else if (viewType == MESSAGE_TYPE_EMOJI) {
                View itemTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_emoji_z, parent, false);
                return new ChatZFragment.EmojiViewHolder(itemTextView);
            } else if (viewType == MESSAGE_TYPE_IMAGE) {
                View itemTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_z, parent, false);
                return new ChatZFragment.ImageViewHolder(itemTextView);
            } else if (viewType == MESSAGE_TYPE_NOTIFICATION) {
                View itemTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_notificatoin, parent, false);
                return new ChatZFragment.NotificationHolder(itemTextView);
            } else if (viewType == MESSAGE_TYPE_DENY) {
                View itemTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_deny_message, parent, false);
                return new ChatZFragment.DenyMessageHolder(itemTextView);
            } else if (viewType == MESSAGE_TYPE_CLAZZ_ROOM_TIP) {
                View itemTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_clazz_room_tip_message, parent, false);
                return new ChatZFragment.ClazzRoomTipHolder(itemTextView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (!isAdded()) {
                return;
            }
            final IMessageModel messageModel = messageModelList.get(position);

            if (holder instanceof ChatZFragment.TextViewHolder) {
                final ChatZFragment.TextViewHolder textViewHolder = (ChatZFragment.TextViewHolder) holder;
                if (messageModel.getFrom() != null && messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher ||
                        messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    textViewHolder.messageFromType.setVisibility(View.VISIBLE);
                    textViewHolder.messageFromType.setText(getMsgType(messageModel.getFrom().getType()));
                    textViewHolder.messageFromType.setBackgroundDrawable(getMsgTypeBg(messageModel.getFrom().getType()));
                } else {
                    textViewHolder.messageFromType.setVisibility(View.GONE);
                }
                // On Gaotu the role tag uses the sender colour at 12 sp, overriding the layout's
                // style.
                if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
                    textViewHolder.messageFromType.setTextColor(getMsgSenderColor(messageModel));
                    textViewHolder.messageFromType.setTextSize(12);
                }
                // getSpanText runs first so that the mention measuring sees the final text, labels
                // and indent included.
                textViewHolder.textView.setText(getAtSpanText(getSpanText(messageModel), textViewHolder.textView, messageModel));
                textViewHolder.textView.setHighlightColor(getContext().getResources().getColor(R.color.live_room_chat_text));
                // The movement method lets label image spans receive taps. The shared touch
                // listener still passes plain taps on to the clear-screen gesture.
                textViewHolder.textView.setMovementMethod(new ClickableMovementMethod());
                textViewHolder.textView.setOnTouchListener(textViewTouchListener);
                FontAnalysisEngine.setChatFontWithView(getActivity(), textViewHolder.messageFromType);
                FontAnalysisEngine.setChatFontWithView(getActivity(), textViewHolder.textView);
                // Web and email links become clickable only for teachers and assistants. Other
                // senders get an auto-link mask of 0.
                if (messageModel.getFrom() != null && messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher ||
                        messageModel.getFrom() != null && messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    Linkify.addLinks(textViewHolder.textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                } else {
                    textViewHolder.textView.setAutoLinkMask(0);
                }

                // A label whose URL is already cached was drawn by setLabelPlaceHolder, so only
                // uncached URLs are loaded. When a load finishes, its placeholder in the current
                // text is replaced.
                if (messageModel.getChatExtension() != null && messageModel.getChatExtension().user != null) {
                    //添加个性标签

                    final String labelUrl = messageModel.getChatExtension().user.labelUrl;
                    if (labelUrl != null && !labelUrl.equals("") && cacheDrawableMap.get(labelUrl) == null) {
                        GlideAsImageLoad(getContext(), new ImageLoadListener() {
                            @Override
                            public void onResourceReady(Drawable resource) {
                                // The holder may have been recycled for another message while the
                                // image loaded; then the result is dropped. It stays in no cache,
                                // since only getLabelSpan caches.
                                if (!isBoundTo(holder, messageModel)) {
                                    return;
                                }
                                // Starting from the text currently shown keeps any label the other
                                // callback has already swapped in.
                                CharSequence textContent = textViewHolder.textView.getText();
                                textViewHolder.textView.setText(getAtSpanText(getLabelSpan(getContext(), labelUrl, resource,
                                        LabelType.PERSONALITY_LABEL, textContent), textViewHolder.textView, messageModel));
                            }
                        }, labelUrl);
                    }

                    //标签
                    final String titleIconUrl = messageModel.getChatExtension().user.titleUrl;
                    // Title icons load only in a parent room, matching setLabelPlaceHolder, which
                    // adds a title placeholder only there.
                    if (!"".equals(titleIconUrl) && presenter != null && presenter.isParentRoom() && cacheDrawableMap.get(titleIconUrl) == null) {
                        GlideAsImageLoad(getContext(), new ImageLoadListener() {
                            @Override
                            public void onResourceReady(Drawable resource) {
                                if (!isBoundTo(holder, messageModel)) {
                                    return;
                                }
                                CharSequence textContent = textViewHolder.textView.getText();
                                textViewHolder.textView.setText(getAtSpanText(getLabelSpan(getContext(), titleIconUrl, resource,
                                        LabelType.HIT_LABEL, textContent), textViewHolder.textView, messageModel));
                            }
                        }, titleIconUrl);
                    }
                }
            } else if (holder instanceof ChatZFragment.NotificationHolder) {
                ChatZFragment.NotificationHolder notificationHolder = (ChatZFragment.NotificationHolder) holder;
                // The notification text goes through getSpanText too, so it carries the
                // notification prefix and colour, plus any label placeholders after the icon.
                notificationHolder.tvMsg.setText(getNotificationSpan(getSpanText(messageModel)));
                FontAnalysisEngine.setChatFontWithView(getActivity(), notificationHolder.tvMsg);
            } else if (holder instanceof ChatZFragment.DenyMessageHolder) {
                ChatZFragment.DenyMessageHolder denyHolder = (ChatZFragment.DenyMessageHolder) holder;
                denyHolder.tvDenyMsg.setText(getDenySpan());
            } else if (holder instanceof ChatZFragment.ClazzRoomTipHolder) {
                ChatZFragment.ClazzRoomTipHolder clazzRoomTipHolder = (ChatZFragment.ClazzRoomTipHolder) holder;
                // Room tips show the raw content with no spans.
                clazzRoomTipHolder.tvRoomTip.setText(messageModel.getContent());
            } else if (holder instanceof ChatZFragment.EmojiViewHolder) {
                final ChatZFragment.EmojiViewHolder emojiViewHolder = (ChatZFragment.EmojiViewHolder) holder;
                if (messageModel.getFrom() != null && messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher ||
                        messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    emojiViewHolder.tvMessageFromType.setVisibility(View.VISIBLE);
                    emojiViewHolder.tvMessageFromType.setText(getMsgType(messageModel.getFrom().getType()));
                    emojiViewHolder.tvMessageFromType.setBackgroundDrawable(getMsgTypeBg(messageModel.getFrom().getType()));
                } else {
                    emojiViewHolder.tvMessageFromType.setVisibility(View.GONE);
                }

                if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
                    emojiViewHolder.tvMessageFromType.setTextColor(getMsgSenderColor(messageModel));
                    emojiViewHolder.tvMessageFromType.setTextSize(12);
                }

                emojiViewHolder.tvName.setText(getAtSpanText(getSpanText(messageModel), emojiViewHolder.tvName, messageModel));
                emojiViewHolder.tvName.setMovementMethod(new ClickableMovementMethod());
                emojiViewHolder.tvName.setOnTouchListener(textViewTouchListener);
                emojiViewHolder.tvName.setHighlightColor(getContext().getResources().getColor(R.color.live_room_chat_text));
                FontAnalysisEngine.setChatFontWithView(getActivity(), emojiViewHolder.tvMessageFromType);
                FontAnalysisEngine.setChatFontWithView(getActivity(), emojiViewHolder.tvName);
                // Emojis load at 55 dp square, as a GIF for ".gif" URLs and as a static image for
                // ".png" URLs. Other URLs load nothing.
                if (!TextUtils.isEmpty(messageModel.getUrl())) {
                    if (messageModel.getUrl().endsWith(".gif")) {
                        ImageLoader.loadImageAsGif(getActivity(), messageModel.getUrl(), DisplayUtils.dip2px(getContext(), 55), DisplayUtils.dip2px(getContext(), 55), emojiViewHolder.ivEmoji);
                    } else if (messageModel.getUrl().endsWith(".png")) {
                        ImageLoader.loadImageWithSize(getActivity(), messageModel.getUrl(), DisplayUtils.dip2px(getContext(), 55), DisplayUtils.dip2px(getContext(), 55), emojiViewHolder.ivEmoji);
                    }
                }
                if (messageModel.getChatExtension() != null && messageModel.getChatExtension().user != null) {
                    //添加个性标签
                    final String labelUrl = messageModel.getChatExtension().user.labelUrl;
                    if (labelUrl != null && !labelUrl.equals("") && cacheDrawableMap.get(labelUrl) == null) {
                        GlideAsImageLoad(getContext(), new ImageLoadListener() {
                            @Override
                            public void onResourceReady(Drawable resource) {
                                if (!isBoundTo(holder, messageModel)) {
                                    return;
                                }
                                CharSequence textContent = emojiViewHolder.tvName.getText();
                                emojiViewHolder.tvName.setText(getAtSpanText(getLabelSpan(getContext(), labelUrl, resource,
                                        LabelType.PERSONALITY_LABEL, textContent), emojiViewHolder.tvName, messageModel));
                            }
                        }, labelUrl);
                    }
                    //标签
                    final String titleIconUrl = messageModel.getChatExtension().user.titleUrl;
                    if (!"".equals(titleIconUrl) && presenter != null && presenter.isParentRoom() && cacheDrawableMap.get(titleIconUrl) == null) {
                        GlideAsImageLoad(getContext(), new ImageLoadListener() {
                            @Override
                            public void onResourceReady(Drawable resource) {
                                if (!isBoundTo(holder, messageModel)) {
                                    return;
                                }
                                CharSequence textContent = emojiViewHolder.tvName.getText();
                                emojiViewHolder.tvName.setText(getAtSpanText(getLabelSpan(getContext(), titleIconUrl, resource,
                                        LabelType.HIT_LABEL, textContent), emojiViewHolder.tvName, messageModel));
                            }
                        }, titleIconUrl);
                    }
                }
                // Only emojis with a title get a tap action, which shows that title in the pop-up
                // text for 2 seconds.
                if (messageModel.getMessageDataModel() != null && !TextUtils.isEmpty(messageModel.getMessageDataModel().title)) {
                    emojiViewHolder.ivEmoji.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popWindow.setVisibility(View.GONE);
                            popWindow.setText(messageModel.getMessageDataModel().title);
                            LPAnimHelper.bottomToastExit(getActivity(), popWindow, 2, TimeUnit.SECONDS);
                        }
                    });
                }
            } else if (holder instanceof ChatZFragment.ImageViewHolder) {
                final ChatZFragment.ImageViewHolder imageViewHolder = (ChatZFragment.ImageViewHolder) holder;
                // The older click container is cleared and hidden, and imageViewNew shows the
                // image loaded by Glide instead.
                imageViewHolder.rlClick.setOnClickListener(null);
                if (messageModel.getFrom() != null && messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher ||
                        messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    imageViewHolder.tvMessageType.setVisibility(View.VISIBLE);
                    imageViewHolder.tvMessageType.setText(getMsgType(messageModel.getFrom().getType()));
                    imageViewHolder.tvMessageType.setBackgroundDrawable(getMsgTypeBg(messageModel.getFrom().getType()));
                } else {
                    imageViewHolder.tvMessageType.setVisibility(View.GONE);
                }

                if (presenter != null && presenter.getClientType() == LiveSDKWithUI.LPClientType.Gaotu) {
                    imageViewHolder.tvMessageType.setTextColor(getMsgSenderColor(messageModel));
                    imageViewHolder.tvMessageType.setTextSize(12);
                }
                imageViewHolder.tvName.setText(getAtSpanText(getSpanText(messageModel), imageViewHolder.tvName, messageModel));
                imageViewHolder.tvName.setMovementMethod(new ClickableMovementMethod());
                // Default name colour under the spans; it uses the type-based overload, which is
                // always gray 800.
                imageViewHolder.tvName.setTextColor(getMsgColor(messageModel.getFrom().getType()));
                imageViewHolder.tvName.setOnTouchListener(textViewTouchListener);
                imageViewHolder.tvName.setHighlightColor(getContext().getResources().getColor(R.color.live_room_chat_text));
                FontAnalysisEngine.setChatFontWithView(getActivity(), imageViewHolder.tvMessageType);
                FontAnalysisEngine.setChatFontWithView(getActivity(), imageViewHolder.tvName);
                Glide.with(getContext()).load(messageModel.getUrl()).into(imageViewHolder.imageViewNew);
                imageViewHolder.rlClick.setVisibility(View.GONE);
                imageViewHolder.imageViewNew.setVisibility(View.VISIBLE);
                imageViewHolder.imageViewNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(messageModel.getUrl())) {
                            // The adapter position and the filter flag let the presenter find the
                            // image in whichever list this row came from.
                            presenter.showBigPic(holder.getAdapterPosition(), isChatFilter);
                        }
                    }
                });

                if (messageModel.getChatExtension() != null && messageModel.getChatExtension().user != null) {
                    //添加个性标签
                    final String labelUrl = messageModel.getChatExtension().user.labelUrl;
                    if (labelUrl != null && !labelUrl.equals("") && cacheDrawableMap.get(labelUrl) == null) {
                        GlideAsImageLoad(getContext(), new ImageLoadListener() {
                            @Override
                            public void onResourceReady(Drawable resource) {
                                if (!isBoundTo(holder, messageModel)) {
                                    return;
                                }
                                CharSequence textContent = imageViewHolder.tvName.getText();
                                imageViewHolder.tvName.setText(getAtSpanText(getLabelSpan(getContext(), labelUrl, resource,
                                        LabelType.PERSONALITY_LABEL, textContent), imageViewHolder.tvName, messageModel));
                            }
                        }, labelUrl);
                    }
                    //标签
                    final String titleIconUrl = messageModel.getChatExtension().user.titleUrl;
                    if (!"".equals(titleIconUrl) && presenter != null && presenter.isParentRoom() && cacheDrawableMap.get(titleIconUrl) == null) {
                        GlideAsImageLoad(getContext(), new ImageLoadListener() {
                            @Override
                            public void onResourceReady(Drawable resource) {
                                if (!isBoundTo(holder, messageModel)) {
                                    return;
                                }
                                CharSequence textContent = imageViewHolder.tvName.getText();
                                imageViewHolder.tvName.setText(getAtSpanText(getLabelSpan(getContext(), titleIconUrl, resource,
                                        LabelType.HIT_LABEL, textContent), imageViewHolder.tvName, messageModel));
                            }
                        }, titleIconUrl);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return messageModelList.size();
        }

        /**
         * Returns the live list, not a copy, so it reflects each initMessageList call.
         */
        public List<IMessageModel> getMessageModelList() {
            return messageModelList;
        }

        /**
         * True only if the holder still has a valid position and the model there is the very same
         * instance, compared by reference. A message object kept across reloads still passes; a
         * different message at that position does not.
         */
        private boolean isBoundTo(RecyclerView.ViewHolder holder, IMessageModel model) {
            int pos = holder.getAdapterPosition();
            return pos != RecyclerView.NO_POSITION && pos < messageModelList.size() && messageModelList.get(pos) == model;
        }

    }


    /**
     * Views of the text row; binding uses textView and messageFromType.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView messageFromType;
        ImageView personalityLabel;
        TextView hitTvAfter;
        ImageView ivHitNew;
        ImageView mark;

        TextViewHolder(View view) {
            super(view);
            hitTvAfter = view.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
            personalityLabel = view.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            ivHitNew = view.findViewById(R.id.item_live_message_from_text_type_mark_hit_iv_new);
            mark = view.findViewById(R.id.item_live_message_from_text_type_mark_iv);
            textView = (TextView) view.findViewById(R.id.item_chat_text_tv);
            messageFromType = (TextView) view.findViewById(R.id.item_live_message_from_text_type_tv);
        }
    }

    /**
     * Single text view of the notification row.
     */
    private static class NotificationHolder extends RecyclerView.ViewHolder {
        TextView tvMsg;

        NotificationHolder(View view) {
            super(view);
            tvMsg = (TextView) view.findViewById(R.id.item_chat_notification_text);
        }
    }

    private static class DenyMessageHolder extends RecyclerView.ViewHolder {
        TextView tvDenyMsg;

        public DenyMessageHolder(View itemView) {
            super(itemView);
            tvDenyMsg = (TextView) itemView.findViewById(R.id.item_chat_deny_text);
        }
    }

    private static class ClazzRoomTipHolder extends RecyclerView.ViewHolder {
        TextView tvRoomTip;

        public ClazzRoomTipHolder(View itemView) {
            super(itemView);
            tvRoomTip = (TextView) itemView.findViewById(R.id.item_chat_clazz_room_tip_text);
        }
    }

    /**
     * Views of the emoji row: name text, emoji image and role tag are bound.
     */
    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivEmoji;
        TextView tvMessageFromType;
        ImageView personalityLabel;
        TextView hitTvAfter;
        ImageView ivHitNew;
        ImageView mark;

        EmojiViewHolder(View view) {
            super(view);
            hitTvAfter = view.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
            personalityLabel = view.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            ivHitNew = view.findViewById(R.id.item_live_message_from_text_type_mark_hit_iv_new);
            mark = view.findViewById(R.id.item_live_message_from_emoji_type_mark_iv);
            tvMessageFromType = (TextView) view.findViewById(R.id.item_live_emoji_message_from_type_tv);
            tvName = (TextView) view.findViewById(R.id.item_chat_emoji_name);
            ivEmoji = (ImageView) view.findViewById(R.id.item_chat_emoji);
        }
    }

    /**
     * Views of the image row; binding uses the name, role tag, click container and imageViewNew.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvMessageType;
        RelativeLayout rlClick;
        ImageView personalityLabel;
        TextView hitTvAfter;
        ImageView ivHitNew;
        ImageView mark;
        ImageView imageViewNew;

        ImageViewHolder(View view) {
            super(view);
            hitTvAfter = view.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
            personalityLabel = view.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            ivHitNew = view.findViewById(R.id.item_live_message_from_text_type_mark_hit_iv_new);
            mark = view.findViewById(R.id.item_live_message_from_image_type_mark_iv);
            tvMessageType = (TextView) view.findViewById(R.id.item_live_image_message_from_type_tv);
            tvName = (TextView) view.findViewById(R.id.item_chat_image_name);
            rlClick = view.findViewById(R.id.live_item_chat_message_image_click);
            imageViewNew = view.findViewById(R.id.live_item_chat_message_image_new);
        }
    }

    /**
     * A single tap is reported to presenter.isClearScreen and then falls through to the default
     * handling.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (presenter != null) {
                presenter.isClearScreen();
            }
            return super.onSingleTapUp(e);
        }
    };
    /**
     * Built when the fields are initialised, so it already exists when init hands list touches to
     * it.
     */
    private GestureDetector gestureDetector = new GestureDetector(gestureListener);

    /**
     * Taps on message text first go to ClickableMovementMethod, so label images can react.
     * ACTION_DOWN always reaches the gesture detector and returns false, so the TextView handles
     * it too. On ACTION_UP the detector sees the event only if no span consumed it. Example:
     * tapping plain text triggers the clear-screen tap, while tapping a label only opens its
     * pop-up.
     */
    private View.OnTouchListener textViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            if (v instanceof TextView) {
                TextView widget = (TextView) v;
                MovementMethod movementMethod = widget.getMovementMethod();

                if (movementMethod != null && movementMethod instanceof ClickableMovementMethod) {
                    // Spans are offered the event only when the text is a SpannableString;
                    // otherwise ret stays false.
                    if (widget.getText() instanceof SpannableString) {
                        SpannableString spannableString = (SpannableString) widget.getText();
                        ret = widget.getMovementMethod().onTouchEvent(widget,
                                SpannableString.valueOf(spannableString), event);
                    }
                }
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                gestureDetector.onTouchEvent(event);
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!ret) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            }
            // Move and other events are consumed here.
            return true;
        }
    };

    /**
     * Loads the URL as a Drawable into a SimpleTarget. The result is forwarded only while the
     * fragment still has an activity. There is no failure callback, so a failed load leaves the
     * placeholder in place.
     */
    private void GlideAsImageLoad(Context context, final ImageLoadListener listener, String url) {
        Glide.with(context).asDrawable().load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (getActivity() != null && listener != null) {
                    listener.onResourceReady(resource);
                }
            }
        });
    }

    /**
     * Personality labels get a fixed 45 by 18 dp box. Other labels are scaled to 18 dp high,
     * keeping their aspect ratio, which needs a positive intrinsic height.
     */
    private void setDrawableBounds(Context context, Drawable d, LabelType type) {
        if (null != d) {
            if (type == LabelType.PERSONALITY_LABEL) {
                d.setBounds(0, 0, DisplayUtils.dip2px(context, 45), DisplayUtils.dip2px(context, 18));
            } else {
                int oriHeight = d.getIntrinsicHeight();
                int divHeight = DisplayUtils.dip2px(context, 18);
                // Example: intrinsic 120 by 40 px with 18 dp equal to 54 px gives a width of 120 *
                // 54 / 40 = 162 px.
                d.setBounds(0, 0, d.getIntrinsicWidth() * divHeight / oriHeight, divHeight);
            }
        }
    }

    /**
     * Callback that GlideAsImageLoad uses to hand a loaded drawable back to the bind code.
     */
    private interface ImageLoadListener {
        void onResourceReady(Drawable resource);
    }


    /**
     * Picasso target that resizes its ImageView to a size computed by
     * ChatImageUtil.calculateImageSize from the bitmap size and limits of 100 and 50 dp. The size
     * array is updated in place. The context is held weakly, so a load that finishes after the
     * context is gone changes nothing.
     */
    private static class ImageTarget implements Target {
        private ImageView imageView;
        private WeakReference<Context> mContext;

        ImageTarget(Context context, ImageView apply) {
            this.imageView = apply;
            mContext = new WeakReference<>(context);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Context context = mContext.get();
            if (context == null) {
                return;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            int[] size = new int[]{bitmap.getWidth(), bitmap.getHeight()};
            ChatImageUtil.calculateImageSize(size, DisplayUtils.dip2px(context, 100), DisplayUtils.dip2px(context, 50));
            params.width = size[0];
            params.height = size[1];
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            imageView.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }

    /**
     * 用加载好的图片替换对应类型的label占位
     */
    private SpannableStringBuilder getLabelSpan(Context context, String url, Drawable drawable, LabelType type, CharSequence textContent) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textContent);
        if (drawable != null) {
            setDrawableBounds(context, drawable, type);
            cacheDrawableMap.put(url, drawable);
            int textLength = spannableStringBuilder.length();
            PlaceHolderImageSpan[] imageSpans = spannableStringBuilder.getSpans(0, textLength, PlaceHolderImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                for (PlaceHolderImageSpan span : imageSpans) {
                    LabelType spanType = span.getType();
                    if (spanType == type) {
                        ClickableCenterImageSpan imageSpan = new ClickableCenterImageSpan(drawable, type);
                        imageSpan.setOnClickListener(clickSpanlistener);
                        int start = spannableStringBuilder.getSpanStart(span);
                        // The placeholder's own space stays in the text. The new space inserted
                        // before it carries the image, so the result matches the two-space layout
                        // used for cached labels.
                        spannableStringBuilder.removeSpan(span);
                        spannableStringBuilder.insert(start, " ");
                        spannableStringBuilder.setSpan(imageSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }

        }
        return spannableStringBuilder;

    }

    /**
     * Tapping a label shows a fixed message for its type in the pop-up text for 2 seconds. Other
     * types show an empty message.
     */
    private ImageSpanClickListener clickSpanlistener = new ImageSpanClickListener() {
        @Override
        public void onClick(LabelType spanType) {
            String popMsg = "";
            switch (spanType) {
                case PERSONALITY_LABEL:
                    popMsg = "学币商城兑换";
                    break;
                case HIT_LABEL:
                    popMsg = "答题连对获得";
                    break;
                default:
                    break;
            }
            popWindow.setVisibility(View.GONE);
            popWindow.setText(popMsg);
            LPAnimHelper.bottomToastExit(getActivity(), popWindow, 2, TimeUnit.SECONDS);
        }
    };

    /**
     * 给消息文本的spannable设置label占位
     */
    private void setLabelPlaceHolder(SpannableStringBuilder spannableStringBuilder, IMessageModel messageModel) {
        if (messageModel.getChatExtension() != null && messageModel.getChatExtension().user != null) {
            //添加个性标签
            if (!TextUtils.isEmpty(messageModel.getChatExtension().user.labelUrl)) {
                Drawable labelDrawable = cacheDrawableMap.get(messageModel.getChatExtension().user.labelUrl);
                if (labelDrawable == null) {
                    Drawable placeholderLabelDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.item_empty_bg);
                    if (placeholderLabelDrawable != null) {
                        PlaceHolderImageSpan imageSpan = new PlaceHolderImageSpan(placeholderLabelDrawable, LabelType.PERSONALITY_LABEL);
                        spannableStringBuilder.insert(0, " ");
                        placeholderLabelDrawable.setBounds(0, 0, DisplayUtils.dip2px(getContext(), 1), DisplayUtils.dip2px(getContext(), 45));
                        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    ClickableCenterImageSpan imageSpan = new ClickableCenterImageSpan(labelDrawable, LabelType.PERSONALITY_LABEL);
                    imageSpan.setOnClickListener(clickSpanlistener);
                    spannableStringBuilder.insert(0, "  ");
                    spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            //添加称号
            if (!TextUtils.isEmpty(messageModel.getChatExtension().user.titleUrl) &&
                    presenter.isParentRoom()) {
                // This branch calls presenter.isParentRoom without a null check, so it requires a
                // presenter.
                Drawable labelDrawable = cacheDrawableMap.get(messageModel.getChatExtension().user.titleUrl);
                if (labelDrawable == null) {
                    Drawable placeholderLabelDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.item_empty_bg);
                    if (placeholderLabelDrawable != null) {
                        PlaceHolderImageSpan imageSpan = new PlaceHolderImageSpan(placeholderLabelDrawable, LabelType.HIT_LABEL);
                        spannableStringBuilder.insert(0, " ");
                        placeholderLabelDrawable.setBounds(0, 0, DisplayUtils.dip2px(getContext(), 1), DisplayUtils.dip2px(getContext(), 45));
                        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    ClickableCenterImageSpan imageSpan = new ClickableCenterImageSpan(labelDrawable, LabelType.HIT_LABEL);
                    imageSpan.setOnClickListener(clickSpanlistener);
                    spannableStringBuilder.insert(0, "  ");
                    spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }
}
