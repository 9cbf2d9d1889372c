// Stand-in for engine.core.camera.picture.PictureListener of the maker's camera engine (not served by
// any registry): the callback type a TakePictureConfig carries; the app calls none of its members.
package engine.core.camera.picture;

public interface PictureListener {
}
