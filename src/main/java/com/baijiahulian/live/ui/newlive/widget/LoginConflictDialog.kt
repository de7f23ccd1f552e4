/*
 * A dialog with a title, a message and an OK button. Chained setters store the texts and the click
 * action, and onCreate applies them. Pressing OK runs the stored action, if one was set, and then
 * dismisses the dialog.
 */
package com.baijiahulian.live.ui.newlive.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.baijiahulian.live.ui.R

class LoginConflictDialog(context: Context) : Dialog(context) {

  private var title: String? = null
  private var content: String? = null
  private var okListener:(() -> Unit)? = null
  
  private lateinit var dialogTitle: TextView
  private lateinit var dialotContent: TextView
  private lateinit var dialogOk: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_login_conflict_layout)
    initViews()
  }
  
  private fun initViews() {
    dialogTitle = findViewById(R.id.live_login_conflict_dialog_title)
    dialotContent = findViewById(R.id.live_login_conflict_dialog_message)
    dialogOk = findViewById(R.id.live_login_conflict_dialog_ok)
    dialogOk.setOnClickListener {
      // The action runs before dismiss, so it still sees the dialog as showing.
      okListener?.invoke()
      dismiss()
    }
    // Only values stored before the first show reach the views; calling setTitle or setContent
    // after onCreate only updates the field.
    title?.let {
      dialogTitle.text = it
    }
    content?.let {
      dialotContent.text = it
    }
  }
  
  fun setOkClickListener(listener:() -> Unit):LoginConflictDialog {
    this.okListener = listener
    return this
  }
  
  fun setTitle(title: String): LoginConflictDialog {
    this.title = title
    return this
  }
  
  fun setContent(content: String): LoginConflictDialog {
    this.content = content
    return this
  }
}
