/*
 * Builds the playback screen's top bar by inflating a layout with back, title, coin badge,
 * knowledge-point, phase-select and more-tools views. Clicks on these views go to one
 * ActionListener set by the host. The host pushes the title and coin values through two properties
 * that write straight to the inflated views. The knowledge-point entry is shown or hidden by
 * observing a KnowLedgeViewModel taken from the hosting activity.
 */
package com.zenberix.playback.flow.toolbar

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valravia.android.zenberix.common.support.controller.toolbar.BadgeView
import com.zenberix.playback.flow.knowledge.KnowLedgeModel
import com.zenberix.playback.flow.knowledge.KnowLedgeViewModel
import com.zenberix.playback.ui.R

/**
 * desc: 回放顶部条
 */
class PlaybackTopToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    /**
     * 获取标题
     */
    var roomTitle = ""
    /**
     * 设置标题
     */
    set(value) {
        field = value
        // The declared default is stored without running this setter, so the title view shows text
        // only once a value is assigned.
        mTvTitle.text = value
    }
    /**
     * Tool bar动作监听器
     */
    private var mActionListener: ActionListener? = null
    private val mTvTitle: TextView
    private val mCoinView: BadgeView
    /**
     * 获取金币数值
     */
    var coinNumber: String = "0"
    /**
     * 设置金币数值
     */
    set(value) {
        // Setting the same string again skips the badge update.
        if (value != field) {
            field = value
            mCoinView.numberText = value
        }
    }

    init {
        // Must run first: it inflates the layout into this view, and the findViewById calls below
        // look up views from that layout.
        initView()
        mCoinView = findViewById(R.id.flow_badge_coin)
        // The initial "0" is written here because the property default never passes through the
        // setter.
        mCoinView.numberText = coinNumber
        mTvTitle = findViewById(R.id.flow_tv_title)
        //监听知识点的数值,更新视图
        ViewModelProviders.of(context as FragmentActivity)
            .get(KnowLedgeViewModel::class.java).mDataGetLiveData.observe(context, Observer<KnowLedgeModel> {
            // The context must be a FragmentActivity, so the view model is shared within that
            // activity and the observer follows its lifecycle. A null model or an empty point list
            // hides the knowledge-point entry, and any points show it.
            if (it?.pointInfoDTOList.isNullOrEmpty()){
                findViewById<TextView>(R.id.flow_tv_knowledge_point).visibility= View.GONE
            }else{
                findViewById<TextView>(R.id.flow_tv_knowledge_point).visibility= View.VISIBLE
            }
        })
    }

    private fun initView() {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER_VERTICAL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background = ContextCompat.getDrawable(context, R.drawable.flow_bg_top_tool_bar)
        }
        LinearLayout.inflate(context, R.layout.layout_flow_playback_top_tool_bar, this)
        initListener()
    }

    /**
     * 初始化监听器，返回，更多菜单，知识点，若无列表
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.flow_iv_back).setOnClickListener {
            mActionListener?.onBackAction()
        }
        findViewById<ImageView>(R.id.flow_iv_more_tools).setOnClickListener {
            mActionListener?.onMoreToolsAction()
        }
        //知识点界面通知
        findViewById<TextView>(R.id.flow_tv_knowledge_point).setOnClickListener {
            mActionListener?.onKnowledgePointAction()
        }
        //若无列表回调
        findViewById<TextView>(R.id.flow_tv_select_phase).setOnClickListener {
            mActionListener?.onSelectPhaseAction()
        }
        //拦截点击，避免穿透到下层视图
        setOnClickListener {

        }
    }
    /**
     * 设置Tool bar动作监听器
     */
    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    interface ActionListener {
        fun onBackAction()

        /**
         * The empty default bodies let a listener implement only the back and more-tools actions.
         */
        fun onKnowledgePointAction() {

        }
        fun onMoreToolsAction()

        fun onSelectPhaseAction(){

        }
    }
}
