// Stand-in for the Light snackbar library, which no registry here serves: it hands on to
// material's Snackbar with a success or an info background colour.
package io.github.tonnyl.light

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

object Light {
    private val SUCCESS_COLOR = Color.parseColor("#2E7D32")
    private val INFO_COLOR = Color.parseColor("#1565C0")

    fun success(view: View, message: String, duration: Int): Snackbar = make(view, message, duration, SUCCESS_COLOR)

    fun info(view: View, message: String, duration: Int): Snackbar = make(view, message, duration, INFO_COLOR)

    private fun make(view: View, message: String, duration: Int, color: Int): Snackbar {
        val snackbar = Snackbar.make(view, message, duration)
        snackbar.view.setBackgroundColor(color)
        snackbar.setTextColor(Color.WHITE)
        return snackbar
    }
}
