// Stand-in for the DialogSheet library, which no registry here serves: it hands on to appcompat's
// AlertDialog with the title, message, icon, buttons, listeners and colours it is given.
package com.marcoscg.dialogsheet

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/**
 * This shows appcompat's centred AlertDialog, not the bottom sheet the DialogSheet library shows.
 */
class DialogSheet(private val context: Context?) {

    fun interface OnClickListener {
        fun onClick(view: View?)
    }

    private val builder = AlertDialog.Builder(context!!)
    private var titleTextSize = 0
    private var coloredNavigationBar = false
    private var backgroundColor: Int? = null
    private var buttonsColor: Int? = null

    fun setTitle(title: CharSequence) = apply { builder.setTitle(title) }

    fun setMessage(message: CharSequence) = apply { builder.setMessage(message) }

    fun setIconResource(iconRes: Int) = apply { builder.setIcon(iconRes) }

    fun setTitleTextSize(size: Int) = apply { titleTextSize = size }

    fun setColoredNavigationBar(colored: Boolean) = apply { coloredNavigationBar = colored }

    /** AlertDialog keeps its own corners. */
    fun setRoundedCorners(rounded: Boolean) = this

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    /**
     * The listener always gets a null view here, while the library passes the clicked button.
     */
    fun setPositiveButton(text: CharSequence, listener: OnClickListener) =
        apply { builder.setPositiveButton(text) { _, _ -> listener.onClick(null) } }

    fun setNegativeButton(textRes: Int, listener: OnClickListener) =
        apply { builder.setNegativeButton(textRes) { _, _ -> listener.onClick(null) } }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) =
        apply { builder.setOnDismissListener(listener) }

    fun setBackgroundColorRes(colorRes: Int) = apply { backgroundColor = ContextCompat.getColor(context!!, colorRes) }

    fun setButtonsColorRes(colorRes: Int) = apply { buttonsColor = ContextCompat.getColor(context!!, colorRes) }

    fun show(): AlertDialog {
        val dialog = builder.show()
        backgroundColor?.let {
            dialog.window?.setBackgroundDrawable(ColorDrawable(it))
            if (coloredNavigationBar) dialog.window?.navigationBarColor = it
        }
        buttonsColor?.let {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(it)
        }
        if (titleTextSize > 0) {
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize.toFloat())
        }
        return dialog
    }
}
