package com.zalsaza.api.common;

/**
 * Stands in for the media SDK's transition kinds (com.zalsaza.api.common.TransitionType): the
 * transitions the app's GPU filter chain maps to its own transition numbers.
 */
public enum TransitionType {
    Fade, Fold, WaveGraffiti, Crosswarp, Radial, PinWheel
}
