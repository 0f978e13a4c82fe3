/*
 * Pairs a verse with its download progress and a status that starts as Started.
 */
package com.fenvevo.alquranarabicbanglaaudio.model

class DownloadModel {

    enum class DowlonadStatus {
        Started,
        InProgress,
        Completed,
        Failed
    }

    var ayatModel: AyatModel? = null
    var progress = 0.0f
    var status: DowlonadStatus = DowlonadStatus.Started

}
