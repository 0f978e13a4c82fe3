/*
 * Loads and caches the list of suras from a bundled JSON asset, and builds the ayat list for one
 * sura from a SQLite database. On the first call, getSuraList(context) stores the context, and
 * fetchSura reads "surah.json" through loadJSONFromAsset and maps it with Gson into the shared
 * suraList; later calls get the cached list. getAyatList reads one sura's rows through MyDatabase
 * and puts a fixed leading entry at index 0 for every sura except 1 and 9. Both loaders use the
 * stored context rather than an argument, so it must be set before either runs.
 */
package com.fenvevo.alquranarabicbanglaaudio.Utility

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvevo.alquranarabicbanglaaudio.model.AyatModel
import com.fenvevo.alquranarabicbanglaaudio.model.SuraModel
import java.io.IOException
import java.lang.reflect.Type
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONException

object DataRepository {

    fun getSuraList(): ArrayList<SuraModel> {
        return suraList
    }

    fun setSuraList(suraList: ArrayList<SuraModel>) {
        this.suraList = suraList
    }

    /**
     * One mutable list shared by all callers; fetchSura refills it in place, so a reference taken
     * earlier sees the loaded data.
     */
    private var suraList: ArrayList<SuraModel> = ArrayList()
    private var context: Context? = null

    fun getContext(): Context? {
        return context
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    fun getSuraList(context: Context?): List<SuraModel> {
        // Only a non-empty list counts as cached, so a failed or empty load is tried again on the
        // next call.
        if (suraList.size > 0)
            return suraList

        setContext(context)
        fetchSura()
        return suraList
    }

    fun getAyatList(context: Context?, suraModel: SuraModel?): List<AyatModel>? {
        if (context != null && suraModel != null) {
            return fetchAyat(suraModel)

        }
        return null
    }

    private fun loadJSONFromAsset(fileName: String): String? {
        // Null comes back both when no context is stored and when opening or reading the asset
        // throws IOException.
        val context = getContext() ?: return null
        try {
            val inputStream = context.assets.open(fileName)
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            return String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
    }

    private fun fetchSura() {
        try {
            val obj = JSONArray(loadJSONFromAsset("surah.json"))
            val gson = Gson()
            val listType: Type = object : TypeToken<List<SuraModel>>() {}.type
            val list = gson.fromJson<List<SuraModel>>(obj.toString(), listType)
            // Cleared only after Gson succeeds, so a JSONException leaves the previous contents as
            // they were.
            suraList.clear()
            suraList.addAll(list)
            Log.d("DataRepository", "processJSON: " + gson.toJson(list))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun fetchAyat(suraModel: SuraModel): List<AyatModel> {

        val ayatList: MutableList<AyatModel> = ArrayList<AyatModel>()
        val myDatabase = MyDatabase(context)

        // A null index falls back to sura 1; a non-numeric index throws NumberFormatException.
        val suraId = if (suraModel.index != null) Integer.parseInt(suraModel.index!!) else 1
        val cursor = myDatabase.getSura(suraId)
        if (cursor != null) {
            println("ayat-count:-- " + cursor.getCount())

            ayatList.clear()
            // Sura 1 and 9 get no separate basmala entry
            if (suraId != 1 && suraId != 9) {
                val basmala = AyatModel().apply {
                    arabic = "\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u0651\u064e\u0647\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u0670\u0646\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650"
                    index = 0
                    this.suraModel = suraModel
                }
                ayatList.add(basmala)
            }

            while (cursor.moveToNext()) {
                val ayat = cursor.getString(cursor.getColumnIndex("ayat"))
                println("ayat:-- $ayat")

                val ayatModel = AyatModel().apply {
                    arabic = ayat
                    // Numbers the database rows from 1 either way: for sura 2 the leading entry
                    // takes index 0, so the first row gets size 1; for sura 1 the list starts
                    // empty, so the first row gets 0 + 1 = 1.
                    index = if (suraId != 1 && suraId != 9) ayatList.size else ayatList.size + 1
                }
                ayatModel.suraModel = suraModel
                ayatList.add(ayatModel)
            }
            cursor.close()
        }
        // Closed after the cursor, which was read to the end first.
        myDatabase.close()

        return ayatList
    }

}
