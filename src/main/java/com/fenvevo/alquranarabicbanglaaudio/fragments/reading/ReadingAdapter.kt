/*
 * Lists the ayat of a sura as rows of Arabic text with a play or stop icon. Each row's look
 * follows its AyatModel.status through download and playback. The host must call initData before
 * the list is shown. Icon taps go back to the host through RecitingInterface. The host then pushes
 * status changes with updateData, which rebinds a single row.
 */
package com.fenvevo.alquranarabicbanglaaudio.fragments.reading

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.fenvevo.alquranarabicbanglaaudio.R
import com.fenvevo.alquranarabicbanglaaudio.model.AyatModel
import com.fenvevo.alquranarabicbanglaaudio.model.AyatStatus

class ReadingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks fired from a row's play and stop icons, each carrying that row's model.
     */
    interface RecitingInterface {
        fun playAction(model: AyatModel)
        fun stopAction(model: AyatModel)
    }

    var context: Context? = null
    /**
     * Not set until initData runs. getItemCount throws UninitializedPropertyAccessException if
     * asked before that.
     */
    lateinit var modelList: ArrayList<AyatModel>
    lateinit var mInterface: RecitingInterface
    var arTypeface: Typeface? = null

    fun initData(
        context: Context?,
        modelList: List<AyatModel>,
        mInterface: RecitingInterface,
        arTypeface: Typeface
    ) {
        this.context = context
        // The caller must pass an ArrayList, or the cast throws ClassCastException. The adapter
        // keeps the caller's list object, so writes made in updateData show up in it.
        this.modelList = modelList as ArrayList<AyatModel>
        this.mInterface = mInterface
        this.arTypeface = arTypeface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.recite_list_row, parent, false)
        return ContentViewHolder(view)
    }

    /**
     * Left empty because RecyclerView always calls the overload that takes payloads. That overload
     * is overridden below, so all binding happens there.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {}
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        println("------------------------START---------------------------------")
        println("onBindViewHolder: position:$position, payloads:$payloads")

        val viewHolder: ContentViewHolder = holder as ContentViewHolder
        val model: AyatModel = modelList[position]

        println("text recieved: ${model.arabic}")

        viewHolder.ayatNoTV.text = model.index.toString()
        // A model with index 0 shows no number badge.
        viewHolder.ayatNoTV.visibility = if (model.index == 0) View.GONE else View.VISIBLE
        viewHolder.arabicTV.text = model.arabic
        viewHolder.arabicTV.typeface = arTypeface

        // Listeners are set again on every bind so they capture this row's current model rather
        // than the model of a recycled view.
        viewHolder.playIV.setOnClickListener {
            println("viewHolder.playIV.setOnClickListener")
            mInterface.playAction(model)
        }
        viewHolder.stopIV.setOnClickListener {
            println("viewHolder.stopIV.setOnClickListener")
            mInterface.stopAction(model)
        }

        viewHolder.updateUI(model)
        println("------------------------END---------------------------------")
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    /**
     * Replaces the whole list and redraws every row. The same ArrayList cast rule applies.
     */
    fun resetData(modelList: List<AyatModel>) {
        this.modelList = modelList as ArrayList<AyatModel>
        this.notifyDataSetChanged()
    }

    /**
     * A null model is ignored. position must be within the list, or the write throws. For example,
     * updateData(3, m) with m at DownloadInProgress and downloadProgress 40f stores m and rebinds
     * only row 3, which then shows the circular bar at 40f.
     */
    fun updateData(position: Int, model: AyatModel?) {
        println("position: $position, model: ${model?.arabic}, status: ${model?.status}, progress: ${model?.downloadProgress}")
        model?.let {
            modelList[position] = it
            notifyItemChanged(position, it)
        }
    }

    /**
     * Looks up the row's views once and caches them for reuse across binds.
     */
    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var contentLL: RelativeLayout = view.findViewById(R.id.contentLL)
        var ayatNoTV: TextView = view.findViewById(R.id.ayatNoTV)
        var arabicTV: TextView = view.findViewById(R.id.arabicTV)
        var playIV: ImageView = view.findViewById(R.id.playIV)
        var stopIV: ImageView = view.findViewById(R.id.stopIV)
        var progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        var circularProgressBarLL: LinearLayout = view.findViewById(R.id.circularProgressBarLL)
        var circularProgressBar: CircularProgressBar = view.findViewById(R.id.circularProgressBar)

        /**
         * Download completed only hides the progress views, as playback follows. Started shows
         * the indeterminate bar, and in progress shows the circular value. Any other status picks
         * either the highlighted stop state for PlayingStarted or the plain play state, so a
         * failed download can be tried again.
         */
        fun updateUI(model: AyatModel) {
            if (model.status == AyatStatus.DownloadCompleted) {
                setProgressBar(false)
            } else if (model.status == AyatStatus.DwonloadStarted || model.status == AyatStatus.DownloadInProgress) {
                rowUI(true)
                // A started download shows the indeterminate bar. Later progress switches to the
                // circular value.
                if (model.status == AyatStatus.DwonloadStarted) setProgressBar()
                else setProgressValue(model.downloadProgress)
            } else {
                setProgressBar(false)
                if (model.status == AyatStatus.PlayingStarted) {
                    rowUI(true)
                    setupPlay(true)
                } else {
                    rowUI(false)
                    setupPlay(false)
                }
            }
        }

        private fun setProgressValue(progress: Float) {
            progressBar.visibility = View.GONE
            circularProgressBarLL.visibility = View.VISIBLE
            // The float is passed through unchanged. No scaling is applied here.
            circularProgressBar.progress = progress
        }

        /**
         * show=true hides both icons, so the row offers no play or stop tap while the bar spins.
         * false touches only the two progress views and leaves the icons for setupPlay.
         */
        private fun setProgressBar(show: Boolean = true) {
            if (show) {
                progressBar.visibility = View.VISIBLE
                circularProgressBarLL.visibility = View.GONE
                playIV.visibility = View.GONE
                stopIV.visibility = View.GONE
            } else {
                progressBar.visibility = View.GONE
                circularProgressBarLL.visibility = View.GONE
            }
        }

        /**
         * Shows exactly one of the two icons, stop while playing and play otherwise.
         */
        private fun setupPlay(playing: Boolean = true) {
            if (playing) {
                stopIV.visibility = View.VISIBLE
                playIV.visibility = View.GONE
            } else {
                stopIV.visibility = View.GONE
                playIV.visibility = View.VISIBLE
            }
        }

        /**
         * Grey marks a row that is downloading or playing. White is the idle row.
         */
        private fun rowUI(select: Boolean = true) {
            if (select) {
                contentLL.setBackgroundColor(Color.parseColor("#EDEDED"))
            } else {
                contentLL.setBackgroundColor(Color.WHITE)
            }
        }
    }
}
