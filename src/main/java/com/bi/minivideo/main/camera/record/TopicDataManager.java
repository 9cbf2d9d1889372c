package com.bi.minivideo.main.camera.record;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hashtags (topics) collected while recording, one entry per recorded segment, in order. The
 * state is saved into and restored from the record model as a comma-separated string.
 */
public enum TopicDataManager {
    INSTANCE;

    private final List<String> topics = new ArrayList<>();

    /** Adds the topic of the segment just recorded; an empty topic is kept as "" so entries stay per segment. */
    public synchronized void append(String topic) {
        topics.add(topic == null ? "" : topic.replace(",", " "));
    }

    public synchronized void removeLast() {
        if (!topics.isEmpty()) {
            topics.remove(topics.size() - 1);
        }
    }

    public synchronized List<String> getAll() {
        return new ArrayList<>(topics);
    }

    public synchronized void clear() {
        topics.clear();
    }

    public synchronized String saveTopicState() {
        return TextUtils.join(",", topics);
    }

    public synchronized void restoreTopicState(String state) {
        topics.clear();
        if (TextUtils.isEmpty(state)) {
            return;
        }
        for (String topic : state.split(",", -1)) {
            topics.add(topic);
        }
    }
}
