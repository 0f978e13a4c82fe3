package com.fenvevo.alquranarabicbanglaaudio.Utility

import android.content.Context
import android.net.ConnectivityManager

object NetConManager {

    /**
     * True when the active network is connected. A null context counts as no network.
     */
    fun isNetAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
