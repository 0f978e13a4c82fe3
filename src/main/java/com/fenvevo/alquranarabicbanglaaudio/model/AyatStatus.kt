/*
 * Lists the download and playback stages a verse can pass through.
 */
package com.fenvevo.alquranarabicbanglaaudio.model

enum class AyatStatus {
    DwonloadStarted,
    DownloadInProgress,
    DownloadCompleted,
    DownloadFailed,
    PlayingStarted,
    PlayingCompleted
}
