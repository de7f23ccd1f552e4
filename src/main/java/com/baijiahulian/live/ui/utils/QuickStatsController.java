/*
 * Binds quick-stats update models into rows that show a mark icon and an animated count. A row is
 * inflated once and its views are kept in a holder on the view tag, so later binds with a reused
 * row only restyle and refill it. The mark string picks a drawable through getQucikNum, the skin
 * state sets its padding, and both number views get the same skin color. Counts of 99999 or more
 * show that fixed text. Smaller counts may first slide the row in, then animate from startCount to
 * the new count.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.microphone.BaseViewGroupController;
import com.baijiahulian.live.ui.model.QuickStatsUpdateModel;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;

import java.util.List;

public class QuickStatsController extends BaseViewGroupController<QuickStatsUpdateModel> {

    private Context context;

    private static final String OUT_COLOR_TAG = "outColorTag";
    private static final String INNER_COLOR_TAG = "innerColorTag";


    public QuickStatsController(Context context, ViewGroup parent) {
        super(parent);
        this.context = context;
    }

    @Override
    protected View bindView(View contentView, ViewGroup parent, final QuickStatsUpdateModel itemData) {
        ViewHolder holder;
        View view = null;
        if (contentView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_quick_stats_update_layout, parent, false);
            holder.updateMark = view.findViewById(R.id.item_quick_stats_update_mark);
            holder.updateDivider = view.findViewById(R.id.item_quick_stats_update_divider);
            holder.updateCount = view.findViewById(R.id.item_quick_stats_update_count);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
            view = contentView;
        }

        // An unmapped mark gives -1, which becomes 0, so the background is cleared rather than set
        // to an invalid id.
        int markRes = getQucikNum(itemData.mark);
        holder.updateMark.setBackgroundResource(markRes == -1 ? 0 : markRes);
        // With an active skin the mark gets 5dp of bottom padding; otherwise padding is reset to
        // zero so a reused row does not keep an earlier value.
        if (SkinAnalysisEngine.isHaveSkin()) {
            holder.updateMark.setPadding(0, 0, 0, DisplayUtils.dip2px(context, 5));
        } else {
            holder.updateMark.setPadding(0, 0, 0, 0);
        }
        holder.updateDivider.setInnerAndOutColor(
                SkinManager.getInstance().getColor(R.color.live_sk_quick_stats_update_color),
                SkinManager.getInstance().getColor(R.color.live_sk_quick_stats_update_color));
        holder.updateCount.setInnerAndOutColor(
                SkinManager.getInstance().getColor(R.color.live_sk_quick_stats_update_color),
                SkinManager.getInstance().getColor(R.color.live_sk_quick_stats_update_color));

        // count must parse as an integer or this throws. For example, "120000" shows the fixed
        // text 99999 with no animation and no slide-in.
        if (Integer.parseInt(itemData.count) >= 99999) {
            holder.updateCount.setText("99999");
        } else {
            if (itemData.needAdd == true) {
                // delayTime 0 to 3 picks one of four right-enter animations; any other value skips
                // the slide-in.
                if (itemData.delayTime == 0) {
                    LPAnimHelper.rightEnter(context, view, R.anim.liveback_dialog_right_enter);
                } else if (itemData.delayTime == 1) {
                    LPAnimHelper.rightEnter(context, view, R.anim.liveback_dialog_right_enter_delay_one);
                } else if (itemData.delayTime == 2) {
                    LPAnimHelper.rightEnter(context, view, R.anim.liveback_dialog_right_enter_delay_two);
                } else if (itemData.delayTime == 3) {
                    LPAnimHelper.rightEnter(context, view, R.anim.liveback_dialog_right_enter_delay_three);
                }
            }
            // Animates from startCount to the parsed count, so startCount 10 with count "25" runs
            // from 10 to 25.
            holder.updateCount.setDuration(2).setStartAndEndNumber(itemData.startCount, Integer.parseInt(itemData.count)).start();
        }

        return view;
    }

    /**
     * Maps a one-character mark to its drawable: digits 0 to 9, and letters A to D in either case.
     * Anything else, including longer strings, returns -1. A null mark throws, because a switch on
     * a String dereferences it.
     */
    private int getQucikNum(String str) {
        int resRing = -1;
        switch (str) {
            case "0":
                resRing = R.drawable.live_ic_quick_stats_0;
                break;
            case "1":
                resRing = R.drawable.live_ic_quick_stats_1;
                break;
            case "2":
                resRing = R.drawable.live_ic_quick_stats_2;
                break;
            case "3":
                resRing = R.drawable.live_ic_quick_stats_3;
                break;
            case "4":
                resRing = R.drawable.live_ic_quick_stats_4;
                break;
            case "5":
                resRing = R.drawable.live_ic_quick_stats_5;
                break;
            case "6":
                resRing = R.drawable.live_ic_quick_stats_6;
                break;
            case "7":
                resRing = R.drawable.live_ic_quick_stats_7;
                break;
            case "8":
                resRing = R.drawable.live_ic_quick_stats_8;
                break;
            case "9":
                resRing = R.drawable.live_ic_quick_stats_9;
                break;
            case "a":
            case "A":
                resRing = R.drawable.live_ic_quick_stats_a;
                break;
            case "b":
            case "B":
                resRing = R.drawable.live_ic_quick_stats_b;
                break;
            case "c":
            case "C":
                resRing = R.drawable.live_ic_quick_stats_c;
                break;
            case "d":
            case "D":
                resRing = R.drawable.live_ic_quick_stats_d;
                break;
            default:
                break;
        }

        return resRing;
    }

    /**
     * The divider and the count are IncNumTextViews so they can take inner and outer colors and
     * run the count animation.
     */
    private static class ViewHolder {
        TextView updateMark;
        IncNumTextView updateDivider;
        IncNumTextView updateCount;
    }

    @Override
    protected String getViewTag(QuickStatsUpdateModel itemData) {
        return "123";
    }

    @Override
    public void updateAllViews(List<QuickStatsUpdateModel> items) {

    }
}
