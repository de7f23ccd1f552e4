/*
 * Adds item click and long-click callbacks to a RecyclerView and reports the adapter position of
 * the tapped item. addTo attaches at most one instance per RecyclerView, found again through a
 * view tag, and removeFrom detaches it. One shared click listener and one shared long-click
 * listener are put on each child view as that child attaches to the window. Those listeners look
 * up the child's view holder to find its position.
 */
package com.baijiahulian.live.ui.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class LPRecyclerItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // Position comes from getAdapterPosition, which is RecyclerView.NO_POSITION (-1)
                // while adapter changes are pending, so the callback can receive -1.
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                return mOnItemLongClickListener.onItemLongClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
            // Without a listener, the long click is reported as not handled.
            return false;
        }
    };
    private RecyclerView.OnChildAttachStateChangeListener mAttachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View v) {
            // Listeners are set only if present when a child attaches; children already attached
            // when a listener is first set get it only after they attach again.
            if (mOnItemClickListener != null) {
                v.setOnClickListener(mOnClickListener);
            }
            if (mOnItemLongClickListener != null) {
                v.setOnLongClickListener(mOnLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private LPRecyclerItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag lets addTo and removeFrom find this instance, and the private constructor makes
        // addTo the only way to create one.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static LPRecyclerItemClickSupport addTo(RecyclerView recyclerView) {
        // if there's already an LPRecyclerItemClickSupport attached
        // to this RecyclerView, do not apply any changes and return it
        LPRecyclerItemClickSupport lprItemClickSupport
                = (LPRecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (lprItemClickSupport == null) {
            lprItemClickSupport = new LPRecyclerItemClickSupport(recyclerView);
        }
        return lprItemClickSupport;
    }

    public static LPRecyclerItemClickSupport removeFrom(RecyclerView recyclerView) {
        LPRecyclerItemClickSupport lprItemClickSupport
                = (LPRecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (lprItemClickSupport != null) {
            // Detaching stops listeners from being set on newly attached children, but children
            // keep the ones already set, which still call the stored callbacks. Returns the
            // detached instance, or null if none was attached.
            lprItemClickSupport.detach(recyclerView);
        }
        return lprItemClickSupport;
    }

    public LPRecyclerItemClickSupport setOnItemClickListener(
            OnItemClickListener listener) {
        // Applies only to children attached from now on, as the attach listener shows.
        mOnItemClickListener = listener;
        return this;
    }

    public LPRecyclerItemClickSupport setOnItemLongClickListener(
            OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }

    private void detach(RecyclerView view) {
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        view.setTag(R.id.item_click_support, null);
    }
}
