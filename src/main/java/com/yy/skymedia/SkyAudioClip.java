package com.yy.skymedia;

/** A clip on an audio track. */
public class SkyAudioClip extends SkyClip {
}
