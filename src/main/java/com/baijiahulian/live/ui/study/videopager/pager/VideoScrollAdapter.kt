/*
 * Lays study items out as pages in a RecyclerView: the first page shows item 0 alone at full size,
 * and each later page shows up to two of the following items side by side. getItemViewType picks
 * the layout from the position, and onCreateViewHolder inflates it into one of two holders.
 * onBindViewHolder has each item create and bind its view, then moves that view into the holder's
 * FrameLayout slots.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.R

class VideoScrollAdapter(private var studyList: List<StudyItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type for the page at position 0; every other position uses OTHER_VIDEO_VIEW.
     */
    private var SELF_VIDEO_VIEW = 0
    private val OTHER_VIDEO_VIEW = 1

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            SELF_VIDEO_VIEW
        } else {
            OTHER_VIDEO_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SELF_VIDEO_VIEW) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_study_video_scroll_self_video, parent, false)
            return SelfViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_study_video_scroll_other_video, parent, false)
            return OtherViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // One page for item 0, plus one page per pair of the remaining items, using integer
        // division. For example, 5 items give 1 + 2 = 3 pages (0 | 1,2 | 3,4), and 4 items also
        // give 3 pages, where the last page holds item 3 alone.
        return 1 + studyList.size / 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelfViewHolder) {
            studyList[0].apply {
                onCreateView()
                bindView()
                // ViewGroup.addView throws if the child already has a parent, so
                // removeViewFromParent is called just before adding the view to this page.
                removeViewFromParent()
                holder.selfVideoView.addView(
                    getStudyView(),
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        } else if (holder is OtherViewHolder) {
            // Page p shows items 2p-1 and 2p; for example, page 2 maps to items 3 and 4.
            val pos = position * 2 - 1
            // A recycled holder may still hold the views of the page it showed before.
            holder.otherVideoViewLeft.removeAllViews()
            holder.otherVideoViewRight.removeAllViews()
            // Leaves the left slot empty when the page's first index is past the end of the list.
            if (pos < studyList.size) {
                studyList[pos].apply {
                    onCreateView()
                    bindView()
                    removeViewFromParent()
                    holder.otherVideoViewLeft.addView(
                        getStudyView(),
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
            // The right slot stays empty on a final page that has only one item left.
            if (pos + 1 < studyList.size) {
                studyList[pos + 1].apply {
                    onCreateView()
                    bindView()
                    removeViewFromParent()
                    holder.otherVideoViewRight.addView(
                        getStudyView(),
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
        }
    }

    /**
     * Holder for page 0, with a single full-size slot.
     */
    class SelfViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        var selfVideoView: FrameLayout = itemView.findViewById(R.id.study_video_pager_view_self)
    }

    /**
     * Holder for the later pages, with left and right slots for the two items.
     */
    class OtherViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        var otherVideoViewLeft: FrameLayout =
            itemView.findViewById(R.id.study_video_pager_view_other_left)
        var otherVideoViewRight: FrameLayout =
            itemView.findViewById(R.id.study_video_pager_view_other_right)
    }
}
