/*
 * Starts MainActivity straight from Robolectric and checks its first screen. The activity's
 * container must hold the tab bar, and the tab bar's child container must hold the sura list, with
 * one row per sura and the first row's fields filled from the sura data.
 */
package com.fenvevo.alquranarabicbanglaaudio

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.alquranarabicbanglaaudio.activities.MainActivity
import com.lordatix.hifzquran.fragments.tabbar.TabbarFragment
import com.lordatix.hifzquran.fragments.tabbar.sura.SuraListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsTheSuraTabWithAllSuras() {
        // Unlike TestApp.start, this does not reset DataRepository's sura list or
        // Utility.isPlaying before starting.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val tabbar = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(tabbar is TabbarFragment)
        val suraList = (tabbar as TabbarFragment).childFragmentManager.findFragmentById(R.id.container)
        assertTrue(suraList is SuraListFragment)

        val recyclerView = suraList!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(114, recyclerView.adapter!!.itemCount)
        // The first row is laid out once the looper is idle, so its holder exists without
        // scrolling.
        val row = recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1", row.findViewById<TextView>(R.id.suraNoTV).text.toString())
        assertEquals("Sura Al-Fatihah", row.findViewById<TextView>(R.id.titleTV).text.toString())
        assertEquals("الفاتحة", row.findViewById<TextView>(R.id.titleArTV).text.toString())
        // The revelation type is shown exactly as stored, in lower case.
        assertEquals("meccan", row.findViewById<TextView>(R.id.typeTV).text.toString())
        assertEquals("Verses: 7", row.findViewById<TextView>(R.id.countTV).text.toString())
    }
}
