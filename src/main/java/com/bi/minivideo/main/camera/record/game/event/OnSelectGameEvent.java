package com.bi.minivideo.main.camera.record.game.event;

/** Game-panel message posted through Sly; it carries no data. */
public class OnSelectGameEvent implements tv.athena.core.sly.SlyMessage {
}
