/*
 * Shows a tip dialog on a transparent background with a title, content text and one positive
 * button. Callers set the texts through the chained setters before the dialog is first shown,
 * because onCreate copies them into the views. Tapping the button notifies the optional
 * ActionListener and then dismisses the dialog.
 */
package com.baijiahulian.live.ui.study.redenvelope

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.baijiahulian.live.ui.R

class RedEnvelopeTipDialog(context: Context) : Dialog(context) {

    private lateinit var title : TextView
    private lateinit var content : TextView
    private lateinit var positiveButton : TextView

    /**
     * These are lateinit, so showing the dialog without calling both setTitle and setContent first
     * makes initView throw UninitializedPropertyAccessException.
     */
    private lateinit var titleText: String
    private lateinit var contentText: String
    private lateinit var positiveText: String

    private var listener: ActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.study_room_red_envelope_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    private fun initView() {
        title = findViewById(R.id.red_envelope_tip_title)
        content = findViewById(R.id.red_envelope_tip_content)
        positiveButton = findViewById(R.id.red_envelope_tip_positive_button)

        title.text = titleText
        content.text = contentText

        initListenr()
    }

    /**
     * This only stores the text, so a call made after the dialog was created does not change the
     * displayed title.
     */
    fun setTitle(title : String) : RedEnvelopeTipDialog {
        titleText = title
        return this
    }

    fun setContent(content : String) : RedEnvelopeTipDialog {
        contentText = content
        return this
    }

    private fun initListenr() {
        // The listener runs before dismiss; with no listener set, a tap only dismisses the dialog.
        positiveButton.setOnClickListener {
            listener?.ok()
            this.dismiss()
        }
    }

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
    }


    interface ActionListener{
        fun ok()
    }

}
