/*
 * Reads image and video counts from a freshly constructed ChooseBean on each call; totalCount sums
 * both fields of one bean.
 */
package app.media.ffmpeg

import com.bi.minivideo.main.camera.localvideo.multiclip.ChooseBean

internal object ClipCounter {

    fun createBean(): ChooseBean = ChooseBean()

    fun totalCount(): Int {
        val bean = createBean()
        return bean.image + bean.video
    }

    fun imageCount(): Int = createBean().image

    fun videoCount(): Int = createBean().video
}
