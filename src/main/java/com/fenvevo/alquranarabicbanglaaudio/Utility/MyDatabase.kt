/*
 * Opens the bundled quran.db asset through SQLiteAssetHelper and returns a cursor over one sura's
 * rows of the quran table; the caller closes the cursor, then the helper.
 */
package com.fenvevo.alquranarabicbanglaaudio.Utility

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

class MyDatabase(context: Context?) : SQLiteAssetHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    fun getSura(surah: Int): Cursor {
        val db = this.readableDatabase

        // Set the table
        val qb = SQLiteQueryBuilder()

        val sqlSelect = arrayOf("id", "sura_id", "ayat_id", "ayat")
        val sqlTables = "quran"

        qb.tables = sqlTables
        // The sura number is an Int, so the selection holds only digits; no sort order is given.
        return qb.query(db, sqlSelect, "sura_id = $surah", null, null, null, null)
    }

    companion object {
        const val DATABASE_NAME = "quran.db"
        const val DATABASE_VERSION = 2
    }

}
