/*
 * A Marker type built from a Glide RequestManager; it declares no members.
 */
package app.glide

import app.glide.api.Marker
import com.bumptech.glide.RequestManager

class GlideRequestFactory(glideRequestManager: RequestManager) : Marker {
}
