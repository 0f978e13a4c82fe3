// Stand-in for the AppUpdater library, which no registry here serves. It stands for an app-store
// check that cannot be had here: it always finds no update and shows nothing.
package com.github.javiersantos.appupdater

import android.content.Context

class AppUpdater(context: Context?) {

    /** The dialog this labels is never shown. */
    fun setButtonDoNotShowAgain(text: String) = this

    fun start() {}
}
