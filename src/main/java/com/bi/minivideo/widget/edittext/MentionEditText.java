package com.bi.minivideo.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The description box with @-mentions; a draft keeps its mentions as a JSON list of MentionModel.
 */
public class MentionEditText extends AppCompatEditText {

    /** One @-mention in the text: the mentioned user and the character range of "@name". */
    public static class MentionModel {
        public long uid;
        public String name;
        public int start;
        public int end;
    }

    public MentionEditText(Context context) {
        super(context);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
