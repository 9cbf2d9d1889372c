/*
 * Shows a full-screen overlay of four share buttons by adding itself straight to the window
 * manager, and removes itself after any button is clicked. Construction inflates the layout and
 * routes every button's click to this view. show() adds the overlay and dismiss() removes it, so
 * dismiss relies on an earlier show. A click goes to the optional ShareClickListener according to
 * the button id, and the overlay is then dismissed.
 */
package com.bi.baseui.share;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bi.baseui.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ShareToastView extends LinearLayout implements View.OnClickListener {
    private Button btnWeChat;
    private Button btnFriend;
    private Button btnQQ;
    private Button btnWeibo;
    private ShareClickListener shareClickListener;
    /**
     * Window manager taken from the view's own context in initViews, and shared by show and
     * dismiss.
     */
    private WindowManager windowManager;

    public ShareToastView(@NonNull Context context) {
        this(context, null);
    }

    public ShareToastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareToastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Removes the view from the window manager that show added it to, so it expects show to have
     * run first.
     */
    public final void dismiss() {
        windowManager.removeView(this);
    }

    public final void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflates layout_share with this view as the parent, so the findViewById calls below find
        // the inflated buttons.
        ShareToastView.inflate(getContext(), R.layout.layout_share, this);
        btnWeChat = findViewById(R.id.btn_wechat);
        btnFriend = findViewById(R.id.btn_friend);
        btnQQ = findViewById(R.id.btn_qq);
        btnWeibo = findViewById(R.id.btn_weibo);
        btnWeChat.setOnClickListener(this);
        btnFriend.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, any click only closes the overlay.
        if (shareClickListener == null) {
            dismiss();
            return;
        }

        if (id == R.id.btn_wechat) {
            shareClickListener.onWeChatClick();
        } else if (id == R.id.btn_friend) {
            shareClickListener.onFriendClick();
        } else if (id == R.id.btn_qq) {
            shareClickListener.onQQClick();
        } else {
            shareClickListener.onWeiboClick();
        }
        dismiss();
    }

    public void setShareClickListener(ShareClickListener listener) {
        this.shareClickListener = listener;
    }

    public void show() {
        // A window that fills the screen, is translucent and cannot take focus, so key input stays
        // with the window underneath.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowManager.addView(this, layoutParams);
    }

    /**
     * One callback per share button; onClick calls dismiss after each one returns.
     */
    public interface ShareClickListener {
        void onWeChatClick();

        void onFriendClick();

        void onQQClick();

        void onWeiboClick();
    }
}
