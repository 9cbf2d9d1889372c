/*
 * A singleton whose two sticker methods take a string and have empty bodies, so calling them has
 * no effect.
 */
package app.expose.upload

object StickerManager {
    fun applyStickers(stickers: String) {
    }

    fun clearStickers(stickers: String?) {
    }
}
