/*
 * Tests recitation on the reading screen. Tapping play downloads each ayat's mp3 from a loopback
 * AudioServer into the app's external folder, then plays it with Robolectric's ShadowMediaPlayer.
 * setUp points the "audio_base_url" pref at the server, and open() records every row change the
 * adapter sends into changes. Those changes form the timeline that every assertion reads.
 * Downloads run on another thread, so waitFor polls, while finishAyat moves the main looper clock
 * on by the one-second duration local() gives each file.
 */
package com.fenvevo.alquranarabicbanglaaudio

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audioserver.AudioServer
import com.fenvevo.alquranarabicbanglaaudio.TestApp.idle
import com.fenvevo.alquranarabicbanglaaudio.TestApp.row
import com.fenvevo.alquranarabicbanglaaudio.TestApp.rows
import com.fenvevo.alquranarabicbanglaaudio.activities.MainActivity
import com.fenvevo.alquranarabicbanglaaudio.model.AyatModel
import com.fenvevo.alquranarabicbanglaaudio.model.AyatStatus
import com.fenvevo.alquranarabicbanglaaudio.model.AyatStatus.*
import com.lordatix.hifzquran.fragments.reading.ReadingFragment
import com.pixplicity.easyprefs.library.Prefs
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RecitingTest {
    @get:Rule
    val serverFolder = TemporaryFolder()
    private lateinit var server: AudioServer
    private lateinit var activity: MainActivity
    private lateinit var reading: ReadingFragment
    /** Each row change the screen makes, as (ayat number, status). */
    private val changes = mutableListOf<Pair<Int, AyatStatus?>>()

    @Before
    fun setUp() {
        activity = TestApp.start().get()
        shadowOf(activity.application)
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The server binds port 0, so it gets a free port, and baseUrl reads that port back after
        // binding.
        server = AudioServer(serverFolder.root).start()
        Prefs.putString("audio_base_url", server.baseUrl)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * For example, sura 2, ayat 15 gives "002/002015.mp3", which is both the server path and the
     * local path under the app's folder.
     */
    private fun name(sura: Int, ayat: Int) = "%03d/%03d%03d.mp3".format(sura, sura, ayat)

    private fun serve(sura: Int, ayat: Int) =
        File(serverFolder.root, name(sura, ayat)).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(20000) { it.toByte() }) }

    /** The ayat's file in the app's folder; the host's audio device plays it for one second. */
    private fun local(sura: Int, ayat: Int): File {
        // local only names the file and does not create it. Registering a 1000 ms duration with no
        // preparation delay is what lets the shadow player accept this source, whatever bytes the
        // file holds.
        val file = File(activity.getExternalFilesDir(null), "SampleLab_QuranAudio/" + name(sura, ayat))
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(activity, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(1000, 0)
        )
        return file
    }

    private fun open(position: Int) {
        reading = TestApp.openSura(activity, position)
        // Registered after the sura opens, so only changes made while reading are recorded. The
        // cast means every row change the screen makes must carry its AyatModel as payload, since
        // a change without one arrives as null and fails.
        rows(reading).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                (payload as AyatModel).let { changes.add(it.index to it.status) }
            }
        })
    }

    private fun click(id: Int, position: Int? = null) {
        // With no position, the view searched is the reading screen itself, which holds the header
        // controls. Otherwise it is the row at that position, scrolled into view.
        val view = if (position == null) reading.requireView() else row(rows(reading), position)
        view.findViewById<View>(id).performClick()
        idle()
    }

    /** Waits too for the permission check, which the permission library runs on another thread. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Allows about 500 rounds, each of an idle and a 10 ms sleep, before failing with the
        // timeline so far.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what; changes: $changes")
    }

    /**
     * Checks the timeline, not the row's current status, so it stays true after the ayat has
     * finished.
     */
    private fun started(ayat: Int) = changes.contains(ayat to PlayingStarted)

    /**
     * Advancing the clock by 1000 ms reaches the duration registered in local, so the shadow
     * player completes and fires its completion listener.
     */
    private fun finishAyat() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

    private fun played() = changes.filter { it.second == PlayingStarted }.map { it.first }

    private fun text(id: Int) = reading.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Collects the text of every snackbar now attached under the decor view, including ones still
     * showing from earlier steps.
     */
    private fun snackbars(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.id == com.google.android.material.R.id.snackbar_text) texts.add((view as TextView).text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    @Test
    fun playingOneAyatDownloadsThenRecitesIt() {
        val served = serve(2, 15)
        val file = local(2, 15)
        open(1)
        // In sura 2, row 0 is the basmala with index 0, so row position 15 is ayat 15.
        click(R.id.playIV, 15)
        waitFor("playing") { started(15) }
        assertEquals("Reciting Ayat No - 15", text(R.id.playingInfoTV))
        assertArrayEquals(served.readBytes(), file.readBytes())
        val list = rows(reading)
        list.scrollToPosition(0)
        idle()
        // The list was scrolled to the top first. Tapping the playing-info bar must bring ayat
        // 15's row back into view.
        click(R.id.playingInfoLL)
        assertTrue((list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= 15)
        finishAyat()

        // distinct keeps the order in which values first appear, so repeated progress updates
        // collapse and this checks the order of the phases.
        assertEquals(
            listOf(DwonloadStarted, DownloadInProgress, DownloadCompleted, PlayingStarted, PlayingCompleted),
            changes.map { it.second }.distinct()
        )
        assertTrue(changes.all { it.first == 15 })
        assertEquals(View.VISIBLE, row(rows(reading), 15).findViewById<View>(R.id.playIV).visibility)
    }

    @Test
    fun headerPlayRecitesTheWholeSuraDownloadingOnlyMissingAyat() {
        // Ayat 1 is already on disk, so it must be played without a request. Its text content
        // still plays, because the media info is registered for its path.
        local(1, 1).apply { parentFile!!.mkdirs(); writeText("kept") }
        for (ayat in 2..7) { serve(1, ayat); local(1, ayat) }
        open(0)
        click(R.id.playIV)
        for (ayat in 1..7) {
            waitFor("ayat $ayat") { started(ayat) }
            finishAyat()
        }
        assertEquals((1..7).toList(), played())
        // Only ayat 2 to 7 are fetched, in reading order.
        assertEquals((2..7).map { "/" + name(1, it) }, server.requests)
        assertEquals("kept", local(1, 1).readText())
    }

    @Test
    fun stopWhilePlayingEndsAfterTheCurrentAyat() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        for (ayat in 1..7) { serve(1, ayat); local(1, ayat) }
        open(0)
        click(R.id.playIV)
        waitFor("ayat 1") { started(1) }
        finishAyat()
        waitFor("ayat 2") { started(2) }
        // Stopping during ayat 2 only announces the stop; the ayat goes on to its end.
        click(R.id.pauseIV)
        assertTrue(snackbars().contains("We will stop after this Ayat"))
        finishAyat()
        // Gives a download of ayat 3, if one had begun on another thread, time to reach the server
        // before the requests are checked.
        Thread.sleep(200)
        idle()

        assertEquals(listOf(1, 2), played())
        assertEquals(PlayingCompleted, changes.last().second)
        assertEquals(listOf("/" + name(1, 1), "/" + name(1, 2)), server.requests)
        assertEquals(View.VISIBLE, reading.requireView().findViewById<View>(R.id.playIV).visibility)

        // Leaving the screen lets the playing ayat end, then frees the player.
        click(R.id.playIV)
        // played keeps repeats, so a third entry means ayat 1 has started again.
        waitFor("ayat 1 again") { played().size == 3 }
        click(R.id.backIV)
        // Leaving the screen does not stop the player: it is still started until the ayat ends,
        // and only then reaches END.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        finishAyat()
        assertEquals(listOf(1, 2, 1), played())
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    fun recitationErrorsAreShown() {
        serve(2, 15)
        local(2, 15)
        open(1)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network info, NetConManager.isNetAvailable returns false. No request
        // reaches the server, so the check comes before any download.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(R.id.playIV, 15)
        waitFor("\"No Internet, Please Check Your Connection\"") { snackbars().contains("No Internet, Please Check Your Connection") }
        assertTrue(server.requests.isEmpty())
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // Ayat 16 is not served, so the server answers 404 and the download fails. Neither the mp3
        // nor its .part file may remain afterwards.
        click(R.id.playIV, 16)
        waitFor("the failure") { changes.contains(16 to DownloadFailed) }
        assertTrue(snackbars().contains("Download Failed, Please Check Your Connection"))
        assertEquals(View.VISIBLE, row(rows(reading), 16).findViewById<View>(R.id.playIV).visibility)
        assertFalse(local(2, 16).exists())
        assertFalse(File(local(2, 16).path + ".part").exists())

        // This names ayat 17's local file, and no media info is registered for it. Because the
        // file exists it is not downloaded, and the player rejects it.
        File(local(2, 15).parentFile, "002017.mp3").writeText("not audio")
        click(R.id.playIV, 17)
        waitFor("\"Sorry, Please try again\"") { snackbars().contains("Sorry, Please try again") }

        click(R.id.playIV, 15)
        waitFor("playing") { started(15) }
        // While ayat 15 plays, a second play is refused with a snackbar.
        click(R.id.playIV, 18)
        assertTrue(snackbars().contains("Already Playing, Please Wait"))

        // Calls the manager directly, bypassing the screen, with an empty list.
        reading.recitingManager.startPlaying(emptyList())
        idle()
        assertTrue(snackbars().contains("Playlist empty"))
    }
}
