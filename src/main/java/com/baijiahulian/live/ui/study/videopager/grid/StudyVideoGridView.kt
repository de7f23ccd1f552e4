/*
 * Lays out study video tiles in a row-by-col grid, one child per StudyItem. bindView takes the
 * shape and item list. It drops children no longer backed by an item, adds views for new items,
 * requests layout if the shape changed, then binds every item. onMeasure sizes children to equal
 * cells and onLayout places them in row-major order, so list order sets tile position.
 */
package com.baijiahulian.live.ui.study.videopager.grid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.baijiahulian.live.ui.study.videopager.pager.StudyItem
import com.zenberix.livecore.utils.DisplayUtils

class StudyVideoGridView : FrameLayout {

    private var itemWidth = 0
    private var itemHeight = 0
    var row = 0
    var col = 0
    /**
     * Layout steps by this gap, but onMeasure subtracts a fixed 6dp, so the two agree only while
     * this keeps its default.
     */
    var itemMargin = DisplayUtils.dip2px(context, 6f)
    var needReLayout = false
    private var state: State = State.DETACH

    lateinit var dataList: MutableList<StudyItem>

    enum class State {
        ATTACH, DETACH
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, width 1000px, no padding, 6dp = 18px and col 3 give (1000 - 36) / 3 = 321.
        // Integer division needs row and col above zero, set by bindView, before any measure pass.
        itemWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight - DisplayUtils.dip2px(context, 6f) * (col - 1)) / col
        itemHeight = (MeasureSpec.getSize(heightMeasureSpec) - paddingBottom - paddingTop - DisplayUtils.dip2px(context, 6f) * (row - 1)) / row
        val count = childCount
        // With no children the grid collapses to zero size, overriding what super.onMeasure set.
        if (count <= 0) {
            setMeasuredDimension(0, 0)
            return
        }
        for (i in 0 until count) {
            val view = getChildAt(i)
            measureChild(
                view,
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val count = childCount
        for (i in 0 until count) {
            // With col 3, child 4 lands in column 1, row 1, so its left edge is 1 * (itemWidth +
            // itemMargin) + paddingLeft.
            val currentL = i % col * (itemWidth + itemMargin) + paddingLeft
            val currentT = i / col * (itemHeight + itemMargin) + paddingTop
            val currentR = currentL + itemWidth
            val currentB = currentT + itemHeight
            getChildAt(i).layout(currentL, currentT, currentR, currentB)
        }
    }

    fun bindView(row: Int, col: Int, dataSource: MutableList<StudyItem>) {
        // Compared before row and col are overwritten. Added views request layout themselves, so
        // only a shape change forces one here.
        needReLayout = this.row != row || this.col != col
        this.row = row
        this.col = col
        this.dataList = dataSource
        removeViewFromPage()
        addViewToPage()
        tryToLayout()
        handleChildState(State.ATTACH)

    }

    private fun removeViewFromPage() {
        // Walks backwards so removals don't shift indices not yet visited; a child stays only if
        // it is the initialized view of some item.
        for (i in childCount - 1 downTo 0) {
            var keep = false
            for (j in dataList.indices) {
                if (dataList[j].isViewInit() && getChildAt(i) == dataList[j].getStudyView()) {
                    //还在使用
                    keep = true
                    break
                }
            }
            if (!keep) {
                removeViewAt(i)
            }
        }
    }


    private fun addViewToPage() {
        for (i in dataList.indices) {
            val item = dataList[i]
            // Also recreates a view that exists but is not this grid's child; it is detached first
            // because addView rejects a view that already has a parent.
            if (!item.isViewInit() || indexOfChild(item.getStudyView() as View) == -1) {
                item.onCreateView()
                item.removeViewFromParent()
                addView(item.getStudyView() as View)
            }
        }
    }


    /**
     * Needs dataList set by bindView first, else the lateinit access throws.
     */
    fun handleChildState(state: State) {
        this.state = state
        for (i in dataList.indices) {
            if (state === State.DETACH) {
                dataList[i].unBindView()
            } else if (state === State.ATTACH) {
                dataList[i].bindView()
            }
        }
    }


    private fun tryToLayout() {
        if (needReLayout) {
            requestLayout()
        }
    }
}
