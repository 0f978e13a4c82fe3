/*
 * Sets up process-wide state when the application starts: it gets the Firebase Analytics instance,
 * builds the Prefs library on the default shared preferences, and loads three fonts from assets
 * into static fields.
 */
package com.fenvevo.alquranarabicbanglaaudio.Utility

import android.content.Context
import android.graphics.Typeface
import androidx.multidex.MultiDexApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.pixplicity.easyprefs.library.Prefs

class PrefsApplication : MultiDexApplication() {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreate() {
        super.onCreate()
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Must be built before any Prefs read, such as the audio server lookup in RecitingManager.
        Prefs.Builder()
            .setContext(this)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()
        arTypeface = Typeface.createFromAsset(applicationContext.assets, "font/diwanbnt.ttf")
        ayatTypeface = Typeface.createFromAsset(applicationContext.assets, "font/noorehuda.ttf")
        enTypeface = Typeface.createFromAsset(applicationContext.assets, "font/roboto_light.ttf")
    }

    companion object {
        /**
         * Set only in onCreate, so reading any of these before Application.onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var arTypeface: Typeface
        lateinit var ayatTypeface: Typeface
        lateinit var enTypeface: Typeface
    }
}
