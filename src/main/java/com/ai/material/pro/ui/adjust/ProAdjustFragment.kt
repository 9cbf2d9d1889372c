/*
 * Shows one on-screen layer per added effect inside a ProAdjustView, within an edit rectangle that
 * fits the background video's aspect ratio into the view. Effects added before both the video size
 * and the view layout are known are queued, then replayed once calcEditRect succeeds. Events from
 * the view are mapped back to their EffectWrapper through effectMap and passed to the parent
 * fragment, which must implement Callback. Both setVideoSize and the first layout pass call
 * calcEditRect, so whichever of them arrives last completes the setup.
 */
package com.ai.material.pro.ui.adjust

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.jalvevan.JalveVan
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.adjust.widget.BaseLayer
import com.ai.material.pro.ui.adjust.widget.DoubleLayer
import com.ai.material.pro.ui.adjust.widget.Layers
import com.ai.material.pro.ui.adjust.widget.OnLayerChangedListener
import com.ai.material.pro.ui.adjust.widget.ProAdjustView
import com.ai.material.pro.ui.adjust.widget.StickerLayer
import com.ai.material.proeditor.R
import kotlin.jvm.JvmStatic
import kotlin.math.min
import app.log.Logger
import java.util.LinkedList

class ProAdjustFragment : ProBaseFragment(), OnLayerChangedListener {

    /**
     * Set from the parent fragment in onAttach and cleared in onDetach, so layer events that
     * arrive while detached are dropped.
     */
    private var callback: Callback? = null
    private val effectList = ArrayList<EffectWrapper>()
    /**
     * Maps each effect to its layer; the reverse lookup from layer to effect is a linear scan in
     * getEffectWrapper.
     */
    private val effectMap = HashMap<EffectWrapper, BaseLayer>()
    /**
     * The same Rect instance is filled in place and handed to the view and to every layer factory
     * and transform conversion.
     */
    private val editRect = Rect()

    // An effect added before the edit rect is known, kept until it can be laid out
    class WaitingInfo(val effectWrapper: EffectWrapper, val type: Int)

    /**
     * FIFO queue of effects that arrive before readyToAddEffect is true; it is accessed only
     * inside synchronized(waitingList).
     */
    private val waitingList = LinkedList<WaitingInfo>()
    private var bgVideoWidth = 0
    private var bgVideoHeight = 0
    /**
     * Becomes true only after calcEditRect succeeds and is never reset.
     */
    private var readyToAddEffect = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adjustView = view.findViewById<ProAdjustView>(R.id.adjustView)
        adjustView.setOnLayerChangedListener(this)
        adjustView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself, so only the first layout pass triggers a
                // calculation from here.
                v.removeOnLayoutChangeListener(this)
                calcEditRect()
            }
        })
    }

    private fun calcEditRect() {
        // Both guards return without setting readyToAddEffect, so effects keep queueing until a
        // later call finds valid sizes.
        if (bgVideoWidth <= 0 || bgVideoHeight <= 0) {
            Logger.info(TAG, "calcEditRect bgVideoWidth=$bgVideoWidth, bgVideoHeight=$bgVideoHeight")
            return
        }
        val adjustView = view?.findViewById<ProAdjustView>(R.id.adjustView)
        if (adjustView == null || adjustView.width <= 0 || adjustView.height <= 0) {
            Logger.info(TAG, "calcEditRect bgVideoWidth=$bgVideoWidth, bgVideoHeight=$bgVideoHeight")
            return
        }
        // Uses the smaller scale so the video fits inside the view. Example: a 1080x1920 view with
        // 1920x1080 video gives scales 0.5625 and 1.78; 0.5625 wins, so the rect is 1080x607.
        val adjust = min(
            adjustView.width * 1.0f / bgVideoWidth,
            adjustView.height * 1.0f / bgVideoHeight
        )
        // The indexed-set syntax calls Rect.set(0, 0, width, height).
        editRect[0, 0, (bgVideoWidth * adjust).toInt()] = (bgVideoHeight * adjust).toInt()
        // Centres the rect; for the example this gives left 540-540=0 and top 960-303=657, using
        // integer halves.
        editRect.offsetTo(
            adjustView.width / 2 - editRect.width() / 2,
            adjustView.height / 2 - editRect.height() / 2
        )
        adjustView.setEditRect(editRect)
        readyToAddEffect = true
        handleWaitingList()
    }

    /**
     * Compares each layer with == and returns the first matching key, or null when the layer is
     * not in effectMap.
     */
    private fun getEffectWrapper(layer: BaseLayer): EffectWrapper? {
        var entry: MutableMap.MutableEntry<EffectWrapper, BaseLayer>? = null
        val iterator = effectMap.iterator()
        while (iterator.hasNext()) {
            var e = iterator.next()
            if (e.value == layer) {
                entry = e
                break
            }
        }
        return entry?.key
    }

    /**
     * Sets the flag before draining, so each addEffect call below adds its layer directly instead
     * of re-queueing it. Queued effects keep their original order.
     */
    private fun handleWaitingList() {
        readyToAddEffect = true
        synchronized(waitingList) {
            while (!waitingList.isEmpty()) {
                val info = waitingList.poll()
                addEffect(info.effectWrapper, info.type)
            }
        }
    }

    /**
     * Any type other than TYPE_DOUBLE or TYPE_TEXT produces a sticker layer. The new layer is
     * added to the view and becomes the selected one. requireView throws if the view has been
     * destroyed.
     */
    fun addEffect(effectWrapper: EffectWrapper, type: Int) {
        if (!readyToAddEffect) {
            synchronized(waitingList) {
                waitingList.offer(WaitingInfo(effectWrapper, type))
            }
            return
        }
        effectList.add(effectWrapper)
        val layer = when (type) {
            TYPE_DOUBLE -> {
                Layers.createDoubleLayer(appContext, effectWrapper, editRect, bgVideoWidth, bgVideoHeight)
            }
            TYPE_TEXT -> {
                Layers.createTextLayer(appContext, effectWrapper, editRect, bgVideoWidth, bgVideoHeight)
            }
            else -> {
                Layers.createStickerLayer(appContext, effectWrapper, editRect, bgVideoWidth, bgVideoHeight)
            }
        }
        effectMap[effectWrapper] = layer
        val adjustView = requireView().findViewById<ProAdjustView>(R.id.adjustView)
        adjustView.addLayer(layer)
        adjustView.selectedLayer = layer
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if there is no parent fragment or if it does not implement Callback.
        callback = parentFragment as Callback
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    /**
     * Events for layers with no mapped effect are ignored.
     */
    override fun onLayerChanged(layer: BaseLayer) {
        val effectWrapper = getEffectWrapper(layer)
        if (effectWrapper != null) {
            when {
                // For sticker and double layers whose effect has both transform infos, passes the
                // layer, editRect and video size to Layers.covertTransform before notifying. Other
                // layers, or effects missing either info, notify without conversion.
                layer is StickerLayer && effectWrapper.outerTransformInfo != null && effectWrapper.innerTransformInfo != null -> {
                    Layers.covertTransform(
                        effectWrapper.outerTransformInfo!!,
                        effectWrapper.innerTransformInfo!!,
                        layer,
                        editRect,
                        bgVideoWidth,
                        bgVideoHeight
                    )
                }
                layer is DoubleLayer && effectWrapper.outerTransformInfo != null && effectWrapper.innerTransformInfo != null -> {
                    Layers.covertTransform(
                        effectWrapper.outerTransformInfo!!,
                        effectWrapper.innerTransformInfo!!,
                        layer,
                        editRect,
                        bgVideoWidth,
                        bgVideoHeight
                    )
                }
            }
            callback?.onEffectChanged(effectWrapper)
        }
    }

    override fun onLayerClone(layer: BaseLayer) {
        val effectWrapper = getEffectWrapper(layer)
        if (effectWrapper != null) {
            callback?.onEffectClone(effectWrapper)
        }
    }

    override fun onLayerDeleted(layer: BaseLayer) {
        val effectWrapper = getEffectWrapper(layer)
        if (effectWrapper != null) {
            callback?.onEffectDeleted(effectWrapper)
        }
    }

    override fun onLayerEdit(layer: BaseLayer) {
        val effectWrapper = getEffectWrapper(layer)
        if (effectWrapper != null) {
            callback?.onEffectEdit(effectWrapper)
        }
    }

    override fun onLayerReplaced(layer: BaseLayer) {
        val effectWrapper = getEffectWrapper(layer)
        if (effectWrapper != null) {
            callback?.onEffectReplaced(effectWrapper)
        }
    }

    override fun onLayerSelected(layer: BaseLayer?) {
        // A null layer, meaning nothing is selected, is forwarded as null. A non-null layer with
        // no mapped effect produces no callback.
        if (layer == null) {
            callback?.onEffectSelected(null)
        } else {
            val effectWrapper = getEffectWrapper(layer)
            if (effectWrapper != null) {
                callback?.onEffectSelected(effectWrapper)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return JalveVan.getInstance().createFragmentInflater(this)
            .inflate(R.layout.material_pro_fragment_adjust, container, false)
    }

    /**
     * Implemented by the parent fragment; each method receives the effect behind the layer that
     * raised the event.
     */
    interface Callback {
        fun onEffectChanged(effectWrapper: EffectWrapper)
        fun onEffectDeleted(effectWrapper: EffectWrapper)
        fun onEffectSelected(effectWrapper: EffectWrapper?)
        fun onEffectClone(effectWrapper: EffectWrapper)
        fun onEffectEdit(effectWrapper: EffectWrapper)
        fun onEffectReplaced(effectWrapper: EffectWrapper)
    }

    /**
     * Removing an effect that was never mapped changes only effectList and leaves the view
     * untouched.
     */
    fun removeEffect(effectWrapper: EffectWrapper) {
        effectList.remove(effectWrapper)
        var layer = effectMap.remove(effectWrapper)
        if (layer != null) {
            val adjustView = requireView().findViewById<ProAdjustView>(R.id.adjustView)
            adjustView.removeLayer(layer)
        }
    }

    /**
     * Returns null when nothing is selected or when the selected layer has no mapped effect.
     */
    fun getSelectedEffect(): EffectWrapper? {
        val selectedLayer = requireView().findViewById<ProAdjustView>(R.id.adjustView).selectedLayer
        if (selectedLayer != null) {
            val effectWrapper = getEffectWrapper(selectedLayer)
            if (effectWrapper != null) {
                return effectWrapper
            }
        }
        return null
    }

    fun setSelectedEffect(effectWrapper: EffectWrapper?) {
        // Passing null, or an effect that has no layer, clears the selection.
        val layer = if (effectWrapper != null) effectMap[effectWrapper] else null
        requireView().findViewById<ProAdjustView>(R.id.adjustView).selectedLayer = layer
    }

    /**
     * Can be called before or after layout. It sets the video size that is used for the edit rect
     * and for every layer created later.
     */
    fun setVideoSize(width: Int, height: Int) {
        bgVideoWidth = width
        bgVideoHeight = height
        calcEditRect()
    }

    fun setIsMoveSelectedLayerToTop(isMoveSelectedLayerToTop: Boolean) {
        // Silently ignored while the fragment has no view.
        val adjustView = view?.findViewById<ProAdjustView>(R.id.adjustView)
        if (adjustView != null) {
            adjustView.setIsMoveSelectedLayerToTop(isMoveSelectedLayerToTop)
        }
    }

    companion object {

        private const val TAG = "ProAdjustFragment"
        /**
         * Values for the type argument of addEffect. TYPE_STICKER reaches the else branch there.
         */
        const val TYPE_DOUBLE = 0
        const val TYPE_STICKER = 1
        const val TYPE_TEXT = 2

        @JvmStatic
        fun newInstance(): ProAdjustFragment {
            return ProAdjustFragment()
        }
    }
}
