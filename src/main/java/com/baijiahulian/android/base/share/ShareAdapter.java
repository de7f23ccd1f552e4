/*
 * Feeds an adapter view with share platforms: each row shows the platform's icon and name, taken
 * from the SharePlatform enum. setData replaces the whole list and asks the view to redraw; until
 * it is called the adapter is empty. Rows are inflated once and then reused through a ShareHolder
 * stored as the view tag.
 */
package com.baijiahulian.android.base.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.android.base.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {
    private List<SharePlatform> mSharePlatformList;
    private Context mContext;

    public ShareAdapter(Context context) {
        mSharePlatformList = new ArrayList<>();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mSharePlatformList.size();
    }

    @Override
    public SharePlatform getItem(int position) {
        return mSharePlatformList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the item's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_base, null);
            holder = new ShareHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused view already carries the holder set in the branch above.
            holder = (ShareHolder) convertView.getTag();
        }

        holder.iVShareIcon.setImageResource(mSharePlatformList.get(position).getIconId());
        holder.tvShareTitle.setText(mSharePlatformList.get(position).getNameId());

        return convertView;
    }

    public void setData(@NonNull List<SharePlatform> platforms) {
        // Copies the items into the adapter's own list, so later changes to the caller's list are
        // not seen until setData is called again.
        mSharePlatformList.clear();
        mSharePlatformList.addAll(platforms);

        notifyDataSetChanged();
    }

    static class ShareHolder {
        public ImageView iVShareIcon;
        public TextView tvShareTitle;

        public ShareHolder(View view) {
            iVShareIcon = (ImageView) view.findViewById(R.id.iv_ic_share);
            tvShareTitle = (TextView) view.findViewById(R.id.tv_share_title);
        }
    }
}
