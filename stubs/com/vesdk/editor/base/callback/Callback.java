// Stand-in for the editor SDK's result callback (com.vesdk.editor.base.callback.Callback), which no
// registry serves: success, or an error code and message.
package com.vesdk.editor.base.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String message);
}
