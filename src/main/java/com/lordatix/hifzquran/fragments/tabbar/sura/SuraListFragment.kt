/*
 * Shows the suras in a RecyclerView with a search bar. onCreateView loads the full list from
 * DataRepository and passes it to the adapter with the Arabic and English typefaces. It also wires
 * three controls. A TextWatcher filters on every change. The search icon swaps the title bar for
 * the search field, and the cancel icon clears the text and restores the title. Filtering reloads
 * the list from the repository each time. It matches title case-insensitively, titleAr and titleBn
 * as typed, and the number. Row taps return through onClick and go on to the host MainActivity.
 */
package com.lordatix.hifzquran.fragments.tabbar.sura

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.alquranarabicbanglaaudio.R
import com.fenvevo.alquranarabicbanglaaudio.Utility.DataRepository
import com.fenvevo.alquranarabicbanglaaudio.Utility.PrefsApplication
import com.fenvevo.alquranarabicbanglaaudio.Utility.Utility
import com.fenvevo.alquranarabicbanglaaudio.activities.MainActivity
import com.fenvevo.alquranarabicbanglaaudio.model.SuraModel
import com.fenvevo.nuraniquran.fragments.tabbar.sura.SuraListAdapter

class SuraListFragment : Fragment(), SuraListAdapter.SuraListInterface {
    /**
     * Unfiltered list from onCreateView; handed back to the adapter whenever the search key is
     * empty.
     */
    private var suraList = ArrayList<SuraModel>()
    /**
     * Holds the result of the last filter.
     */
    var filteredSuraList = ArrayList<SuraModel>()

    var searchET: EditText? = null
    var searchIV: ImageView? = null
    var searchCancelIV: ImageView? = null
    var titleLL: LinearLayout? = null
    var searchLL: LinearLayout? = null

    lateinit var recyclerView: RecyclerView
    internal var mAdapter: SuraListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sura_list, container, false)

        recyclerView = view.findViewById(R.id.recyclerView)
        searchLL = view.findViewById(R.id.searchLL)
        titleLL = view.findViewById(R.id.titleLL)
        searchET = view.findViewById(R.id.searchET)
        searchIV = view.findViewById(R.id.searchIV)
        searchCancelIV = view.findViewById(R.id.searchCancelIV)

        // The cast requires the repository to return an ArrayList; any other list type throws
        // ClassCastException.
        suraList = DataRepository.getSuraList(context) as ArrayList<SuraModel>

        initAdapter()
        setupActions()

        return view
    }

    override fun onResume() {
        super.onResume()
        val s = searchET?.text
        // If the field still holds text on resume, the search bar is shown again, without opening
        // the keyboard.
        if (s?.isNotEmpty() == true) {
            setSearch(true)
        }
    }

    private fun initAdapter() {
        mAdapter = SuraListAdapter()
        // Passing this as the listener routes row taps to onClick below.
        mAdapter?.initData(suraList, this, PrefsApplication.arTypeface, PrefsApplication.enTypeface)
        val mLayoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setAdapter(mAdapter)
    }

    private fun setupActions() {
        searchET?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                println("searchET $text")
                // Runs on every edit, including the setText(null) in setSearch(false), which gives
                // an empty key and restores the full list.
                filterSura(text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        searchIV?.setOnClickListener {
            // Opens the search bar and also raises the keyboard on the field.
            setSearch(true, true)
        }

        searchCancelIV?.setOnClickListener {
            setSearch(false)
        }
    }

    private fun setSearch(visible: Boolean, showKeyboard: Boolean = false, showSearchIcon: Boolean = true) {
        if (visible) {
            searchLL?.visibility = View.VISIBLE
            titleLL?.visibility = View.GONE
            if (showKeyboard) {
                Utility.showKeyboard(context, searchET)
            }
        } else {
            // Clearing the text triggers the watcher, so the adapter goes back to the full list
            // before the bar is hidden.
            searchET?.setText(null)
            searchLL?.visibility = View.GONE
            titleLL?.visibility = View.VISIBLE
            searchIV?.visibility = if (showSearchIcon) View.VISIBLE else View.GONE
            Utility.hideKeyboard(context, searchET)
        }
    }

    private fun filterSura(key: String) {
        val list = ArrayList<SuraModel>()
        // Starts from a fresh repository copy, not the previous result, so deleting characters
        // widens the matches again.
        filteredSuraList = DataRepository.getSuraList(context) as ArrayList<SuraModel>
        if (key.isNotEmpty()) {
            for (item in filteredSuraList) {
                // Example: key "2" keeps suras numbered 2, 12 and 20 through 29, plus any title
                // containing "2"; a null index counts as 0, so key "0" matches it.
                if (item.title?.toLowerCase()?.contains(key.toLowerCase()) == true
                        || item.titleAr?.contains(key) == true
                        || item.titleBn?.contains(key) == true
                        || (item.index?.toInt() ?: 0).toString().contains(key)) {
                    list.add(item)
                }
            }
            filteredSuraList = list
            mAdapter?.resetData(filteredSuraList)
        } else {
            // An empty key shows the original list; filteredSuraList keeps the fresh repository
            // copy.
            mAdapter?.resetData(suraList)
        }
    }

    override fun onClick(model: SuraModel) {
        // The keyboard is hidden before navigating; if the host is not MainActivity, the safe cast
        // gives null and the tap is ignored.
        Utility.hideKeyboard(context, searchET)
        val mainActivity = activity as? MainActivity
        mainActivity?.onClick(model)
    }

    companion object {
        fun newInstance(): SuraListFragment {
            return SuraListFragment()
        }
    }
}
