/*
 * Shows one sura's ayat list and runs its recitation. onCreateView takes the sura from the field
 * or the arguments and builds a ReadingAdapter. It then fills that adapter with the repository's
 * list and wires the buttons to a RecitingManager. The manager reports each ayat's download and
 * playback through RecitingManager.RecitingInterface. Most of these callbacks set the ayat's
 * status, find its row with indexOf in ayatList, ask the adapter to redraw that row, and switch
 * the bar between play and pause. Rows request playing or stopping through
 * ReadingAdapter.RecitingInterface. The screen stays on from onCreateView until onDestroy.
 */
package com.lordatix.hifzquran.fragments.reading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import com.fenvevo.alquranarabicbanglaaudio.R
import com.fenvevo.alquranarabicbanglaaudio.Utility.DataRepository
import com.fenvevo.alquranarabicbanglaaudio.Utility.PrefsApplication
import com.fenvevo.alquranarabicbanglaaudio.Utility.RecitingManager
import com.fenvevo.alquranarabicbanglaaudio.Utility.Utility
import com.fenvevo.alquranarabicbanglaaudio.fragments.reading.ReadingAdapter
import com.fenvevo.alquranarabicbanglaaudio.model.AyatModel
import com.fenvevo.alquranarabicbanglaaudio.model.AyatStatus
import com.fenvevo.alquranarabicbanglaaudio.model.SuraModel

import io.github.tonnyl.light.Light

class ReadingFragment : Fragment(), ReadingAdapter.RecitingInterface, RecitingManager.RecitingInterface {

    lateinit var recyclerView: RecyclerView
    private var mAdapter: ReadingAdapter? = null

    lateinit var titleTV: TextView
    lateinit var playIV: ImageView
    lateinit var pauseIV: ImageView
    lateinit var playingInfoLL: LinearLayout
    lateinit var playingInfoTV: TextView
    lateinit var playingAyatTV: TextView
    /**
     * This is the ayat last reported by downloadStarted or playingStarted, and updatePlayinfo can
     * set it back to null. The info bar and the pause button do nothing while it is null.
     */
    var playingAyat: AyatModel? = null

    var suraModel: SuraModel? = null

    var mInterface: ReadingFragmentInterface? = null

    private var ayatList = ArrayList<AyatModel>()
    lateinit var recitingManager: RecitingManager
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_reading, container, false)

        // The flag stays set for the fragment's whole life, and onDestroy clears it.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        recitingManager = RecitingManager(context,this)
        // A new manager starts with a stop already queued when the shared Utility.isPlaying flag
        // is true.
        recitingManager.stopQueued = Utility.isPlaying

        // set up recyclerView
        recyclerView = view.findViewById(R.id.recyclerView)

        titleTV = view.findViewById(R.id.titleTV)
        playIV = view.findViewById(R.id.playIV)
        pauseIV = view.findViewById(R.id.pauseIV)
        playingInfoLL = view.findViewById(R.id.playingInfoLL)
        playingInfoTV = view.findViewById(R.id.playingInfoTV)
        playingAyatTV = view.findViewById(R.id.playingAyatTV)

        // A fragment that the system recreates keeps only its arguments, and its activity.
        suraModel = suraModel ?: arguments?.getSerializable(SURA_MODEL) as SuraModel?
        mInterface = mInterface ?: activity as? ReadingFragmentInterface
        titleTV.text = suraModel?.title

        // The adapter is first built over an empty list, and the real ayat data reaches it only
        // through resetData below.
        ayatList.clear()
        initAdapter()

        recitingManager.currentSura = suraModel
        // The cast throws ClassCastException if the repository returns any other List type.
        // ayatList now points to a new list, not the one given to initData.
        ayatList = DataRepository.getAyatList(context, suraModel) as ArrayList<AyatModel>
        // The callbacks find rows with indexOf in ayatList, so a row index is right only while the
        // adapter shows this list in the same order.
        mAdapter?.resetData(ayatList)

        setupActions(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is not cut off here. It is only queued to stop, which the snackbar in
        // stopAction describes as stopping after the current ayat; the player is freed then,
        // or at once when nothing plays.
        recitingManager.stopQueued = true
        recitingManager.release()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * This runs on each onCreateView, so every new view gets a fresh adapter, layout manager,
     * divider and animator.
     */
    private fun initAdapter(){
        mAdapter = ReadingAdapter()
        mAdapter?.initData(context, ayatList, this, PrefsApplication.ayatTypeface)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mAdapter
    }
    private fun setupActions(view: View) {

        // setup Actions
        view.findViewById<ImageView>(R.id.backIV).setOnClickListener {
            mInterface?.reciteDismissAction()
        }

        // Tapping the bar scrolls back to the ayat being handled. The ayat's index field is used
        // directly as the row position.
        view.findViewById<LinearLayout>(R.id.playingInfoLL).setOnClickListener {
            playingAyat?.let {
                recyclerView.layoutManager?.scrollToPosition(it.index)
            }
        }

        // Play hands the whole sura list to the manager as the playlist.
        view.findViewById<ImageView>(R.id.playIV).setOnClickListener {
            recitingManager.startPlaying(ayatList)
        }

        // Pause only goes through stopAction, so it queues a stop and does not cut playback off.
        view.findViewById<ImageView>(R.id.pauseIV).setOnClickListener {
            playingAyat?.let {
                stopAction(it)
            }
        }
    }

    /**
     * The info bar and pause button are shown together and play is hidden. Passing false reverses
     * all three.
     */
    private fun setPlayingInfo(visible: Boolean = true) {
        if (visible) {
            playingInfoLL.visibility = View.VISIBLE
            playIV.visibility = View.GONE
            pauseIV.visibility = View.VISIBLE
        } else {
            playingInfoLL.visibility = View.GONE
            playIV.visibility = View.VISIBLE
            pauseIV.visibility = View.GONE
        }
    }

    /**
     * Example: if Utility.isPlaying is false, an ayat with index 3 reads "Downloading Ayat No - 3"
     * and sets the number to 3. Index 0 reads "Downloading Started" and clears the number. A null
     * model leaves both texts as they were but still sets playingAyat to null.
     */
    private fun updatePlayinfo(model: AyatModel?){
        model?.let { recyclerView.layoutManager?.scrollToPosition(it.index) }

        playingAyat = model
        val prefix = if (Utility.isPlaying) "Reciting" else "Downloading"

        model?.let {
            playingInfoTV.isSelected = true
            if (it.index == 0) {
                playingInfoTV.text = "$prefix Started"
                playingAyatTV.text = null
            } else {
                playingInfoTV.text = "$prefix Ayat No - ${it.index}"
                playingAyatTV.text = it.index.toString()
            }
        }


    }

    //region ReadingRecitingInterface
    override fun playAction(model: AyatModel) {
        // A tapped row starts a playlist that holds only that ayat.
        println("playAction: ${model.index}")
        recitingManager.startPlaying(arrayListOf(model))
    }

    override fun stopAction(model: AyatModel) {
        // The snackbar appears only while something plays, but stopQueued is set in every case.
        println("stopAction: ${model.index}")
        if(Utility.isPlaying){
            showSnackBar("We will stop after this Ayat", true)
        }

        recitingManager.stopQueued = true
    }
    //endregion

    //region RecitingInterface
    override fun downloadStarted(ayat: AyatModel?) {
        println("downloadStarted: ${ayat?.index}")
        // indexOf returns -1 for a null ayat or one not in ayatList, and that -1 is still passed
        // to updateData.
        val ayatIndex = ayatList.indexOf(ayat)
        // Setting the status on the model before updateData means the adapter redraws the row with
        // the new state.
        ayat?.status = AyatStatus.DwonloadStarted
        mAdapter?.updateData(ayatIndex, ayat)
        setPlayingInfo(true)
        updatePlayinfo(ayat)
    }

    override fun downloadProgress(ayat: AyatModel?, progress: Float) {
        println("downloadProgress: ${ayat?.index}")
        val ayatIndex = ayatList.indexOf(ayat)
        // The progress value is stored on the model itself, and the adapter reads it when it
        // redraws the row.
        ayat?.status = AyatStatus.DownloadInProgress
        ayat?.downloadProgress = progress
        mAdapter?.updateData(ayatIndex, ayat)
    }

    /**
     * Finishing a download hides the bar again. It comes back when playingStarted reports the
     * ayat.
     */
    override fun downloadCompleted(ayat: AyatModel?) {
        println("downloadCompleted: ${ayat?.index}")
        val ayatIndex = ayatList.indexOf(ayat)
        ayat?.status = AyatStatus.DownloadCompleted
        mAdapter?.updateData(ayatIndex, ayat)

        setPlayingInfo(false)
    }

    override fun downloadFailed(ayat: AyatModel?) {
        println("downloadFailed: ${ayat?.index}")
        val ayatIndex = ayatList.indexOf(ayat)
        ayat?.status = AyatStatus.DownloadFailed
        mAdapter?.updateData(ayatIndex, ayat)
        showSnackBar("Download Failed, Please Check Your Connection", false)

        setPlayingInfo(false)
    }

    /**
     * Only the bar and a message change here; no ayat row is updated.
     */
    override fun permissionDenied() {
        setPlayingInfo(false)
        showSnackBar("Permission Denied, Please allow storage permission", false)
    }

    /**
     * This is the one callback besides downloadStarted that shows the bar and updates playingAyat.
     */
    override fun playingStarted(ayat: AyatModel?) {
        println("playingStarted: ${ayat?.index}")
        ayat?.status = AyatStatus.PlayingStarted
        mAdapter?.updateData(ayatList.indexOf(ayat), ayat)

        setPlayingInfo(true)
        updatePlayinfo(ayat)
    }

    override fun playlistEmpty() {
        println("playlistEmpty")
        setPlayingInfo(false)
        showSnackBar("Playlist empty", false)
    }

    /**
     * Nothing changes here except the message, so the running playback keeps its state.
     */
    override fun alreadyPlaying(ayat: AyatModel?) {
        println("alreadyPlaying: ${ayat?.index}")
        showSnackBar("Already Playing, Please Wait", false)
    }

    /**
     * A stopped ayat gets PlayingCompleted, the same status as a finished one, so its row looks
     * the same either way.
     */
    override fun playingStopped(ayat: AyatModel?) {
        println("playingStopped: ${ayat?.index}")
        ayat?.status = AyatStatus.PlayingCompleted
        mAdapter?.updateData(ayatList.indexOf(ayat), ayat)
        setPlayingInfo(false)
    }

    /**
     * The failed ayat keeps whatever status it had last, since only the bar and a message change.
     */
    override fun playingFailed(ayat: AyatModel?) {
        println("playingFailed: ${ayat?.index}")
        setPlayingInfo(false)
        showSnackBar("Sorry, Please try again", false)
    }

    override fun playingCompleted(ayat: AyatModel?) {
        println("playingCompleted: ${ayat?.index}")
        // After every ayat that completes, the bar is hidden. If a longer playlist continues,
        // playingStarted shows it again.
        ayat?.status = AyatStatus.PlayingCompleted
        mAdapter?.updateData(ayatList.indexOf(ayat), ayat)
        setPlayingInfo(false)
    }

    /**
     * Like permissionDenied, this changes only the bar and the message.
     */
    override fun noInternet() {
        setPlayingInfo(false)
        showSnackBar("No Internet, Please Check Your Connection", false)
    }

    //endregion

    fun showSnackBar(message: String, success: Boolean){
        // The snackbar is anchored to recyclerView, so showSnackBar works only after onCreateView
        // has set that field. Success uses Light's success style, and everything else uses its
        // info style.
        if (success){
            Light.success(recyclerView, message, Snackbar.LENGTH_SHORT).show()
        }else{
            Light.info(recyclerView, message, Snackbar.LENGTH_SHORT).show()
        }
    }
    //region Recite interface
    interface ReadingFragmentInterface {
        /**
         * The back icon calls this, and the host decides how to close the fragment.
         */
        fun reciteDismissAction()
    }
    //endregion

    companion object {
        /**
         * This key holds the Serializable sura in the arguments Bundle.
         */
        private const val SURA_MODEL = "suraModel"

        //Static Functions
        fun newInstance(
            mInterface: ReadingFragmentInterface?, suraModel: SuraModel?
        ): ReadingFragment {
            // Both values are set as fields; the sura goes in the arguments Bundle too, so that
            // a recreated fragment still has it.
            val reciteFragment = ReadingFragment()
            // The interface is kept only in this field. A recreated fragment gets it back in
            // onCreateView, and only when the activity implements ReadingFragmentInterface.
            reciteFragment.mInterface = mInterface
            reciteFragment.suraModel = suraModel
            reciteFragment.arguments = Bundle().apply { putSerializable(SURA_MODEL, suraModel) }
            return reciteFragment
        }
    }

}
