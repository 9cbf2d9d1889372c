// Stand-in for the maker's media SDK audio mix settings (AudioMixer, the "video filter" a preview or
// export takes), which no registry serves. The app imports it under many invented packages
// (app.media.player, app.media.audio, app.mediasdk.mixer, sdk.media.filter, ...); this is the one
// class. It keeps the background music, its start and the video/music volumes; MediaProcessor and the
// preview view read them. Called members only.
package app.media.mixer;

import android.content.Context;

public class AudioMixer {
    private String musicPath;
    private String magicAudioPath;
    private float videoVolume = 1f;
    private float musicVolume = 1f;
    private int musicStartMs;

    public AudioMixer(Context context) {
    }

    /** Background music with the video and music volumes (0..1) and the music's start in ms. */
    public void setMusic(String path, float videoVolume, float musicVolume, int startMs) {
        this.musicPath = path;
        this.videoVolume = videoVolume;
        this.musicVolume = musicVolume;
        this.musicStartMs = Math.max(0, startMs);
    }

    public void setMusicPath(String path) {
        this.musicPath = path;
    }

    /** A pre-mixed effect audio track; it replaces the music in an export. */
    public void setMagicAudioPath(String path) {
        this.magicAudioPath = path;
    }

    public void setMusicVolume(float volume) {
        this.musicVolume = volume;
    }

    public void setVideoVolume(float volume) {
        this.videoVolume = volume;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMagicAudioPath() {
        return magicAudioPath;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public int getMusicStartMs() {
        return musicStartMs;
    }
}
