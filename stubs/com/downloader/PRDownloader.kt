// Stand-in for the PRDownloader library, which no registry here serves. A real HTTP download on a
// background thread into dirPath/fileName; progress, completion and errors reach the listeners on
// the main thread, and a failed download leaves no file behind.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Only download is offered here. The PRDownloader library also needs initialize before use and can
 * pause, resume and cancel by download id.
 */
object PRDownloader {
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, File(dirPath, fileName))
}

class Progress(val currentBytes: Long, val totalBytes: Long)

/**
 * Only a reason string is kept. The library's Error also tells server errors from connection
 * errors.
 */
class Error(private val reason: String) {
    override fun toString() = reason
}

fun interface OnPauseListener {
    fun onPause()
}

fun interface OnCancelListener {
    fun onCancel()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}

class DownloadRequest(private val url: String, private val file: File) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var onProgressListener: OnProgressListener? = null

    // Pausing and cancelling are never asked for, so these listeners are never called.
    fun setOnPauseListener(listener: OnPauseListener) = this

    fun setOnCancelListener(listener: OnCancelListener) = this

    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgressListener = listener }

    fun start(listener: OnDownloadListener): Int {
        Thread {
            val part = File(file.path + ".part")
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        throw IOException("HTTP ${connection.responseCode} for $url")
                    }
                    val total = connection.contentLengthLong
                    var current = 0L
                    connection.inputStream.use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                current += read
                                val progress = Progress(current, total)
                                mainHandler.post { onProgressListener?.onProgress(progress) }
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                if (!part.renameTo(file)) throw IOException("Cannot write $file")
                mainHandler.post { listener.onDownloadComplete() }
            } catch (e: Exception) {
                part.delete()
                mainHandler.post { listener.onError(Error(e.toString())) }
            }
        }.start()
        return file.hashCode()
    }
}
