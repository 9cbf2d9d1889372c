package app.common.handler.base;

import android.os.Bundle;

/** Reads one type of TikTok answer from the extras it came with and hands it to the callback. */
public interface ResponseHandler {

    boolean handle(int type, Bundle bundle, ResponseCallback callback);
}
