package com.fenvevo.alquranarabicbanglaaudio.model

/**
 * One entry of assets/surah.json. index is the zero-padded sura number, "001" to "114".
 */
class SuraModel : java.io.Serializable {
    var index: String? = null
    var title: String? = null
    var titleAr: String? = null
    var titleBn: String? = null
    var type: String? = null
    var count: String? = null
}
