package com.fenvevo.alquranarabicbanglaaudio

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.alquranarabicbanglaaudio.Utility.DataRepository
import com.fenvevo.alquranarabicbanglaaudio.Utility.Utility
import com.fenvevo.alquranarabicbanglaaudio.activities.MainActivity
import com.lordatix.hifzquran.fragments.reading.ReadingFragment
import com.lordatix.hifzquran.fragments.tabbar.TabbarFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as Robolectric does and walks its screens as a person would. */
object TestApp {

    fun start(): ActivityController<MainActivity> {
        // The app keeps these for the whole process; each test is a new process.
        DataRepository.setSuraList(ArrayList())
        Utility.isPlaying = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun screen(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun tab(activity: MainActivity): Fragment? =
        (screen(activity) as TabbarFragment).childFragmentManager.findFragmentById(R.id.container)

    fun rows(fragment: Fragment): RecyclerView = fragment.requireView().findViewById(R.id.recyclerView)

    fun row(recyclerView: RecyclerView, position: Int): View {
        recyclerView.scrollToPosition(position)
        idle()
        return recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the sura list's row at position and returns the reading screen it opens. */
    fun openSura(activity: MainActivity, position: Int): ReadingFragment {
        row(rows(tab(activity)!!), position).findViewById<View>(R.id.suraLL).performClick()
        idle()
        return screen(activity) as ReadingFragment
    }
}
