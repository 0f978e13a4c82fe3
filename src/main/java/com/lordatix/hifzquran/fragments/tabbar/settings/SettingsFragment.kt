/*
 * Builds the settings screen: a version label and three rows for sharing the app, opening a store
 * listing and sending feedback by email. onCreateView stores the inflated view in contentView
 * before setupVersionInfo reads it. Each row then builds an implicit Intent and hands it to
 * startActivity. Share and contact go through a chooser. The store row tries the store app's URI
 * scheme first and falls back to a web page.
 */
package com.lordatix.hifzquran.fragments.tabbar.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenvevo.alquranarabicbanglaaudio.R

class SettingsFragment : Fragment() {
    /**
     * Set in onCreateView before setupVersionInfo runs; while null, lookups through it do nothing.
     */
    private var contentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        contentView = view
        setupVersionInfo()
        view.findViewById<LinearLayout>(R.id.shareLL).setOnClickListener { shareApp() }
        view.findViewById<LinearLayout>(R.id.moreAppsLL).setOnClickListener { showMoreApps() }
        view.findViewById<LinearLayout>(R.id.contactLL).setOnClickListener { handleContactUs() }
        return view
    }

    private fun setupVersionInfo() {
        // Cleared first, so if the package lookup throws the label stays empty instead of showing
        // the layout's text.
        contentView?.findViewById<TextView>(R.id.versionTV)?.setText("")
        try {
            // Reads versionName from this app's own package; flag 0 asks for no extra package
            // details.
            val pInfo = context?.let { it.packageManager?.getPackageInfo(it.packageName, 0) }
            val version = pInfo?.versionName
            contentView?.findViewById<TextView>(R.id.versionTV)?.setText("v$version")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun shareApp() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Al Quran, full featured wonderful application. More easy way of reciting.\n\n" + "Get it here: https://play.google.com/store/apps/details?id=com.example.quranreader")
        // The chooser makes the user pick a target app each time instead of reusing a default.
        startActivity(Intent.createChooser(shareIntent, "Share App with"))
    }

    private fun showMoreApps() {
        try {
            // The market scheme needs an installed store app; if none handles it,
            // ActivityNotFoundException leads to the web URL below, which opens in a browser.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")))
        }
    }

    private fun handleContactUs() {
        // ACTION_SENDTO with a mailto URI limits handlers to email apps; subject and body are
        // prefilled below.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@samplestudio.example", null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Al Quran: Feedback")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hey Team, \n\nThanks for wonderful Al Quran Application.\n\n")
        startActivity(Intent.createChooser(emailIntent, "Choose an Email sender:"))
    }

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
