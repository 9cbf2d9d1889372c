/*
 * Empty interface that declares no callbacks.
 */
package app.video.clip;

public interface ClipListener {
}
