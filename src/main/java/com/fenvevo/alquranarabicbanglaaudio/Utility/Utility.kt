/*
 * Collects app-wide helpers on one singleton: an exit confirmation sheet, showing and hiding the
 * soft keyboard, recursive deletion of the cache directory, and an update check that runs only
 * when the network is up. The object keeps two mutable flags that any caller can set. It stores
 * them but never reads them itself.
 */
package com.fenvevo.alquranarabicbanglaaudio.Utility

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.github.javiersantos.appupdater.AppUpdater
import com.marcoscg.dialogsheet.DialogSheet
import com.fenvevo.alquranarabicbanglaaudio.R
import java.io.File

object Utility {

    /**
     * Process-wide state. It lives as long as the app process and is shared by every caller.
     */
    var isPlaying = false
    var hasInternet = false

    /**
     * A new sheet is built on every call. doneAction runs only from the Exit button. Cancel and
     * dismiss do nothing, so the caller stays as it was.
     */
    fun confirmDismiss(context: Context?, doneAction: () -> Unit) {
        DialogSheet(context)
            .setTitle("Are you sure?")
            .setMessage("We will miss you a lot \uD83D\uDE14")
            .setColoredNavigationBar(true)
            .setTitleTextSize(20)
            .setCancelable(true)
            .setIconResource(R.drawable.alquran_arabic_audio_logo)
            .setPositiveButton("Exit") { doneAction() }
            .setNegativeButton(android.R.string.cancel) { }
            .setOnDismissListener { }
            .setRoundedCorners(false)
            .setBackgroundColorRes(R.color.input_layout_background)
            .setButtonsColorRes(R.color.black).show()
    }

    /// keyboard
    fun hideKeyboard(context: Context?, view: View?) {
        if (view != null) {
            // as? yields null when the context is null or the service is not an
            // InputMethodManager, so the call is quietly skipped.
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun showKeyboard(context: Context?, view: View?) {
        if (view != null) {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // This toggles rather than shows, so the result depends on whether the keyboard is
            // already visible.
            imm?.toggleSoftInputFromWindow(view.windowToken, InputMethodManager.SHOW_FORCED, 0)
            view.requestFocus()
        }
    }

    /// delete cache
    fun deleteCache(context: Context?) {
        // Any exception is swallowed, so a failure part way through can leave the cache partly
        // deleted. The cache directory itself is removed last as well.
        try {
            val dir: File? = context?.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    /**
     * Depth-first delete, because File.delete fails on a non-empty directory. For cache/a/b.txt it
     * deletes b.txt, then a, then cache. It stops at the first failure and returns false. A null
     * or missing path also returns false.
     */
    fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else if (dir != null && dir.isFile) {
            return dir.delete()
        } else {
            return false
        }
    }

    fun checkForUpdate(context: Context?) {
        // Without a network the updater is never created.
        if (!NetConManager.isNetAvailable(context)) return
        val appUpdater = AppUpdater(context)
        appUpdater.setButtonDoNotShowAgain("")
        appUpdater.start()
    }
}
