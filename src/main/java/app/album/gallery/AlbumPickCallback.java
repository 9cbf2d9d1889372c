/*
 * Callback contract for delivering loaded album lists and photo lists to a listener.
 */
package app.album.gallery;

import com.bi.minivideo.main.camera.localvideo.photopick.AlbumInfo;
import com.bi.minivideo.main.camera.localvideo.photopick.PhotoInfo;

import java.util.List;

public interface AlbumPickCallback {
    void onAlbumsLoaded(List<AlbumInfo> list);
    void onPhotosLoaded(List<PhotoInfo> list);
}
