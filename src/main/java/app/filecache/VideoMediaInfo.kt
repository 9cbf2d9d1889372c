/*
 * Value holder for a video path, its rotation-adjusted width and height, its duration in seconds
 * and its size in bytes.
 */
package app.filecache

data class VideoMediaInfo(val path: String,
                          val width: Int,
                          val height: Int,
                          val duration: Int,
                          val size: Long)
