package com.bi.minivideo.main.camera.record.lua.capture;

import java.util.List;

/**
 * The capture-screen commands a Lua game script sends (and the speed event sent back to it), one
 * class per command, parsed from the script's JSON. Flags use 1 for on, 0 for off and -1 for
 * "leave as it is".
 */
public class LuaCaptureEvent {

    /** Base of every event: the numeric event code of the script protocol. */
    public static class BaseEvent {
        public int event;
    }

    public static class TouchEvent extends BaseEvent {
        public int enable;
    }

    public static class PauseRecordEvent extends BaseEvent {
    }

    public static class StartRecordEvent extends BaseEvent {
    }

    public static class PreviewBtnEvent extends BaseEvent {
        public int enable;
    }

    public static class MusicBtnEvent extends BaseEvent {
        public int enable;
    }

    public static class FlashLightEvent extends BaseEvent {
        public int open;
    }

    /** setIndex 0 = 6 s countdown, 1 = 3 s, anything else = none. */
    public static class CountDownEvent extends BaseEvent {
        public int setIndex;
    }

    public static class FocusEvent extends BaseEvent {
        public int enable;
    }

    /** setIndex -2..5 selects the speed, -99 keeps it; disableIndex lists speed slots to disable. */
    public static class SpeedBarEvent extends BaseEvent {
        public int visible;
        public int setIndex;
        public List<Integer> disableIndex;
    }

    /** position: the camera facing that should be switched away from. */
    public static class CameraEvent extends BaseEvent {
        public int position;
    }

    public static class CaptureBtnEvent extends BaseEvent {
        public int clickable;
        public String hint;
    }

    public static class FilterEvent extends BaseEvent {
        public int enable;
        public int setIndex;
    }

    public static class CaptureMaxTimeEvent extends BaseEvent {
        public int enable;
        public int setIndex;
    }

    /** Sent to the script when the user changes the recording speed. */
    public static class OnSpeedChangeEvent extends BaseEvent {
        public int setIndex;
    }
}
