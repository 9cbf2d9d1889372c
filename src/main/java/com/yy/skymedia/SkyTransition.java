package com.yy.skymedia;

/** A transition between two clips of a video track, as the native timeline holds it. */
public class SkyTransition extends SkyObject {
}
