// Stand-in for com.bigkoo.pickerview.listener.CustomListener of Android-PickerView 4.1.x (not served on
// Maven Central): handed the picker's custom layout once it is inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
