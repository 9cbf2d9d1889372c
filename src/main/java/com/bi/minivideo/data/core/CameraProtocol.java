package com.bi.minivideo.data.core;

import com.yy.mobile.yyprotocol.core.Uint64;

/**
 * The camera core's protocol messages (CameraCoreImpl). The app keeps no protocol registry, so
 * registerProtocols has nothing to register them with.
 */
public class CameraProtocol {

    public static void registerProtocols() {
    }

    /** Asks the server to delete a published tiny video by its resource id. */
    public static class PTinyVideoDeleteReq {
        public Uint64 resid;
    }
}
