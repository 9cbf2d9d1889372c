/*
 * Listener type with no methods, taken by uploadCameraVideo.
 */
package app.model;

public interface UploadListener {

}
