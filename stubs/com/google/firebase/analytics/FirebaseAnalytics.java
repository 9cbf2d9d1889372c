// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics is not served, and the
// real SDK sends to Google's hosts). Keeps the names of the events it is given; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final List<String> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public synchronized void logEvent(String name, Bundle params) { loggedEvents.add(name); }

    public synchronized List<String> getLoggedEvents() { return new ArrayList<>(loggedEvents); }
}
