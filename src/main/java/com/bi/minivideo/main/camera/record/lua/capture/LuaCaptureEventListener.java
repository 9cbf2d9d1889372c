/*
 * Implementations get one call per capture command of LuaCaptureEvent, each with its parsed
 * object; OnSpeedChangeEvent has no method here since it travels back to the script.
 */
package com.bi.minivideo.main.camera.record.lua.capture;

/**
 * Receives the capture-screen commands of a Lua game script (registered with LuaCallBackManager).
 */
public interface LuaCaptureEventListener {
    /**
     * The int flags here and in the methods below use 1 for on, 0 for off and -1 to keep the
     * current state.
     */
    void onTouchAble(LuaCaptureEvent.TouchEvent event);

    void onPauseRecord(LuaCaptureEvent.PauseRecordEvent event);

    void onStartRecord(LuaCaptureEvent.StartRecordEvent event);

    void onPreviewBtnAble(LuaCaptureEvent.PreviewBtnEvent event);

    void onMusicBtnAble(LuaCaptureEvent.MusicBtnEvent event);

    void onFlashLight(LuaCaptureEvent.FlashLightEvent event);

    void onCountDown(LuaCaptureEvent.CountDownEvent event);

    void onFocusAble(LuaCaptureEvent.FocusEvent event);

    void onSpeedBar(LuaCaptureEvent.SpeedBarEvent event);

    void onCamera(LuaCaptureEvent.CameraEvent event);

    void onCaptureBtn(LuaCaptureEvent.CaptureBtnEvent event);

    void onFilter(LuaCaptureEvent.FilterEvent event);

    void onCaptureMaxTime(LuaCaptureEvent.CaptureMaxTimeEvent event);
}
