package com.bi.minivideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bi.minivideo.widget.edittext.MentionEditText;

/**
 * 可监听到返回键的EditText
 */

public class BackEditText extends MentionEditText {


    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnBackListener listener;

    /**
     * 拦截系统返回键
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only Back returns true here, so it is consumed before the input method sees it, on both
        // down and up. Every other key goes on to the input method and the view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断当前按住的按键是返回键,and 事件类型:按下
            if (listener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Fires only on ACTION_DOWN, so one Back press calls onBack once.
                listener.onBack(this);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//提高音量键
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//降低音量键
            return false;
        }
        return false;
    }


    public interface OnBackListener {
        void onBack(TextView view);
    }

    public void setBackListener(OnBackListener onBackListener) {
        this.listener = onBackListener;
    }
}
