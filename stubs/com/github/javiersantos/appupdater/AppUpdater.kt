// Stand-in for the AppUpdater library, which no registry here serves. It stands for an app-store
// check that cannot be had here: it always finds no update and shows nothing.
package com.github.javiersantos.appupdater

import android.content.Context

class AppUpdater(private val context: Context?) {
    private var buttonDoNotShowAgain: String? = null

    fun setButtonDoNotShowAgain(text: String): AppUpdater {
        buttonDoNotShowAgain = text
        return this
    }

    fun start() {}
}
