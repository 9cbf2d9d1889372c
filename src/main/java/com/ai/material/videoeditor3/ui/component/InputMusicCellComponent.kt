/*
 * Compact cell for a music input. It shows the chosen track's cover with the shadow and tips
 * overlay, or an add-music icon when no track is set. A tap backs up the default music, turns off
 * the lyric and segment options, and opens the local music picker for mp3 or aac files with
 * inputBean.maxLength under request code primaryId. The tap also logs a statistics event that
 * carries the material path. The lyric view update is a no-op here, since the cell has no lyric
 * view.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.mediapicker.MusicBean

class InputMusicCellComponent(context: Context, container: ViewGroup) :
    InputMusicComponent(context, container) {

    private lateinit var shadowView: View
    private lateinit var imageView: ImageView
    private lateinit var tipsView: View

    override fun bindListeners() {
        val openMusic = View.OnClickListener {
            //选择本地音乐，隐藏掉相关配置，如歌词，截取
            backupDefaultMusic()
            switchMusicLyric(false)
            switchMusicSegments(false)
            mediaPicker.startMusicPickerForResult(fragment, inputBean.maxLength, arrayOf("mp3", "aac"), primaryId)
            // A null primaryPath is sent as an empty string.
            JalveVan.getInstance().statistics.onEvent("MaterialLocalVideoSelectMusic", mapOf("path" to primaryPath.orEmpty()));
        }

        // The same listener serves the tips view, the shadow and the root.
        tipsView.setOnClickListener(openMusic)
        shadowView.setOnClickListener(openMusic)
        rootView.setOnClickListener(openMusic)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_music_cell, container, false)
        this.imageView = view.findViewById(R.id.image_view)
        this.shadowView = view.findViewById(R.id.shadow_view)
        this.tipsView = view.findViewById(R.id.tips_view)
        return view
    }

    /**
     * A null bean means no track is set, so the add icon shows and both overlays are hidden.
     * Otherwise the cover is loaded from bean.imgUrl and the overlays are shown.
     */
    override fun updateTitle(bean: MusicBean?) {
        if (bean == null) {
            this.imageView.setImageResource(R.drawable.video_editor_ic_add_music)
            shadowView.visibility = View.GONE
            tipsView.visibility = View.GONE
        } else {
            Glide.with(imageView).load(bean.imgUrl).into(imageView)
            shadowView.visibility = View.VISIBLE
            tipsView.visibility = View.VISIBLE
        }
    }

    /**
     * Empty override, because this cell layout has no lyric view to refresh.
     */
    override fun updateLyricView() {

    }
}
