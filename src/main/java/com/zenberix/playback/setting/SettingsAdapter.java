/*
 * Feeds a list of BaseMenu items to a ListView, one row per menu, each with an icon, a title and
 * an optional switch image. A row is inflated once, keeps its views in a ViewCache tag, and is
 * refreshed by bindView whenever it is reused for another position. Switch-type menus show an open
 * or closed switch that toggles through its own click handler. Other menus show their normal icon
 * with a white title, or their selected icon with a red title. The list is held by reference, so
 * it is the same list the fragment uses.
 */
package com.zenberix.playback.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberix.playback.GTConstants;
import com.zenberix.playback.setting.SettingItems.BaseMenu;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.IComponent;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private Context mContext;
    private List<BaseMenu> mMenus;

    public SettingsAdapter(Context context, List<BaseMenu> data) {
        this.mContext = context;
        this.mMenus = data;
    }

    /**
     * Applies the listener only to the menus present at call time; menus added later do not get
     * it.
     */
    public void setMenuActionListener(IComponent listener){
        for (BaseMenu menu: mMenus) {
            menu.setMenuActionListener(listener);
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
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row gets its views looked up, its switch handler attached and its tag set once;
        // reused rows only go through bindView.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wzzb_setting_item_layout, parent, false);
            final ViewCache viewCache = new ViewCache();

            viewCache.mMenuIcon = (ImageView) convertView.findViewById(R.id.menu_icon);
            viewCache.mMenuTitle = (TextView) convertView.findViewById(R.id.menu_title);
            // The switch's click handler is set when a row is inflated. It acts on the position
            // last bound to the view; visibility and clickability are set on each bind.
            viewCache.mMenuSwitch = (ImageView) convertView.findViewById(R.id.menu_switch);
            // Records the layout's starting switch visibility so a non-switch row can restore it
            // when rebound.
            viewCache.mSwitchVisibility = viewCache.mMenuSwitch.getVisibility();
            viewCache.mMenuSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mPosition at click time, so after a row is reused the toggle acts on
                    // the menu currently bound to it. The image is then redrawn from that menu's
                    // new selected state.
                    mMenus.get(viewCache.mPosition).clickSwitch();
                    if(!mMenus.get(viewCache.mPosition).isSelect()) {
                        viewCache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_close);
                    } else {
                        viewCache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_open);
                    }
                }
            });
            convertView.setTag(viewCache);
            bindView(viewCache, position);
        } else {
            ViewCache viewCache = (ViewCache) convertView.getTag();
            bindView(viewCache, position);
        }
        return convertView;
    }

    static class ViewCache {

        ImageView mMenuIcon;
        TextView mMenuTitle;
        ImageView mMenuSwitch;
        int mSwitchVisibility;
        int mPosition;

    }


    private void bindView(final SettingsAdapter.ViewCache viewCache, final int position) {

        final BaseMenu menu = getItem(position);
        // An out-of-range position throws in getItem, while a null menu leaves the row showing
        // whatever it showed before.
        if (menu == null) return;
        // Stores the position for the switch click handler set in getView.
        viewCache.mPosition = position;

        if(menu.getType() == GTConstants.SettingItemType.With_Switch_Button.getType()) {
            viewCache.mMenuSwitch.setVisibility(View.VISIBLE);
            viewCache.mMenuSwitch.setClickable(true);
            if(!menu.isSelect()) {
                viewCache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_close);
            } else {
                viewCache.mMenuSwitch.setImageResource(R.drawable.live_ic_switch_open);
            }
            int menuIconId = menu.getMenuIconId();
            // An icon id of 0 or less leaves the icon view as it was.
            if (menuIconId > 0) {
                viewCache.mMenuIcon.setImageResource(menuIconId);
            }

            viewCache.mMenuTitle.setText(menu.getMenuTitle());
            viewCache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.liveback_white));
        } else {
            // Non-switch rows restore the recorded visibility, turn off clicks and clear the
            // image, so a row reused from a switch item shows no switch.
            viewCache.mMenuSwitch.setVisibility(viewCache.mSwitchVisibility);
            viewCache.mMenuSwitch.setClickable(false);
            viewCache.mMenuSwitch.setImageDrawable(null);
            // An unselected menu uses its normal icon and a white title. A selected one uses
            // getSelectMenuIconId and a red title; for example, a selected non-switch row with a
            // selected icon id of 0 keeps its old icon but turns its title red.
            if (!menu.isSelect()) {
                int menuIconId = menu.getMenuIconId();
                if (menuIconId > 0) {
                    viewCache.mMenuIcon.setImageResource(menuIconId);
                }

                viewCache.mMenuTitle.setText(menu.getMenuTitle());
                viewCache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.liveback_white));
            } else {
                int selectMenuIconId = menu.getSelectMenuIconId();
                if (selectMenuIconId > 0) {
                    viewCache.mMenuIcon.setImageResource(selectMenuIconId);
                }

                viewCache.mMenuTitle.setText(menu.getMenuTitle());
                viewCache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.liveback_red_item));
            }
        }
    }

}
