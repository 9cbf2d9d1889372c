package com.ai.fly.launch;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

/**
 * The host's media extractor (a Robolectric shadow named in robolectric.properties): Robolectric's
 * knows only the tracks a test registers, so a phone's video showed no codec and the import screen
 * refused it as unsupported. For a file nothing was registered for, this one lists its tracks (type,
 * codec, size or sample rate and channels) as the host's ffprobe reads them; it hands out no samples.
 */
@Implements(MediaExtractor.class)
public class HostMediaExtractor extends ShadowMediaExtractor {

    /** ffprobe's codec names → Android's MIME types. */
    private static final Map<String, String> MIME = Map.of("h264", "video/avc", "hevc", "video/hevc",
        "mpeg4", "video/mp4v-es", "h263", "video/3gpp", "vp8", "video/x-vnd.on2.vp8", "vp9", "video/x-vnd.on2.vp9",
        "aac", "audio/mp4a-latm", "mp3", "audio/mpeg", "opus", "audio/opus", "vorbis", "audio/vorbis");

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        if (getTrackCount() > 0 || !new File(path).isFile()) return;
        for (Map<String, String> stream : HostMediaRetriever.streams(path)) {
            String type = stream.getOrDefault("codec_type", "");
            String mime = MIME.getOrDefault(stream.get("codec_name"), type + "/" + stream.get("codec_name"));
            try {
                if (type.equals("video")) {
                    addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat(mime,
                        Integer.parseInt(stream.get("width")), Integer.parseInt(stream.get("height"))), new byte[0]);
                } else if (type.equals("audio")) {
                    addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat(mime,
                        Integer.parseInt(stream.get("sample_rate")), Integer.parseInt(stream.get("channels"))), new byte[0]);
                }
            } catch (NumberFormatException | NullPointerException e) {
                // a stream ffprobe could not size is left out
            }
        }
        super.setDataSource(path);
    }
}
