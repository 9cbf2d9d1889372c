package app.glide

import app.glide.api.Callback2

/**
 * 图片接口处理 Callback
 */
class ImageCallback<T : Any> : Callback2<T> {}
