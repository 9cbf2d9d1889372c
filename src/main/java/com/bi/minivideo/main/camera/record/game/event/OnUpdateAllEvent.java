package com.bi.minivideo.main.camera.record.game.event;

/** Every game list page redraws all of its items (selection or download states changed). */
public class OnUpdateAllEvent implements tv.athena.core.sly.SlyMessage {
}
