/*
 * Drives MainActivity under Robolectric through back navigation, the settings actions and cache
 * clearing, and checks which fragment is on screen, which intents were started and what is left on
 * disk. Each test starts the app through TestApp.start and uses TestApp's screen, tab and openSura
 * helpers. Every click, back press or tab change is followed by idle(), because fragment
 * transactions, dialogs and click results are queued on the main looper and are not visible until
 * it runs.
 */
package com.fenvevo.alquranarabicbanglaaudio

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenvevo.alquranarabicbanglaaudio.TestApp.idle
import com.fenvevo.alquranarabicbanglaaudio.TestApp.screen
import com.fenvevo.alquranarabicbanglaaudio.TestApp.tab
import com.fenvevo.alquranarabicbanglaaudio.Utility.Utility
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lordatix.hifzquran.fragments.tabbar.TabbarFragment
import com.lordatix.hifzquran.fragments.tabbar.settings.SettingsFragment
import com.lordatix.hifzquran.fragments.tabbar.sura.SuraListFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    /**
     * Setting selectedItemId fires the bottom bar's item-selected listener just as a tap would.
     * The idle that follows commits the tab's fragment transaction, so the caller's tab(activity)
     * sees the settings fragment.
     */
    private fun showSettings(activity: android.app.Activity) {
        activity.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_settings
        idle()
    }

    @Test
    fun backWalksFromReadingToTabsToSuraTabToExitConfirmation() {
        val activity = TestApp.start().get()
        TestApp.openSura(activity, 0).requireView().findViewById<View>(R.id.backIV).performClick()
        idle()
        assertTrue(screen(activity) is TabbarFragment)
        assertTrue(tab(activity) is SuraListFragment)

        TestApp.openSura(activity, 1)
        activity.onBackPressed()
        idle()
        assertTrue(screen(activity) is TabbarFragment)

        showSettings(activity)
        assertTrue(tab(activity) is SettingsFragment)
        // Back from any tab other than the sura tab returns to the sura tab instead of offering to
        // exit.
        activity.onBackPressed()
        idle()
        assertTrue(tab(activity) is SuraListFragment)

        activity.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button must read "Exit", and pressing it finishes the activity.
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsShowTheVersionAndStartShareMoreAppsAndContact() {
        val activity = TestApp.start().get()
        showSettings(activity)
        val view = tab(activity)!!.requireView()
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        assertEquals("v$versionName", view.findViewById<TextView>(R.id.versionTV).text.toString())

        val started = shadowOf(activity)
        // nextStartedActivity removes and returns the oldest intent the shadow has recorded. If a
        // tap starts nothing it returns null, and the following .action or .data call fails.
        fun tap(id: Int): Intent {
            view.findViewById<View>(id).performClick()
            return started.nextStartedActivity
        }
        val share = tap(R.id.shareLL)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Share arrives as a chooser whose EXTRA_INTENT holds the ACTION_SEND text intent. The
        // two-argument getParcelableExtra needs API 33 or later on the runner.
        val shared = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("text/plain", shared.type)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.isNotEmpty())

        // Contact is also wrapped in a chooser, around a mailto: ACTION_SENDTO intent.
        val contact = tap(R.id.contactLL).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, contact.action)
        assertEquals("mailto", contact.data!!.scheme)

        // checkActivities is still off here, so the market: intent is recorded without being
        // resolved.
        assertEquals("market", tap(R.id.moreAppsLL).data!!.scheme)
        // Where no store app answers market:, the web page opens instead.
        shadowOf(activity.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio"))
        // A browser is registered only for the web intent. With checkActivities(true), starting an
        // intent that no activity resolves throws ActivityNotFoundException, so market: can no
        // longer be started and only the web page can.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        )
        assertEquals(web.data, tap(R.id.moreAppsLL).data)
    }

    @Test
    fun clearingTheCacheRemovesItDepthFirst() {
        val activity = TestApp.start().get()
        val cache = activity.cacheDir
        // A file two folders deep makes the delete go through children before their parents, since
        // a folder that is not empty cannot be deleted.
        File(cache, "a/b").mkdirs()
        File(cache, "a/b/c.txt").writeText("cached")
        Utility.deleteCache(activity)
        assertFalse(cache.exists())
        // Deleting a path that does not exist reports false.
        assertFalse(Utility.deleteDir(File(activity.filesDir, "missing")))
    }
}
