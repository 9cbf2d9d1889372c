/*
 * Hosts the segment tool panel: paint and eraser toggles, undo and redo buttons, a brush size seek
 * bar and a header, each forwarding to SegmentOperateListener. Selection flags on the views carry
 * the state, and onViewCreated restores them from a saved bundle before wiring listeners. The view
 * state is snapshot in onDestroyView so that a later save with no view can still write it.
 * setListener must be called before any click, since the listener field is lateinit.
 */
package segment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dralavo.davinci.R
import kotlin.jvm.JvmStatic

class SegmentToolFragment : androidx.fragment.app.Fragment(), SegmentView {

    /**
     * Panel state captured when the view is destroyed, kept for saving while no view exists.
     */
    private var destroyedViewState: Bundle? = null

    companion object {

        @JvmStatic
        fun newInstance() = SegmentToolFragment()

    }

    /**
     * Set only through setListener; a click or seek stop before that throws.
     */
    private lateinit var iSegmentOperateListener: SegmentOperateListener

    /**
     * 1 when the paint brush is not selected (eraser active), else 0
     */
    fun getEraserState(): Int {
        // Needs the view to exist; requireView throws otherwise.
        return if (!requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.isSelected) {
            1
        } else {
            0
        }
    }

    fun setListener(listener: SegmentOperateListener) {
        this.iSegmentOperateListener = listener
    }

    override fun setUndoRedoState(canUndo: Boolean, canRedo: Boolean) {
        // Writes selection only when it differs, so repeated calls with the same flags leave the
        // views alone; selected means the action is available.
        if (requireView().findViewById<LinearLayout>(R.id.undoBtn)!!.isSelected != canUndo) {
            requireView().findViewById<LinearLayout>(R.id.undoBtn)!!.isSelected = canUndo
        }
        if (requireView().findViewById<LinearLayout>(R.id.redoBtn)!!.isSelected != canRedo) {
            requireView().findViewById<LinearLayout>(R.id.redoBtn)!!.isSelected = canRedo
        }
    }

    /**
     * Attaches handlers to the current view; each view creation needs a new call since the views
     * are recreated.
     */
    fun initListeners() {
        requireView().findViewById<LinearLayout>(R.id.undoBtn)!!.setOnClickListener {
            iSegmentOperateListener.onUndo()
        }
        requireView().findViewById<LinearLayout>(R.id.redoBtn)!!.setOnClickListener {
            iSegmentOperateListener.onRedo()
        }
        requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.setOnClickListener { view ->
            requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.isSelected = true
            requireView().findViewById<LinearLayout>(R.id.segmentEraser)!!.isSelected = false
            iSegmentOperateListener.onPaintSelected()
        }
        requireView().findViewById<LinearLayout>(R.id.segmentEraser)!!.setOnClickListener { view ->
            requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.isSelected = false
            requireView().findViewById<LinearLayout>(R.id.segmentEraser)!!.isSelected = true
            iSegmentOperateListener.onEraserSelected()
        }
        requireView().findViewById<SeekBar>(R.id.segmentSeekBar)!!.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Mirrors every progress change into the label, but the listener hears the size
                // only when tracking stops.
                requireView().findViewById<TextView>(R.id.progressTv)!!.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                iSegmentOperateListener.onSizeChanged(seekBar?.progress as Int)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.segmentHeader)!!.setOnClickListener {
            iSegmentOperateListener.onHeaderClick()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.de_fragment_segment_tool, container, false)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no view, fall back to the bundle taken in onDestroyView, if any.
        if (view == null) {
            destroyedViewState?.let { outState.putAll(it) }
            return
        }
        // Keys here must match those read in onViewCreated.
        outState.putInt("save_key_seek_bar_num", requireView().findViewById<SeekBar>(R.id.segmentSeekBar)!!.progress)
        outState.putBoolean("save_key_segment_paint_selected",
            requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.isSelected
        )
        outState.putBoolean("save_key_can_undo", requireView().findViewById<LinearLayout>(R.id.undoBtn)!!.isSelected)
        outState.putBoolean("save_key_can_redo", requireView().findViewById<LinearLayout>(R.id.redoBtn)!!.isSelected)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // First creation starts with the paint brush selected; the eraser keeps its layout
        // default.
        if (savedInstanceState == null) {
            requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.isSelected = true
        } else {
            // Missing keys read as 0 and false, so a bundle without these keys gives size 0,
            // eraser selected and both history buttons off.
            val num = savedInstanceState.getInt("save_key_seek_bar_num")
            requireView().findViewById<SeekBar>(R.id.segmentSeekBar)!!.progress = num
            // The seek bar listener is attached only later by initListeners, so the label is set
            // here by hand.
            requireView().findViewById<TextView>(R.id.progressTv)!!.text = num.toString()
            if (savedInstanceState.getBoolean("save_key_segment_paint_selected")) {
                requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.isSelected = true
                requireView().findViewById<LinearLayout>(R.id.segmentEraser)!!.isSelected = false
            } else {
                requireView().findViewById<LinearLayout>(R.id.segmentPaint)!!.isSelected = false
                requireView().findViewById<LinearLayout>(R.id.segmentEraser)!!.isSelected = true
            }
            requireView().findViewById<LinearLayout>(R.id.undoBtn)!!.isSelected =
                savedInstanceState.getBoolean("save_key_can_undo")
            requireView().findViewById<LinearLayout>(R.id.redoBtn)!!.isSelected =
                savedInstanceState.getBoolean("save_key_can_redo")
        }
        initListeners()
    }

    override fun onDestroyView() {
        // Runs before super so the views still exist when their state is read.
        destroyedViewState = Bundle().also { onSaveInstanceState(it) }
        super.onDestroyView()
    }

    /**
     * Callbacks from the panel to its host; onSizeChanged gets the seek bar progress when a drag
     * ends.
     */
    interface SegmentOperateListener {
        fun onPaintSelected()

        fun onEraserSelected()

        fun onSizeChanged(value: Int)

        fun onUndo()

        fun onRedo()

        fun onHeaderClick()
    }

}
