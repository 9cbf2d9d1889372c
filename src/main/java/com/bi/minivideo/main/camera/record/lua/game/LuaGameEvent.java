package com.bi.minivideo.main.camera.record.lua.game;

/**
 * Messages of an effect's game script.
 */
public class LuaGameEvent {

    /** The statistics a game script reports when a round ends. */
    public static class GameStatistic {
    }
}
