/*
 * Builds its view in code: a black frame, a centred title and a bottom "next" button. It shares
 * state with the activity through the activity-scoped EffectRecordModel: the title follows the
 * model's camera info, and the button writes FINISH into the model's state before handing the slot
 * index and label to the callback. The label and the callback come from the setters, and the label
 * is read whenever the title is refreshed.
 */
package app.countdown

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.record.EffectRecordModel
import com.yy.bi.videoeditor.record.RecordState

/**
 * The recording page of EffectRecordActivity. It shares the activity's EffectRecordModel, shows
 * the current camera slot and, when the user is done with the slot, tells the host through
 * [ResultCallback.onNextRecord]. Back is refused while a recording runs.
 */
class EffectRecordFragment : Fragment() {

    /**
     * Receives the model's current slot index and this fragment's label.
     */
    interface ResultCallback {
        fun onNextRecord(index: Int, effect: String?)
    }

    private var effectLabel: String = ""
    private var resultCallback: ResultCallback? = null
    private var model: EffectRecordModel? = null

    fun setEffectLabel(label: String) {
        effectLabel = label
    }

    fun setResultCallback(callback: ResultCallback?) {
        resultCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        root.setBackgroundColor(Color.BLACK)
        val title = TextView(inflater.context).apply {
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }
        root.addView(title, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val next = TextView(inflater.context).apply {
            id = R.id.effect_record_next
            setText(R.string.video_editor_effect_record_next)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            // 16 dp converted to pixels; on a density of 2.0 the padding is 32 px on each side.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener { onSlotDone() }
        }
        root.addView(next, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        // Scoped to the activity, so this is the same model instance the activity and its other
        // fragments see.
        val vm = ViewModelProvider(requireActivity()).get(EffectRecordModel::class.java)
        model = vm
        // Tied to the view's lifecycle so that updates stop once the view is destroyed. The slot
        // number is shown 1-based: index 0 reads "label 1".
        vm.cameraInfoLiveData.observe(viewLifecycleOwner) { info ->
            title.text = if (info == null) effectLabel else "$effectLabel ${vm.index + 1}"
        }
        // Sets the bare label directly when there is no camera info, so the title has text even if
        // the observer has not run yet.
        if (vm.cameraInfo == null) {
            title.text = effectLabel
        }
        return root
    }

    private fun onSlotDone() {
        // Clicks that arrive before the model is set are ignored.
        val vm = model ?: return
        if (vm.stateLiveData.value == RecordState.RECORDING) {
            return
        }
        // The state is set before the callback runs, so the host already sees FINISH when it moves
        // on.
        vm.stateLiveData.value = RecordState.FINISH
        resultCallback?.onNextRecord(vm.index, effectLabel)
    }

    /** True when the host may close: not while a recording runs. */
    fun onBackPressed(): Boolean {
        // With no model yet, null is not RECORDING, so the host may close.
        return model?.stateLiveData?.value != RecordState.RECORDING
    }
}
