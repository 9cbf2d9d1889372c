/*
 * Shows a bottom bar of four edit buttons and reports which one was tapped. The host passes in a
 * listener; onCreateView then finds the buttons and gives each a click handler. Each handler sends
 * its own BottomItem value to that listener through notifyItemClick.
 */
package com.bi.minivideo.main.camera.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.video.effect.ui.base.EditFragment
import com.bi.minivideo.main.R

class EditBottomFragment : EditFragment(){

    /**
     * This field is read on every button click, so setBottomItemClickListener must be called
     * before the user can tap any button.
     */
    private lateinit var onBottomItemClickListener: EditBottomFragment.OnBottomItemClickListener
    private lateinit var mEffect: Button
    private lateinit var mText: Button
    private lateinit var mSticker: Button
    private lateinit var mMusic: Button

    interface OnBottomItemClickListener {
        fun onBottomItemClick(item: BottomItem)
    }

    /**
     * There is one value for each button, linked by the click handlers in onCreateView: effect,
     * text, sticker and music.
     */
    enum class BottomItem {
        EFFECT,
        TEXT,
        STICKER,
        MUSIC
    }

    fun setBottomItemClickListener(onBottomItemClickListener: OnBottomItemClickListener) {
        this.onBottomItemClickListener = onBottomItemClickListener
    }

    private fun notifyItemClick(item: BottomItem) {
        onBottomItemClickListener?.onBottomItemClick(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        val root = inflater.inflate(R.layout.fragment_edit_bottom, container, false)
        // The lookups run each time the view is created, so the fields always point to the buttons
        // of the current view.
        mEffect = root.findViewById(R.id.effect)
        mText = root.findViewById(R.id.text)
        mSticker = root.findViewById(R.id.sticker)
        mMusic = root.findViewById(R.id.music)

        mEffect.setOnClickListener { notifyItemClick(BottomItem.EFFECT) }
        mText.setOnClickListener { notifyItemClick(BottomItem.TEXT) }
        mSticker.setOnClickListener { notifyItemClick(BottomItem.STICKER) }
        mMusic.setOnClickListener { notifyItemClick(BottomItem.MUSIC) }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
