// Stand-in for com.adjust.sdk.OnAttributionChangedListener (Adjust SDK, not served).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
