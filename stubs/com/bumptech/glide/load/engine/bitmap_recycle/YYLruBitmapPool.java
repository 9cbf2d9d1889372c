// Stands in for the maker's YYLruBitmapPool (their own bitmap pool placed in Glide's package,
// shipped with their SDK, served by no registry): Glide's own LruBitmapPool of the given size.
package com.bumptech.glide.load.engine.bitmap_recycle;

public class YYLruBitmapPool extends LruBitmapPool {
    public YYLruBitmapPool(long maxSize) {
        super(maxSize);
    }
}
