/*
 * Holds one verse's Arabic text, sura, index, status and download progress.
 */
package com.fenvevo.alquranarabicbanglaaudio.model

class AyatModel {

    var suraModel: SuraModel? = null
    var index = 0
    var arabic: String? = null
    var status: AyatStatus? = null
    var downloadProgress = 0.0f

}
