/*
 * Shows suras in a RecyclerView, one inflated row per model, and passes row taps to a callback.
 * initData must run before the adapter is attached, because the list, callback and typefaces are
 * lateinit. Binding or counting reads these fields and would throw if they were unset. resetData
 * swaps in a new list and redraws every row.
 */
package com.fenvevo.nuraniquran.fragments.tabbar.sura

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.alquranarabicbanglaaudio.R
import com.fenvevo.alquranarabicbanglaaudio.model.SuraModel

class SuraListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SuraListInterface {
        fun onClick(model: SuraModel)
    }

    lateinit var modelList: List<SuraModel>
    lateinit var mInterface: SuraListInterface
    lateinit var arTypeFace: Typeface
    lateinit var enTypeFace: Typeface

    fun initData(
        modelList: List<SuraModel>,
        mInterface: SuraListInterface,
        arTypeFace: Typeface,
        enTypeFace: Typeface
    ) {
        this.modelList = modelList
        this.mInterface = mInterface
        this.arTypeFace = arTypeFace
        this.enTypeFace = enTypeFace
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.sura_list_row, parent, false)
        return ContentViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ContentViewHolder.
        val holder = viewHolder as ContentViewHolder
        val model = modelList[position]
        // Parsing the index drops leading zeros, so "007" shows as "7". A null index shows "null",
        // and a non-numeric one throws NumberFormatException.
        holder.suraNoTV.text = model.index?.let { Integer.parseInt(it) }.toString()
        holder.suraNoTV.setTypeface(enTypeFace)
        holder.titleTV.text = "Sura " + model.title
        holder.titleTV.setTypeface(enTypeFace)
        holder.titleArTV.text = model.titleAr
        holder.titleArTV.setTypeface(arTypeFace)
        holder.typeTV.text = model.type
        holder.countTV.text = "Verses: " + model.count
        holder.typeTV.setTypeface(enTypeFace)
        holder.countTV.setTypeface(enTypeFace)

        // The listener captures this row's model, so a recycled holder gets a new listener on each
        // bind.
        holder.suraLL.setOnClickListener { mInterface.onClick(model) }

    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    /**
     * notifyDataSetChanged rebinds all visible rows at once, with no per-item animations.
     */
    fun resetData(modelList: List<SuraModel>) {
        this.modelList = modelList
        notifyDataSetChanged()
    }

    /**
     * Finds each row view once, when the holder is created, so binding only sets text and
     * typefaces.
     */
    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var suraLL: LinearLayout = view.findViewById(R.id.suraLL)
        var suraNoTV: TextView = view.findViewById(R.id.suraNoTV)
        var titleTV: TextView = view.findViewById(R.id.titleTV)
        var titleArTV: TextView = view.findViewById(R.id.titleArTV)
        var typeTV: TextView = view.findViewById(R.id.typeTV)
        var countTV: TextView = view.findViewById(R.id.countTV)
    }
}
