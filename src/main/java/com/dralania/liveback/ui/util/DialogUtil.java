/*
 * A small dialog with a title, a message, and either one full-width button or a left and right
 * button pair. onCreate inflates the layout and looks up the views. initCustemView then fills
 * them, and any null argument leaves that part unchanged or hidden. The view references exist only
 * after onCreate has run, which the Dialog framework triggers on the first show or create. Calling
 * initCustemView or a size or color setter before that fails on a null view.
 */
package com.dralania.liveback.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.liveback.ui.R;

/**
 * Description : 简版dialog工具类
 * <p>
 */
public class DialogUtil extends Dialog {

    private TextView txtTitle;
    private TextView txtMess;
    private TextView txtLeft;
    private TextView txtRight;
    private TextView txtOne;
    private LinearLayout llBtnContainer;
    /**
     * When this is 1, initCustemView draws the right button text in gray. Any other value leaves
     * the layout's color.
     */
    private int rightcolor = 0;
    private Context context;

    public DialogUtil(Context context) {
        super(context);
        this.context = context;
    }

    public DialogUtil(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Takes the right-button color flag along with the theme. Only the value 1 has an effect.
     */
    public DialogUtil(Context context, int theme, int rightcoloer) {
        super(context, theme);
        rightcolor = rightcoloer;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveback_util);
        // A tap outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        txtOne = (TextView) findViewById(R.id.dialog_liveback_util_txt_one);
        txtLeft = (TextView) findViewById(R.id.dialog_liveback_util_txt_left);
        txtMess = (TextView) findViewById(R.id.dialog_liveback_util_txt_message);
        txtRight = (TextView) findViewById(R.id.dialog_liveback_util_txt_right);
        txtTitle = (TextView) findViewById(R.id.dialog_liveback_util_txt_title);
        llBtnContainer = (LinearLayout) findViewById(R.id.dialog_liveback_util_ll_btnContainer);
    }

    public void setMessGravity(int messGravity){
        txtMess.setGravity(messGravity);
    }

    /**
     * The button branches run in order and the later one wins. If strOne and strLeft are both
     * non-null, the single button is hidden again and the two-button container is shown. A null
     * message keeps whatever text the layout defines.
     */
    public void initCustemView(String strTitle, String mess, String strOne, View.OnClickListener oneListener, String strLeft,
                               View.OnClickListener leftListener, String strRight, View.OnClickListener
                                       rightListener) {
        if (strTitle != null) {
            txtTitle.setText(strTitle);
        } else {
            txtTitle.setVisibility(View.GONE);
        }

        // Switches to the single-button layout by hiding the two-button container.
        if (strOne != null) {
            llBtnContainer.setVisibility(View.GONE);
            txtOne.setVisibility(View.VISIBLE);
            txtOne.setText(strOne);
            txtOne.setOnClickListener(oneListener);
        }

        if (strLeft != null) {
            llBtnContainer.setVisibility(View.VISIBLE);
            txtOne.setVisibility(View.GONE);
            txtLeft.setText(strLeft);
            txtLeft.setOnClickListener(leftListener);
        }

        // Sets only the text and listener. Visibility of the right button depends on the container
        // that the strLeft branch shows.
        if (strRight != null) {
            txtRight.setText(strRight);
            txtRight.setOnClickListener(rightListener);
        }

        if (mess != null) {
            txtMess.setText(mess);
        }

        if (txtRight != null && rightcolor == 1) {
            txtRight.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_500));
        }
    }

    public void setLeftTextSize(float textSize){
        txtLeft.setTextSize(textSize);
    }

    public void setRightTextSize(float textSize){
        txtRight.setTextSize(textSize);
    }

    public void setMessColor(int color){
        txtMess.setTextColor(color);
    }
}
