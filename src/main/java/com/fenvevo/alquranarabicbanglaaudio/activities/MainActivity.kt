/*
 * Hosts a single fragment container that switches between one reused TabbarFragment and a fresh
 * ReadingFragment for a chosen sura. Back presses step down in order: from reading back to the
 * tabs, then to the home tab, then to an exit confirmation. openFragment pops the previous
 * back-stack entry before replacing, so the stack holds only the current screen.
 */
package com.fenvevo.alquranarabicbanglaaudio.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lordatix.hifzquran.fragments.reading.ReadingFragment
import com.lordatix.hifzquran.fragments.tabbar.TabbarFragment
import com.fenvevo.alquranarabicbanglaaudio.R
import com.fenvevo.alquranarabicbanglaaudio.Utility.Utility
import com.fenvevo.alquranarabicbanglaaudio.model.SuraModel

class MainActivity : AppCompatActivity(), ReadingFragment.ReadingFragmentInterface {

    /**
     * Created once and reused, so every return to the tabs shows this same instance.
     */
    private var tabbarFragment = TabbarFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        openFragment(tabbarFragment)

        Utility.checkForUpdate(this)
    }

    /**
     * Back presses never reach the default handler. The stack is changed only through
     * openFragment.
     */
    override fun onBackPressed() {
        backAction()
    }

    private fun backAction() {
        if (!isOnHome()) openFragment(tabbarFragment)
        else if (!tabbarFragment.isOnHome) tabbarFragment.showHome()
        else Utility.confirmDismiss(this) { finish() }
    }

    //ReadingFragment.ReadingFragmentInterface
    override fun reciteDismissAction() {
        openFragment(tabbarFragment)
    }

    /**
     * Each tap builds a new ReadingFragment and passes this activity as its callback interface.
     */
    fun onClick(model: SuraModel) {
        openFragment(ReadingFragment.newInstance(this, model))
    }

    fun isOnHome(): Boolean {
        // Checks only the type of the fragment currently in the container.
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
        return fragment is TabbarFragment
    }

    private fun openFragment(fragment: Fragment) {
        // check this one is already showing
        if (supportFragmentManager.backStackEntryCount > 0) {
            // Compares by instance, so reopening the fragment already at the front does nothing.
            if (supportFragmentManager.fragments.first() == fragment) return
            else supportFragmentManager.popBackStack()
        }
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            // This entry is what the next openFragment pops.
            addToBackStack(null)
            commit()
        }
    }
}
