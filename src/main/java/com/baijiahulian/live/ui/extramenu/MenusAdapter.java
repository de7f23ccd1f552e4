/*
 * Adapter that renders BaseMenu entries as list rows, inflated from one of two layouts chosen by
 * the showIcon flag. getView gathers a row's icon, title and switch views into a ViewCache and
 * hands them to bindView. Switch rows get a visible switch whose click toggles the menu and
 * redraws the switch image; other rows show their selected state through the icon and the title
 * color. setMenuActionListener must run before clicks can reach a listener.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class MenusAdapter extends BaseAdapter {

    private Context mContext;
    private List<BaseMenu> mMenus;
    private boolean isShowIcon; // true: icon layout with menu icons shown

    public MenusAdapter(Context context, List<BaseMenu> menus, boolean showIcon) {
        this.mContext = context;
        mMenus = menus;
        isShowIcon = showIcon;
    }

    /**
     * Gives every menu currently in the list the same listener.
     */
    public void setMenuActionListener(LiveRoomRouterListener menuActionListener) {
        for (BaseMenu m : mMenus) {
            m.setMenuActionListener(menuActionListener);
        }
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public BaseMenu getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = position;
        if (isShowIcon) {
            // A new row is inflated on every call; convertView is overwritten instead of reused.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item_layout, parent, false);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.new_menu_item_layout, parent, false);
        }
        ViewCache cache = new ViewCache();
        cache.mMenuIcon = convertView.findViewById(R.id.menu_icon);
        cache.mMenuTitle = convertView.findViewById(R.id.menu_title);
        // Only switch rows look up menu_switch; for other rows mMenuSwitch stays null, and
        // bindView touches it only for switch rows.
        if(mMenus.get(i).getType() == SettingItemType.With_Switch_Button.getType()){
            cache.mMenuSwitch = convertView.findViewById(R.id.menu_switch);
            cache.mMenuSwitch.setVisibility(View.VISIBLE);
            cache.mMenuSwitch.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                // clickSwitch runs first so isSelect below reads the new state, e.g. eye care off,
                // click, isSelect true, open image.
                mMenus.get(i).clickSwitch();
                if(!mMenus.get(i).isSelect()){
                    cache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_close);
                }else{
                    cache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_open);
                }
            });
            // Tapping the row itself toggles only a row titled "公告"; other switch rows react only
            // to their switch.
            convertView.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if(mMenus.get(i).getMenuTitle().equals("公告")){
                    mMenus.get(i).clickSwitch();
                }
            });
        }
        bindView(cache,i);
        return convertView;
    }

    private void bindView(ViewCache cache, int i) {
        BaseMenu menu = getItem(i);
        if (menu == null) {
            return;
        }
        // Switch rows show their state through the switch image with a white title; other rows
        // show it through the icon choice and a red title when selected.
        if (menu.getType() == SettingItemType.With_Switch_Button.getType()) {
            if(!menu.isSelect()){
                cache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_close);
            }else{
                cache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_open);
            }
            // A "公告" row replaces the open or closed image with the fixed announcement image,
            // whatever its state.
            if(menu.getMenuTitle().equals("公告")){
                cache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_announcement);
            }
            int menuIconId = menu.getMenuIconId();
            // The icon is set only in the icon layout and for a positive resource id; otherwise
            // the layout's default stays.
            if (menuIconId > 0 && isShowIcon) {
                cache.mMenuIcon.setImageResource(menuIconId);
            }
            cache.mMenuTitle.setText(menu.getMenuTitle());
            cache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.live_white));
        }else{
            if (!menu.isSelect()) {
                int menuIconId = menu.getMenuIconId();
                if (menuIconId > 0 && isShowIcon) {
                    cache.mMenuIcon.setImageResource(menuIconId);
                }
                cache.mMenuTitle.setText(menu.getMenuTitle());
                cache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.live_white));
            } else {
                int selectMenuIconId = menu.getSelectMenuIconId();
                if (selectMenuIconId > 0 && isShowIcon) {
                    cache.mMenuIcon.setImageResource(selectMenuIconId);
                }
                cache.mMenuTitle.setText(menu.getMenuTitle());
                cache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.live_red_text));
            }
        }
    }

    /**
     * Holds one row's views; built fresh in each getView and captured by that row's click
     * handlers.
     */
    static class ViewCache {
        ImageView mMenuIcon;
        TextView mMenuTitle;
        ImageView mMenuSwitch;
    }
}
