/*
 * Fans out every PlayerListener callback to a fixed set of listeners given at construction, so
 * several observers can share one player's event stream. Each method walks the array in the order
 * given and forwards the same arguments unchanged. Null entries are skipped, and a null or empty
 * array makes every callback a no-op. The array is kept as passed, so a caller that holds on to
 * the array it passed can change the targets later. An exception thrown by one listener stops
 * delivery to the listeners after it for that call.
 */
package app.video.cache;

import androidx.annotation.Nullable;

public class CompositePlayerListener implements PlayerListener {

    /**
     * Can be null when the constructor receives an explicit null array, which is why every method
     * tests it before looping.
     */
    private PlayerListener[] listeners;

    /**
     * Calling with no arguments gives an empty array, not null, so the instance works but forwards
     * nothing.
     */
    public CompositePlayerListener(PlayerListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onBufferStart() {
        // The null test is what prevents a NullPointerException here; an empty array would simply
        // skip the loop anyway.
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onBufferStart();
                }
            }
        }
    }

    @Override
    public void onProgressUpdate(int currentTime, int totalTime) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onProgressUpdate(currentTime, totalTime);
                }
            }
        }
    }

    @Override
    public void onCacheProgressUpdate(int percent, int speed) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onCacheProgressUpdate(percent, speed);
                }
            }
        }
    }

    @Override
    public void onDuration(long duration) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onDuration(duration);
                }
            }
        }
    }

    @Override
    public void onBufferEnd() {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onBufferEnd();
                }
            }
        }
    }

    @Override
    public void onPlayerPlayCompletion(long duration, long allPlayedTimes) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onPlayerPlayCompletion(duration, allPlayedTimes);
                }
            }
        }
    }

    @Override
    public void onRepeatlyPlayVideo(long duration, long maxUsedTime, long usedPlayTimes) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onRepeatlyPlayVideo(duration, maxUsedTime, usedPlayTimes);
                }
            }
        }
    }

    @Override
    public void onVideoWidthHeight(long width, long height) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onVideoWidthHeight(width, height);
                }
            }
        }
    }

    @Override
    public void onVideoLoadStart() {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onVideoLoadStart();
                }
            }
        }
    }

    @Override
    public void onFirstFrameShow(long decodeFrameTimeUs, long renderFrameTimeUs) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onFirstFrameShow(decodeFrameTimeUs, renderFrameTimeUs);
                }
            }
        }
    }

    @Override
    public void onVideoLoadFinished() {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onVideoLoadFinished();
                }
            }
        }
    }

    @Override
    public void onError(String errorCode, int decoder, int extra) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onError(errorCode, decoder, extra);
                }
            }
        }
    }

    @Override
    public void onErrorRetry(@Nullable String message) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onErrorRetry(message);
                }
            }
        }
    }

    @Override
    public void onVideoPlayStart() {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onVideoPlayStart();
                }
            }
        }
    }

    @Override
    public void onVideoPause() {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onVideoPause();
                }
            }
        }
    }

    @Override
    public void onVideoResume() {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onVideoResume();
                }
            }
        }
    }

    @Override
    public void onVideoStop() {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onVideoStop();
                }
            }
        }
    }

    /**
     * A listener later in the array sees the buffering tip only after the earlier ones have
     * returned.
     */
    @Override public void handleBuffering(long bufferedDuration, String msgTips) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.handleBuffering(bufferedDuration,msgTips);
                }
            }
        }
    }

    @Override
    public void onMetaInfoShow(String uuid) {
        if (listeners != null && listeners.length > 0) {
            for (PlayerListener playerListener : listeners) {
                if (playerListener != null) {
                    playerListener.onMetaInfoShow(uuid);
                }
            }
        }
    }
}
