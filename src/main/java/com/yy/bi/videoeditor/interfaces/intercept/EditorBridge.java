package com.yy.bi.videoeditor.interfaces.intercept;

import android.view.View;

import com.yy.bi.videoeditor.pojo.InputBean;

/**
 * Lets the host app step in when the user touches a template input in the editor (e.g. to show an
 * ad first). intercept returns true when the host took over; it then answers through the callback.
 */
public interface EditorBridge {
    boolean intercept(View view, InterceptCallback callback);

    boolean canIntercept(InputBean bean);
}
