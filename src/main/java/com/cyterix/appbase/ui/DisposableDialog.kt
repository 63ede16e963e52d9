package com.cyterix.appbase.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A one-off notice: a title, a message and up to three buttons (positive, negative, neutral in
 * that order), each of which only closes it.
 */
class DisposableDialog(private val context: Context) {

    fun show(@StringRes title: Int, @StringRes message: Int, buttons: Array<Int>) {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
        // Missing entries leave their button out; entries past the third are ignored.
        buttons.getOrNull(0)?.let { builder.setPositiveButton(it, null) }
        buttons.getOrNull(1)?.let { builder.setNegativeButton(it, null) }
        buttons.getOrNull(2)?.let { builder.setNeutralButton(it, null) }
        // A null listener means a tap only dismisses the dialog.
        builder.show()
    }
}
