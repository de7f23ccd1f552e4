/*
 * Shows a horizontal row of equally weighted children with one highlighted as selected. Children
 * added through addViewToContent report their clicks to this view. onClick ignores a click on the
 * child already at selectPosition; otherwise it repaints the row by tag through setSelectBg and
 * then notifies the OnItemClickListener. Orientation and background are applied each time the view
 * is attached to a window, not in the constructor.
 */
package com.zenberix.playback.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;

public class MultiStateSelector extends LinearLayout implements View.OnClickListener{
    private OnItemClickListener listener;
    private int selectBg;
    /**
     * Index of the highlighted child; it starts at 0, so the first child counts as selected for
     * click checks before setSelectBg is ever called.
     */
    private int selectPosition = 0;

    public MultiStateSelector(Context context) {
        this(context, null);
    }
    public MultiStateSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MultiStateSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.wzzb_multi_state_seletor_bg));
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Each child whose tag equals the given String gets the item background and orange text, and
     * every other child loses its background and gets white text. With duplicate tags
     * selectPosition ends at the last match; with no match every child is cleared and
     * selectPosition stays as it was.
     */
    public void setSelectBg(String tag){
        for (int i = 0; i < getChildCount();i++){
            if(tag.equals(getChildAt(i).getTag())){
                getChildAt(i).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.wzzb_multi_state_selector_item_bg));
                if(getChildAt(i) instanceof  TextView){
                    ((TextView)getChildAt(i)).setTextColor(getResources().getColor(R.color.live_orange));
                }
                selectPosition = i;
            }else{
                getChildAt(i).setBackgroundDrawable(null);
                if(getChildAt(i) instanceof  TextView){
                    ((TextView)getChildAt(i)).setTextColor(getResources().getColor(R.color.liveback_white));
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initView();
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if(getChildAt(selectPosition).getTag().equals(v.getTag())){
            return;
        }
        // Tags are expected to be Strings, because the clicked tag is cast before it is passed to
        // setSelectBg.
        setSelectBg((String) v.getTag());
        if(listener != null){
            listener.onItemClick(v);
        }
    }

    public void addViewToContent(View view){
        addView(view);
        view.setOnClickListener(this);
        // The cast relies on addView having run first, since LinearLayout then holds the child
        // with LinearLayout.LayoutParams; weight 1 splits spare width evenly among children.
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.weight = 1;
        view.setLayoutParams(params);
    }

    public interface OnItemClickListener {
        void onItemClick(View button);
    }
}
