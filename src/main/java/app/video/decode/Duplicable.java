/*
 * Lets an object report whether it can be copied and produce a copy of type K.
 */
package app.video.decode;

public interface Duplicable<K> {

    public boolean isDupable();

    public K duplicate();
}
