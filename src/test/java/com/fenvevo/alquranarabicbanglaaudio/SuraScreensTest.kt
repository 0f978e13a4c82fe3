/*
 * Tests the sura list's search bar, the reading screen's rows and DataRepository's ayat numbering.
 * Each test starts through TestApp.start. Text typed into the search field filters the list after
 * an idle, and rows are read back through TestApp.row, which scrolls each one into view first.
 */
package com.fenvevo.alquranarabicbanglaaudio

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.fenvevo.alquranarabicbanglaaudio.TestApp.idle
import com.fenvevo.alquranarabicbanglaaudio.TestApp.row
import com.fenvevo.alquranarabicbanglaaudio.TestApp.rows
import com.fenvevo.alquranarabicbanglaaudio.Utility.DataRepository
import com.fenvevo.alquranarabicbanglaaudio.model.SuraModel
import com.lordatix.hifzquran.fragments.tabbar.TabbarFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SuraScreensTest {

    @Test
    fun searchFiltersByTitleOrNumberAndCancelCloses() {
        val activity = TestApp.start().get()
        val list = TestApp.tab(activity)!!
        val view = list.requireView()
        val searchET = view.findViewById<EditText>(R.id.searchET)
        val recyclerView = rows(list)
        val keyboard = shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

        view.findViewById<View>(R.id.searchIV).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.searchLL).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.titleLL).visibility)
        // The keyboard is toggled for the focused field; the host's input method shows no window.
        assertTrue(searchET.hasFocus())

        // The same sura must be found by its Latin title regardless of case, by its Arabic title
        // and by its Bangla text. The key is passed as the assertion message, so a failure names
        // it.
        for (key in listOf("AL-BAQ", "البقرة", "বকনা-বাছুর")) {
            searchET.setText(key)
            idle()
            assertEquals(key, 1, recyclerView.adapter!!.itemCount)
            assertEquals("Sura Al-Baqarah", row(recyclerView, 0).findViewById<TextView>(R.id.titleTV).text.toString())
        }
        // Only sura 114 has "114" in its number, so it becomes row 0.
        searchET.setText("114")
        idle()
        assertEquals("114", row(recyclerView, 0).findViewById<TextView>(R.id.suraNoTV).text.toString())
        searchET.setText("")
        // There is no idle before this assertion, so clearing the field must restore all 114 rows
        // at once.
        assertEquals(114, recyclerView.adapter!!.itemCount)

        searchET.setText("baq")
        // Cancel must clear the field, swap the search bar back for the title bar, restore the
        // full list and hide the keyboard.
        view.findViewById<View>(R.id.searchCancelIV).performClick()
        idle()
        assertEquals("", searchET.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.searchLL).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.titleLL).visibility)
        assertEquals(114, recyclerView.adapter!!.itemCount)
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun tappingASuraShowsItsTitleAndAyat() {
        // The controller is kept so the test can call recreate later.
        val controller = TestApp.start()
        val activity = controller.get()
        val reading = TestApp.openSura(activity, 1)
        val view = reading.requireView()

        assertEquals("Al-Baqarah", view.findViewById<TextView>(R.id.titleTV).text.toString())
        val recyclerView = rows(reading)
        // 287 rows are one basmala row plus 286 ayat rows.
        assertEquals(287, recyclerView.adapter!!.itemCount)
        // The basmala row, at index 0, hides its number, so row positions line up with ayat
        // numbers.
        assertEquals(View.GONE, row(recyclerView, 0).findViewById<View>(R.id.ayatNoTV).visibility)
        assertEquals("1", row(recyclerView, 1).findViewById<TextView>(R.id.ayatNoTV).text.toString())
        assertEquals("286", row(recyclerView, 286).findViewById<TextView>(R.id.ayatNoTV).text.toString())

        // Turning the device rebuilds the reading screen from its saved state before the
        // activity goes back to its tab bar.
        controller.recreate()
        idle()
        assertTrue(TestApp.screen(controller.get()) is TabbarFragment)
    }

    @Test
    fun basmalaNumberingAndTextualNumberSearch() {
        val activity = TestApp.start().get()
        // Builds a SuraModel with only its index set, since that is all this lookup is given.
        fun ayat(sura: String) = DataRepository.getAyatList(activity, SuraModel().apply { index = sura })!!

        val baqarah = ayat("002")
        assertEquals(287, baqarah.size)
        // Sura 2 gets a basmala entry at index 0 ahead of its ayat, and that entry starts with the
        // Arabic text given as escapes.
        assertEquals(0, baqarah[0].index)
        assertTrue(baqarah[0].arabic!!.startsWith("\u0628\u0650\u0633\u0652\u0645\u0650"))
        assertEquals((0..286).toList(), baqarah.map { it.index })
        // Suras 1 and 9 get no extra entry: their indices run from 1 to 7 and from 1 to 129.
        for ((sura, count) in listOf("001" to 7, "009" to 129)) {
            assertEquals(sura, (1..count).toList(), ayat(sura).map { it.index })
        }

        val list = TestApp.tab(activity)!!
        list.requireView().findViewById<EditText>(R.id.searchET).setText("1")
        idle()
        // Of the numbers 1 to 114, exactly 34 contain a "1": 1, 10 to 19, eight from 21 to 91, and
        // 100 to 114. They must appear in ascending order.
        val numbers = (0 until 34).map { row(rows(list), it).findViewById<TextView>(R.id.suraNoTV).text.toString() }
        assertEquals((1..114).map { "$it" }.filter { "1" in it }, numbers)
    }
}
