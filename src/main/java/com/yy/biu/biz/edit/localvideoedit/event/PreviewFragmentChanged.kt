/*
 * Sly message reporting whether the page after switching is the preview page.
 */
package com.yy.biu.biz.edit.localvideoedit.event

import tv.athena.core.sly.SlyMessage

data class PreviewFragmentChanged(
    /**
     * 切换后是不是预览页面？
     */
        val isPreviewPage: Boolean
) : SlyMessage
