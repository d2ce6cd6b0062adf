/*
 * Turns an EditText's text changes into a Flow. The watcher is attached only while the flow is
 * collected.
 */
package com.garlano.ituner.ui.view.listeners

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object EditTextFlows {
    /** The field's text after each change, while the flow is collected. */
    fun searchCharSequenceFlow(editText: EditText): Flow<CharSequence?> = callbackFlow {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Sends only the finished text after each edit. trySend does not suspend, so a value
            // that finds the flow's buffer full is not delivered.
            override fun afterTextChanged(s: Editable?) {
                trySend(s?.toString())
            }
        }
        editText.addTextChangedListener(watcher)
        // Keeps the flow open until collection is cancelled, then detaches the watcher from the
        // field.
        awaitClose { editText.removeTextChangedListener(watcher) }
    }
}
