package com.bi.minivideo.camera;

/**
 * An official (server-supplied) resource the camera core may keep (CameraCoreImpl.saveOfficialResource).
 */
public class OfficialResourceInfo {
}
