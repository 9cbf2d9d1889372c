/*
 * Shows each EffectWrapper as an editable layer on a TMAdjustView and reports the user's layer
 * actions back to a host listener. Layers need the on-screen video area (editRect), which is known
 * only once setVideoSize has given a positive size and the view has been laid out. Effects added
 * earlier wait in pendingList, and calcEditRect replays them when both are known. layerWrapperMap
 * ties each wrapper to its layer. Every view callback is mapped back to its wrapper through this
 * map before it is forwarded.
 */
package app.template.effect

import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.log.Logger2
import app.ui.layer.BaseLayer2
import app.ui.layer.LayerChangedListener
import app.ui.layer.LayerFactory
import app.ui.layer.StickerLayer2
import app.ui.layer.TransformLayer
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.EffectWrapper
import com.dralavo.velrenix.ui.editpanel.adjust.widget.TMAdjustView
import kotlinx.android.synthetic.main.fragment_tm_edit_adjust.*
import java.util.LinkedList
import kotlin.math.min

/**
 * 特效编辑界面
 */
class TmEditAdjustFragment : Fragment(), LayerChangedListener {

    /**
     * Host callbacks. Each receives the wrapper found for the layer involved, so layers without a
     * wrapper produce no call.
     */
    interface EffectLayerListener {

        fun onEffectClone(wrapper: EffectWrapper)

        fun onEffectEdit(wrapper: EffectWrapper)

        fun onEffectChanged(wrapper: EffectWrapper)

        fun onEffectDeleted(wrapper: EffectWrapper)

        fun onEffectReplaced(wrapper: EffectWrapper)

        /**
         * Receives null when the view reports that no layer is selected.
         */
        fun onEffectSelected(wrapper: EffectWrapper?)
    }

    companion object {
        @JvmStatic
        fun newInstance(): TmEditAdjustFragment = TmEditAdjustFragment()
    }

    /**
     * Set in onCreate and passed to LayerFactory for every new layer.
     */
    private lateinit var appContext: Application

    /**
     * Background video size in pixels. It stays 0 until setVideoSize is called, and calcEditRect
     * does nothing while either value is 0 or less.
     */
    private var bgVideoWidth = 0
    private var bgVideoHeight = 0

    private var listener : EffectLayerListener? = null

    /**
     * addEffect queues effects while this is false. Only a successful calcEditRect sets it to
     * true.
     */
    private var editRectReady = false
    private val effectWrappers = ArrayList<EffectWrapper>()
    /**
     * Lookups by wrapper go through EffectWrapper's equals and hashCode, while findWrapper
     * compares the layer values.
     */
    private val layerWrapperMap = HashMap<EffectWrapper, BaseLayer2>()
    /**
     * Video area in the view's coordinates. It is handed to LayerFactory when a layer is built, so
     * it must be computed before any layer exists.
     */
    private val editRect = Rect(0,0,0,0)
    /**
     * Every access is wrapped in synchronized(pendingList).
     */
    private val pendingList = LinkedList<PendingEffect>()
    class PendingEffect(val effect: EffectWrapper, val index: Int)

    /**
     * index selects the layer type: 0 gives a base layer, 2 gives a sticker layer, and any other
     * value gives a transform layer. The new layer becomes the selected one.
     */
    fun addEffect(effectWrapper: EffectWrapper,index: Int) {
        if (!editRectReady) {
            synchronized(pendingList) {
                pendingList.offer(PendingEffect(effectWrapper,index))
            }
            return
        }

        effectWrappers.add(effectWrapper)
        val layer = when(index){
            0 -> LayerFactory.createBaseLayer(appContext, effectWrapper,editRect,bgVideoWidth,bgVideoHeight)
            2 -> LayerFactory.createStickerLayer(appContext, effectWrapper,editRect,bgVideoWidth,bgVideoHeight)
            else -> LayerFactory.createTransformLayer(appContext, effectWrapper,editRect,bgVideoWidth,bgVideoHeight)
        }
        layerWrapperMap[effectWrapper] = layer
        adjustView.addLayer(layer)
        adjustView.setSelectedLayer(layer)
    }

    /**
     * Linear scan of the map. It returns null for a layer that addEffect did not create.
     */
    private fun findWrapper(layer: BaseLayer2): EffectWrapper? {
        for (entry in layerWrapperMap.entries) {
            if (entry.value == layer) {
                return entry.key
            }
        }
        return null
    }

    /**
     * Returns null when there is no view, no selected layer, or no wrapper for that layer.
     */
    fun getSelectedWrapper() : EffectWrapper? {
        adjustView?.let { view ->
            view.getSelectedLayer()?.let { layer ->
                findWrapper(layer)?.let {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Also drops queued entries, so an effect removed before the edit rect is ready is not added
     * later.
     */
    fun removeEffect(effectWrapper: EffectWrapper) {
        synchronized(pendingList) {
            pendingList.removeAll { it.effect == effectWrapper }
        }
        effectWrappers.remove(effectWrapper)
        val layer = layerWrapperMap.remove(effectWrapper)
        layer?.let { adjustView.removeLayer(it) }
    }

    fun setListener(listener: EffectLayerListener?) {
        this.listener = listener;
    }

    fun selectEffect(wrapper: EffectWrapper?) {
        // A null wrapper, or one with no layer, passes null to setSelectedLayer.
        adjustView.setSelectedLayer(layerWrapperMap[wrapper])
    }

    override fun onLayerTapped(layer: BaseLayer2) {
        findWrapper(layer)?.let { listener?.onEffectEdit(it) }
    }

    /** The layer's copy button (TransformLayer's operation 4). */
    override fun onEdit(layer: BaseLayer2) {
        findWrapper(layer)?.let { listener?.onEffectClone(it) }
    }

    override fun onDelete(layer: BaseLayer2) {
        findWrapper(layer)?.let { listener?.onEffectDeleted(it) }
    }

    override fun onReplace(layer: BaseLayer2) {
        findWrapper(layer)?.let { listener?.onEffectReplaced(it) }
    }

    /**
     * Stored transform info is re-applied only to sticker and transform layers, and only when both
     * outer and inner info exist. onEffectChanged fires for any layer that has a wrapper.
     */
    override fun onLayerTransformed(layer: BaseLayer2) {
        findWrapper(layer)?.let { effectWrapper ->
            if (layer is StickerLayer2 && effectWrapper.outerTransformInfo!=null && effectWrapper.innerTransformInfo!=null){
                LayerFactory.applyTransformInfo(effectWrapper.outerTransformInfo!!,effectWrapper.innerTransformInfo!!,layer ,editRect,bgVideoWidth,bgVideoHeight)
            }else if (layer is TransformLayer && effectWrapper.outerTransformInfo!=null && effectWrapper.innerTransformInfo!=null){
                LayerFactory.applyTransformInfo(effectWrapper.outerTransformInfo!!,effectWrapper.innerTransformInfo!!,layer ,editRect,bgVideoWidth,bgVideoHeight)
            }
            listener?.onEffectChanged(effectWrapper)
        }
    }

    override fun onLayerSelected(layer: BaseLayer2?) {
        if(layer == null) {
            listener?.onEffectSelected(null)
        } else {
            findWrapper(layer)?.let { listener?.onEffectSelected(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // context!! throws if the fragment is not attached.
        appContext = context!!.applicationContext as Application
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tm_edit_adjust, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adjustView.run {
            // Routes tap, edit, delete, replace, transform and selection events to the overrides
            // above.
            setOnLayerChangedListener(this@TmEditAdjustFragment)
            addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                /**
                 * Called when the layout bounds of a view changes due to layout processing.
                 * @param view The view whose state has changed.
                 * @param left The new value of the view's left property.
                 * @param top The new value of the view's top property.
                 * @param right The new value of the view's right property.
                 * @param bottom The new value of the view's bottom property.
                 * @param oldLeft The previous value of the view's left property.
                 * @param oldTop The previous value of the view's top property.
                 * @param oldRight The previous value of the view's right property.
                 * @param oldBottom The previous value of the view's bottom property.
                 */
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Unregisters after the first layout, so a later resize of the view does not
                    // recompute editRect. Only another setVideoSize call does that.
                    view.removeOnLayoutChangeListener(this)
                    calcEditRect()
                }
            })
        }
    }

    private fun calcEditRect() {
        val view: TMAdjustView? = adjustView
        // Returns without marking the rect ready, so queued effects keep waiting. Whichever of
        // setVideoSize or the first layout comes second completes the setup.
        if (bgVideoWidth <= 0 || bgVideoHeight <= 0 || view == null || view.width <= 0 || view.height <= 0) {
            Logger2.warn(
                "TmEditAdjustFragment",
                "calcEditRect bgVideoWidth=$bgVideoWidth, bgVideoHeight=$bgVideoHeight"
            )
            return
        }
        // Fits the video inside the view while keeping its aspect ratio. For a 1000x1500 view and
        // a 500x1000 video, the ratios are 2.0 and 1.5, so the minimum 1.5 gives a 750x1500 rect.
        val ratio = min(view.width * 1f / bgVideoWidth, view.height * 1f / bgVideoHeight)
        val viewWidth = (bgVideoWidth * ratio).toInt()
        val viewHeight = (bgVideoHeight * ratio).toInt()
        editRect.set(0, 0, viewWidth, viewHeight)
        // Centres the rect. In the example, left = 500 - 375 = 125 and top = 750 - 750 = 0.
        val viewLeft = view.width / 2 - editRect.width()/2
        val viewTop = view.height / 2 - editRect.height()/2
        editRect.offsetTo(viewLeft, viewTop)

        view.setEditRect(editRect)

        editRectReady = true

        // Replays effects that were added before the rect was ready.
        handleWaitingList()
    }

    private fun handleWaitingList() {
        editRectReady = true
        synchronized(pendingList) {
            // editRectReady is already true, so addEffect builds each queued effect instead of
            // queueing it again. Effects are added in the order they were queued, and the last one
            // ends up selected.
            while (pendingList.isNotEmpty()) {
                pendingList.poll().run {
                    addEffect(this.effect,this.index)
                }
            }
        }
    }

    /**
     * Can be called before or after the view's first layout. If the view is not ready yet,
     * calcEditRect returns early and the layout listener finishes the job.
     */
    fun setVideoSize(width: Int, height: Int) {
        bgVideoWidth = width
        bgVideoHeight = height
        calcEditRect()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
