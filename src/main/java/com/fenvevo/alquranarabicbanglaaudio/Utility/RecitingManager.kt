/*
 * Downloads one MP3 per ayat when it is needed and plays the ayat in order on a single
 * MediaPlayer, reporting each stage through RecitingInterface. startPlaying stores the playlist
 * and its first ayat, requestPermission asks for storage access, and once access is granted
 * downloadFile either plays the stored file or fetches it with PRDownloader and plays it when the
 * download completes. The completion listener moves playingAyat to the next entry and calls
 * downloadFile again. The chain ends at the last ayat, on a queued stop, on a failure, or after
 * release. The shared Utility.isPlaying flag keeps a second track from starting while one is
 * playing.
 */
package com.fenvevo.alquranarabicbanglaaudio.Utility

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.fenvevo.alquranarabicbanglaaudio.model.AyatModel
import com.fenvevo.alquranarabicbanglaaudio.model.SuraModel
import com.pixplicity.easyprefs.library.Prefs
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import java.io.File
import java.io.IOException

/**
 * [startPlaying] is called first with the list of ayat to play.
 */
class RecitingManager {
    /**
     * One player for the manager's whole life; playAudio resets it before each track.
     */
    private var mPlayer: MediaPlayer
    var mInterface: RecitingInterface? = null
    var ayatList = ArrayList<AyatModel>()
    /**
     * Read only in the completion listener, so setting it lets the current ayat finish and then
     * ends the chain; startPlaying clears it.
     */
    var stopQueued = false

    var context: Context? = null
    var playingAyat: AyatModel? = null
    var playingSura: SuraModel? = null
    /**
     * Not assigned in this class; playAudio plays only while its index equals playingSura's, so a
     * download that finishes after the two differ is not played.
     */
    var currentSura: SuraModel? = null
    /**
     * Set by [release]. From then on nothing is played, and the player is freed once the ayat
     * that is playing ends.
     */
    private var released = false


    /**
     * Take the reference from calling [android.app.Activity]
     * having Interface [RecitingInterface]
     *
     * @param context
     * Context of the anywhere activity will be enough, Activity might require to ask permission
     * @param recitingInterface
     * receives the download and playback callbacks
     */
    constructor(context: Context?, recitingInterface: RecitingInterface?) {
        this.context = context
        mInterface = recitingInterface
    }


    fun startPlaying(list: List<AyatModel>?) {
        // Null or empty input reports playlistEmpty; a running track reports alreadyPlaying and
        // keeps the current playlist.
        if (list == null || list.isEmpty()) {
            mInterface?.playlistEmpty()
        } else {
            if (Utility.isPlaying) {
                mInterface?.alreadyPlaying(playingAyat)
            } else {
                // The list must be an ArrayList at runtime, otherwise this cast throws
                // ClassCastException.
                ayatList =  list as ArrayList<AyatModel>
                playingAyat = ayatList.first()
                playingSura = playingAyat?.suraModel
                stopQueued = false

                requestPermission()
            }
        }
    }


    private fun downloadFile(ayat: AyatModel?) {
        if (ayat == null) return
        val sura: Int =
            ayat.suraModel?.index?.let { Integer.parseInt(it) } ?: 1
        val ayatIndex = ayat.index

        // Pads both numbers to three digits: sura 2, ayat 15 give "002" and "015", so the file is
        // "002015.mp3" in "SampleLab_QuranAudio/002/"; the leading entry at index 0 becomes "000".
        val ctSura = if (sura < 10) {
            "00$sura"
        } else if (sura < 100) {
            "0$sura"
        } else {
            "" + sura
        }
        val ctAyat = if (ayatIndex < 10) {
            "00$ayatIndex"
        } else if (ayatIndex < 100) {
            "0$ayatIndex"
        } else {
            "" + ayatIndex
        }

        val filename = "$ctSura$ctAyat.mp3"
        val path = "SampleLab_QuranAudio/$ctSura/"
        var directory: String? = Environment.getExternalStorageDirectory().absolutePath
        // From Android 10 on, files go to the app-specific external folder instead of the shared
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            directory = context?.getExternalFilesDir(null)?.absolutePath
        }

        val filePath = "$directory/$path"

        println("filename: $filename")
        println("path: $filePath")
        // Creates the sura folder so the downloader has a place to write.
        if (!File(filePath).exists()) {
            File(filePath).mkdirs()
        }

        // Target file
        val file = File(filePath + filename)
        // A file already on disk plays without network access.
        if (!file.exists()) { //if file not exist, download it
            println("file not exits")
            // Offline with no stored file, the chain stops after noInternet.
            if (!NetConManager.isNetAvailable(context)) {
                mInterface?.noInternet()
                return
            }

            // The server's address is a setting, so that another server can stand in for it.
            val url = Prefs.getString(
                "audio_base_url", "https://raw.githubusercontent.com/example-user/QuranAudio/master"
            ) + "/$ctSura/$filename"
            println("url: $url")

            // Enqueue a new download
            PRDownloader.download(
                url,
                filePath,
                filename
            ).build()
                .setOnPauseListener(object : OnPauseListener {
                    override fun onPause() {}
                })
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {}
                })
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // For example, 250000 of 1000000 bytes gives 0.25 × 100 = 25.0 percent.
                        val percent =
                            (progress.currentBytes.toFloat() / progress.totalBytes.toFloat()).toDouble() * 100
                        mInterface?.downloadProgress(ayat, percent.toFloat())
                    }
                })
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        mInterface?.downloadCompleted(ayat)
                        println("onDownloadComplete")
                        // Goes through the same checks in playAudio, so a download that ends after
                        // release or a change of sura is not played.
                        playAudio(Uri.fromFile(file))
                    }

                    override fun onError(error: com.downloader.Error) {
                        println("onError: $error")
                        // No retry is made, so the playlist stops at this ayat.
                        mInterface?.downloadFailed(ayat)
                    }
                })
            mInterface?.downloadStarted(ayat)
        } else {
            println("file already exits")
            playAudio(Uri.fromFile(file))
        }
    }

    private fun playAudio(uri: Uri) {
        // Plays only with a context, before release, and while the playing sura is still the
        // current one; otherwise the call does nothing.
        if (context != null && !released && playingSura?.index == currentSura?.index) {
            if (Utility.isPlaying) {
                mInterface?.alreadyPlaying(playingAyat)
            } else {
                // Returns the player to the idle state so setDataSource can be called for the next
                // track.
                mPlayer.reset()
                try {
                    // Set before the player calls so that each catch below can clear it again.
                    Utility.isPlaying = true
                    mPlayer.setDataSource(context!!, uri)
                    mPlayer.prepare()
                    mPlayer.start()
                    mPlayer.setOnCompletionListener { mp ->
                        println("Playing completed")
                        Utility.isPlaying = false
                        mInterface?.playingCompleted(playingAyat)

                        // indexOf finds the current ayat's position: with 8 entries, finishing
                        // position 6 moves to 7, and finishing 7 stops because 7 < 7 is false.
                        if (!stopQueued && ayatList.indexOf(playingAyat) < ayatList.size - 1) {
                            playingAyat = ayatList[ayatList.indexOf(playingAyat) + 1]
                            downloadFile(playingAyat)
                        }
                        // The next download may already have started, but playAudio skips it
                        // because released is true.
                        if (released) mp.release()
                    }
                    mInterface?.playingStarted(playingAyat)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    Utility.isPlaying = false
                    mInterface?.playingFailed(playingAyat)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    Utility.isPlaying = false
                    mInterface?.playingFailed(playingAyat)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Utility.isPlaying = false
                    mInterface?.playingFailed(playingAyat)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    Utility.isPlaying = false
                    mInterface?.playingFailed(playingAyat)
                }
            }
        }
    }

    /**
     * Nothing plays until storage access is granted; a refusal only reports permissionDenied.
     */
    private fun requestPermission() {
        AndPermission.with(context).runtime()
            .permission(Permission.Group.STORAGE)
            .onGranted(object : Action<List<String>> {
                override fun onAction(data: List<String>) {
                    downloadFile(playingAyat)
                }
            })
            .onDenied(object : Action<List<String>> {
                override fun onAction(data: List<String>) { // Storage permission are not allowed.
                    mInterface?.permissionDenied()
                }
            })
            .start()
    }


    /**
     * Frees the player when its owner goes away: at once, or after the ayat that is playing.
     */
    fun release() {
        released = true
        // When a track is playing, freeing the player waits for the completion listener.
        if (!mPlayer.isPlaying) mPlayer.release()
    }

    interface RecitingInterface {
        fun playlistEmpty()
        fun noInternet()
        fun downloadStarted(ayat: AyatModel?)
        fun downloadProgress(ayat: AyatModel?, progress: Float)
        fun downloadCompleted(ayat: AyatModel?)
        fun downloadFailed(ayat: AyatModel?)
        fun playingStarted(ayat: AyatModel?)
        fun playingCompleted(ayat: AyatModel?)
        fun playingStopped(ayat: AyatModel?)
        fun playingFailed(ayat: AyatModel?)
        fun alreadyPlaying(ayat: AyatModel?)
        fun permissionDenied()
    }

    init {
        // Runs before the constructor body, so mPlayer exists before any other call.
        mPlayer = MediaPlayer()
    }
}
