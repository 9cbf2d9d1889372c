/*
 * Forwards each ToastService call to a ToastUtil method. text() uses showTextLong, unlike
 * showText.
 */
package app.server.api;

import app.jalvevan.ToastService;
import app.util.permission.ToastUtil;

/**
 * Toast工具接口 - 实现
 */
public class ToastHelperImpl implements ToastService {

    @Override
    public void showText(String text) {
        ToastUtil.showText(text);
    }

    @Override
    public void showResId(int resId) {
        ToastUtil.showResId(resId);
    }

    @Override
    public void showResIdLong(int resId) {
        ToastUtil.showResIdLong(resId);
    }

    @Override
    public void text(String res) {
        ToastUtil.showTextLong(res);
    }
}
