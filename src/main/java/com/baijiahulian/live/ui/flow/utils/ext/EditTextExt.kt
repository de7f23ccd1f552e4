/*
 * Kotlin extensions that attach a TextWatcher to an EditText and pass just one of its three
 * callbacks to a caller lambda, leaving the other two empty. Each call adds another watcher, so
 * calling one twice on the same field runs both lambdas on every change. The String-based variants
 * turn a null CharSequence or Editable into an empty string, so their lambdas never receive null.
 */
package com.baijiahulian.live.ui.flow.utils.ext

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * edit text onTextChanged listener
 */
inline fun EditText.onTextChanged(crossinline onTextChanged: (CharSequence, start: Int, before: Int, count: Int) -> Unit) {

    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Arguments pass through unchanged: start is where the edit begins, before is how many
        // characters were replaced and count is how many were inserted.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            onTextChanged.invoke(s, start, before, count)
        }
    })
}

inline fun EditText.onSimpleTextChanged(crossinline onTextChanged: (String) -> Unit){
    addTextChangedListener(object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s?.run {
                toString().run {
                    onTextChanged.invoke(this)
                }
            } ?: run {
               // A null sequence is reported as an empty string, so the lambda's String parameter
               // stays non-null.
               onTextChanged.invoke("")
            }

        }

        override fun afterTextChanged(s: Editable?) {
        }
    })
}


inline fun EditText.afterTextChanged(crossinline afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // This runs once the Editable already holds the new text, so toString gives the final
        // content.
        override fun afterTextChanged(editable: Editable?) {
            editable?.run {
                afterTextChanged.invoke(toString())
            } ?: run {
                afterTextChanged.invoke("")
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}
