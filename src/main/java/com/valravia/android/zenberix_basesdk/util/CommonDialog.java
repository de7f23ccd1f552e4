/*
 * Configurable alert on BaseDialog with either one button or a cancel and OK pair. Callers chain
 * content, title, button texts and a listener on a new instance and then show it; initView reads
 * those fields once when the dialog is created, so later changes do not reach the views. Every
 * button notifies the listener and then dismisses the dialog, and the listener is dropped when the
 * dialog leaves the window.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.R;

public class CommonDialog extends BaseDialog {
  private LinearLayout singleSelect;
  private LinearLayout doubleSelect;
  private TextView mTitle;
  private TextView mContent;
  private TextView clickOk;
  private TextView clickCancel;
  private String title;
  private String content;
  private String positiveText;
  private String negativeText;
  private AlertListener listener;
  private TextView singleClick;
  private String singleText;
  /**
   * False by default, so the dialog shows the two-button row unless singleSelect was called.
   */
  private boolean isSingleSelect;//是否为单选模式

  @Override protected int getLayoutId() {
    return R.layout.layout_common_dialog;
  }

  private CommonDialog(Context context) {
    super(context);
  }

  /**
   * Returns a new dialog each time; nothing is shared between calls.
   */
  public static CommonDialog getInstance(Context context) {
    return new CommonDialog(context);
  }

  public CommonDialog setAlertListener(AlertListener listener1) {
    listener = listener1;
    return CommonDialog.this;
  }

  @Override public void initView() {
    mTitle = (TextView) fvbId(R.id.zenberix_common_dialog_title);
    mContent = (TextView) fvbId(R.id.zenberix_common_dialog_content);
    clickOk = findViewById(R.id.zenberix_common_dialog_ok);
    clickCancel = findViewById(R.id.zenberix_common_dialog_cancel);
    singleClick = findViewById(R.id.text_single);
    singleSelect = findViewById(R.id.layout_single);
    doubleSelect = findViewById(R.id.layout_double);

    // A null title or content hides its view instead of leaving an empty gap.
    if (content != null) {
      mContent.setText(content);
    } else {
      mContent.setVisibility(View.GONE);
    }
    if (title != null) {
      mTitle.setText(title);
    } else {
      mTitle.setVisibility(View.GONE);
    }
    // Only one of the two button rows stays visible; the other is hidden.
    if (isSingleSelect) {
      doubleSelect.setVisibility(View.GONE);
      singleClick.setText(singleText);
      singleClick.setOnClickListener(new View.OnClickListener() {
        // The single button reports ok, not cancel.
        @Override public void onClick(View v) {
          if (listener != null) {
            listener.ok();
          }
          dismiss();
        }
      });
    } else {
      singleSelect.setVisibility(View.GONE);
      clickCancel.setText(negativeText);
      clickOk.setText(positiveText);
      clickOk.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (listener != null) {
            listener.ok();
          }
          dismiss();
        }
      });
      clickCancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (listener != null) {
            listener.cancel();
          }
          dismiss();
        }
      });
    }
  }

  public CommonDialog content(String content) {
    this.content = content;
    return this;
  }

  public CommonDialog title(String title) {
    this.title = title;
    return this;
  }

  public CommonDialog positiveText(String positiveText) {
    this.positiveText = positiveText;
    return this;
  }

  public CommonDialog negativeText(String negativeText) {
    this.negativeText = negativeText;
    return this;
  }

  /**
   * Only governs taps outside the dialog.
   */
  public CommonDialog cancelAble(boolean cancelAble) {
    if (cancelAble) {
      setCanceledOnTouchOutside(true);
    } else {
      setCanceledOnTouchOutside(false);
    }
    return this;
  }

  /**
   * Called from BaseDialog when the window detaches; releases the reference to the caller's
   * listener.
   */
  @Override protected void onDestroy() {
    listener = null;
  }

  /**
   * 双选模式，注意第一个是取消按钮，第二个是确定按钮
   * @param negarive 取消按钮
   * @param positive 确定按钮
   */
  public CommonDialog doubleSelect(String negarive, String positive) {
    // Sets both labels and switches back to two-button mode, undoing an earlier singleSelect.
    negativeText = negarive;
    positiveText=positive;
    isSingleSelect = false;
    return this;
  }

  /**
   * Switches to one-button mode; the label goes on the single button, and a click fires the
   * listener's ok.
   */
  public CommonDialog singleSelect(String text) {
    singleText = text;
    isSingleSelect = true;
    return this;
  }

  public interface AlertListener extends BaseDialogListener {
  }
}
