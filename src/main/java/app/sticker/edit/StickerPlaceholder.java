/*
 * Empty class with no fields or methods.
 */
package app.sticker.edit;

public class StickerPlaceholder {

}
