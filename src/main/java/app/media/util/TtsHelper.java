/*
 * Turns text into a WAV temp file with the platform TextToSpeech engine and reports the file path
 * or an error through a SynthesisCallback. synthesizeText is the entry point: it creates the
 * shared engine on first use and queues requests in pendingRequests until the engine's init
 * listener sets ttsReady. It then calls synthesizeWhenReady, which rescales volume, pitch and rate
 * and runs synthesizeToFile on a ThreadUtils worker. synthesizeToFile keys the temp file and
 * callback by a millisecond timestamp that also serves as the utterance id, and the progress
 * listener finds both by that id. The callback reaches synthesizeWhenReady through the static
 * callback field, so each caller sets that field just before the call.
 */
package app.media.util;

import android.annotation.SuppressLint;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.util.thread.ThreadUtils;
import app.log.Logger;
import tv.athena.util.RuntimeInfo;

public class TtsHelper {
    public static TextToSpeech tts;
    /**
     * Cleared by the init listener when neither the default locale nor Locale.US is available, so
     * that later requests fail at once with onFailure.
     */
    public static boolean languageSupported = true;
    /**
     * synthesizeWhenReady reads this when it is called and hands that value to its background task.
     */
    public static SynthesisCallback callback;
    /**
     * Keyed by utterance id. An entry is removed on done, on error, or when synthesizeToFile
     * returns a failure code.
     */
    private static final Map<String, File> pendingFiles = new ConcurrentHashMap<>();
    private static final Map<String, SynthesisCallback> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Holds requests made after the engine exists but before its init listener runs. The list is
     * guarded by synchronizing on itself, and ttsReady is read and written under the same lock.
     */
    private static final List<Runnable> pendingRequests = new ArrayList<>();
    private static boolean ttsReady;

    public interface SynthesisCallback {
        void onSuccess(String filePath);

        void onFailure(String msg);
    }

    public static void synthesizeWhenReady(String text, float volume, float pitch, float rate, boolean languageSupport) {
        if (!languageSupport) {
            if (callback != null) {
                callback.onFailure(String.format("wavWithText fail msg: language: %s not support", Locale.getDefault().getLanguage()));
            }
            return;
        }

        // Scale the caller's ranges (volume 0-100, pitch 0-15, rate 0-100) to TextToSpeech values
        volume = volume < 0 ? 0 : (volume > 100 ? 1 : volume / 100);
        // Pitch 15 gives 1 and 7.5 gives 0.5; values outside 0-15 give 1.
        pitch = pitch < 0 ? 1 : (pitch > 15 ? 1 : pitch / 15);
        // Rate maps 0-50 onto 0-1 and 50-100 onto 1-2. For example, 25 gives 0.5 and 75 gives 1 +
        // 25/50 = 1.5; values outside 0-100 give 1.
        rate = rate < 0 ? 1 : (rate > 100 ? 1 : (rate <= 50 ? rate / 50 : 1 + (rate - 50) / 50));

        final float finalVolume = volume;
        final float finalPitch = pitch;
        final float finalRate = rate;
        // Captured now, so a later change to the static field cannot redirect this request's
        // result.
        final SynthesisCallback finalCallback = callback;

        ThreadUtils.execute(() -> {
            synthesizeToFile(text, finalCallback, finalVolume, finalPitch, finalRate);
        });
    }

    public static void synthesizeToFile(String text, SynthesisCallback callback, float volume, float pitch, float rate) {
        try {
            // The timestamp is both the temp-file prefix and the utterance id that the listener
            // uses to find this request's file and callback.
            final String timestamp = String.valueOf(System.currentTimeMillis());
            final File tempFile = File.createTempFile(timestamp, ".wav");
            pendingFiles.put(timestamp, tempFile);
            if (callback != null) {
                pendingCallbacks.put(timestamp, callback);
            }

            // The listener is replaced on each call. Because it looks up state by utterance id in
            // the shared maps, it still resolves requests that earlier calls put in flight.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // do nothing
                }

                @Override
                public void onDone(String utteranceId) {
                    File doneFile = pendingFiles.remove(utteranceId);
                    SynthesisCallback doneCallback = pendingCallbacks.remove(utteranceId);
                    // A request made without a callback has no callback entry, so onDone only
                    // drops its file entry.
                    if (doneCallback != null && doneFile != null) {
                        doneCallback.onSuccess(doneFile.getAbsolutePath());
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    pendingFiles.remove(utteranceId);
                    SynthesisCallback errorCallback = pendingCallbacks.remove(utteranceId);
                    if (errorCallback != null) {
                        errorCallback.onFailure("synthesizeToFile fail");
                    }
                }
            });

            HashMap<String, String> params = new HashMap<>();
            // This id is the one the listener receives back in onDone or onError.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, timestamp);
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));

            tts.setPitch(pitch);
            tts.setSpeechRate(rate);
            int ret = tts.synthesizeToFile(text, params, tempFile.getAbsolutePath());
            // On a non-SUCCESS return, the entries are removed and the failure is reported here
            // instead of waiting for the listener.
            if (ret != TextToSpeech.SUCCESS) {
                pendingFiles.remove(timestamp);
                pendingCallbacks.remove(timestamp);
                if (callback != null) {
                    callback.onFailure("synthesizeToFile fail : " + ret);
                }
            }
        } catch (IOException e) {
            Logger.error("OrangeFilterUtil", "wavWithText fail msg: ", e);
            if (callback != null) {
                callback.onFailure("wavWithText fail msg: " + e.getMessage());
            }
        }
    }

    @SuppressLint("CheckResult")
    public static void synthesizeText(String text, float volume, float pitch, float rate, SynthesisCallback callback) {
        if (TextUtils.isEmpty(text)) {
            Logger.warn("OrangeFilterUtil", "wavWithText fail msg: input txt empty");
            return;
        }

        // Set so that synthesizeWhenReady, which reads the static field, reports to this caller.
        TtsHelper.callback = callback;

        if (tts != null) {
            // The ready check and the enqueue share the lock with the init listener's drain, so no
            // request can be added after the queue has been copied and cleared.
            synchronized (pendingRequests) {
                if (!ttsReady) {
                    pendingRequests.add(() -> {
                        // Sets the static callback again at replay time, because other calls may
                        // have overwritten it since this request was queued.
                        TtsHelper.callback = callback;
                        synthesizeWhenReady(text, volume, pitch, rate, languageSupported);
                    });
                    return;
                }
            }
            synthesizeWhenReady(text, volume, pitch, rate, languageSupported);
        } else {
            // The init listener serves the request that created the engine first, then marks the
            // engine ready and replays the queued requests in order. It does this whatever the
            // init status was.
            tts = new TextToSpeech(RuntimeInfo.getAppContext(), status -> {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.getDefault());
                    // Falls back to Locale.US when the device locale is unavailable;
                    // languageSupported is cleared only if both fail.
                    if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        result = tts.setLanguage(Locale.US);
                        if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            languageSupported = false;
                        }
                    }
                }
                TtsHelper.callback = callback;
                synthesizeWhenReady(text, volume, pitch, rate, languageSupported);
                List<Runnable> waiting;
                synchronized (pendingRequests) {
                    ttsReady = true;
                    // The queue is copied and cleared under the lock and run outside it, so the
                    // lock is not held while the requests start their work.
                    waiting = new ArrayList<>(pendingRequests);
                    pendingRequests.clear();
                }
                for (Runnable request : waiting) {
                    request.run();
                }
            });
        }
    }
}
