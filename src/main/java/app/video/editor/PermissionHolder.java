/*
 * Keeps a final VePermissionUtils passed in at construction and declares itself a
 * PermissionRequest.Callback, defining no methods here.
 */
package app.video.editor;

import com.yy.bi.videoeditor.util.VePermissionUtils;

public final class PermissionHolder implements VePermissionUtils.PermissionRequest.Callback {
    public final VePermissionUtils permissionUtils;

    public PermissionHolder(VePermissionUtils permissionUtils) {
        this.permissionUtils = permissionUtils;
    }
}
