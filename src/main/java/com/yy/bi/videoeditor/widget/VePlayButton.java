package com.yy.bi.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The preview's play/pause button: play() shows the playing state (selected), pause() the paused
 * one, so a selector drawable can switch the icon.
 */
public class VePlayButton extends AppCompatImageView {
    public VePlayButton(Context context) {
        super(context);
    }

    public VePlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play() {
        setSelected(true);
    }

    public void pause() {
        setSelected(false);
    }

    public boolean isPlaying() {
        return isSelected();
    }
}
