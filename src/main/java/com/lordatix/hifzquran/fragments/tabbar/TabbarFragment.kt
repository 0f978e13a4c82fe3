/*
 * Hosts a bottom navigation bar that swaps two child fragments, a sura list and a settings screen,
 * into one container through the child fragment manager. Both children are created with this
 * fragment and reused on every switch. Each selection goes through the listener into openFragment,
 * which pops the existing back-stack entry before replacing. onResume re-selects the sura item, so
 * returning here shows the list.
 */
package com.lordatix.hifzquran.fragments.tabbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lordatix.hifzquran.fragments.tabbar.settings.SettingsFragment
import com.lordatix.hifzquran.fragments.tabbar.sura.SuraListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenvevo.alquranarabicbanglaaudio.R

class TabbarFragment : Fragment() {
    /**
     * Created eagerly and reused, so switching tabs brings back the same instance instead of
     * building a new one.
     */
    var suraListFragment = SuraListFragment.newInstance()
    var settingsFragment = SettingsFragment.newInstance()

    var bottomNavigationView: BottomNavigationView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tabbar, container, false)
        bottomNavigationView = view.findViewById(R.id.navigationView)
        bottomNavigationView?.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // The list is shown at creation, before any navigation item has been selected.
        openFragment(suraListFragment)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Setting the id fires the selection listener, which opens the list; openFragment returns
        // early if it is already on top.
        bottomNavigationView?.setSelectedItemId(R.id.navigation_sura)
    }

    /**
     * Returning true for the two known ids lets the bar mark them selected; any other id returns
     * false and leaves the selection unchanged.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
        when (item.itemId) {
            R.id.navigation_sura -> {
                openFragment(suraListFragment)
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_settings -> {
                openFragment(settingsFragment)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    private fun openFragment(fragment: Fragment) {
        val fm = childFragmentManager
        if (fm.backStackEntryCount > 0) {
            // handle replacing fragments
            val current = fm.fragments[0]
            if (current == fragment) return else fm.popBackStack()
        }
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    val isOnHome: Boolean
        get() {
            // Only valid once a child has been added: first() throws on an empty list.
            return childFragmentManager.fragments.first() == suraListFragment
        }

    fun showHome() {
        // view!! requires the view to exist, between onCreateView and onDestroyView.
        val bottomNavigationView: BottomNavigationView = view!!.findViewById(R.id.navigationView)
        bottomNavigationView.selectedItemId = R.id.navigation_sura
    }

    companion object {
        fun newInstance(): TabbarFragment {
            return TabbarFragment()
        }
    }
}
