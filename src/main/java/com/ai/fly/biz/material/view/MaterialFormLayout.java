package com.ai.fly.biz.material.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bi.basesdk.pojo.MaterialFormItem;

import java.util.HashMap;

/**
 * The input form of a template. A host that checks and submits the form implements
 * {@link FormCheckListener}.
 */
public class MaterialFormLayout extends LinearLayout {

    public MaterialFormLayout(Context context) {
        super(context);
    }

    public MaterialFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told whether the form may be submitted, which item failed its check, and what was submitted. */
    public interface FormCheckListener {
        boolean isFormValid();

        void onFormItemError(MaterialFormItem item);

        /** baseData: the plain values; values: the local image paths still to upload, by key. */
        void onFormSubmit(HashMap<String, String> baseData, HashMap<String, String> values);
    }
}
