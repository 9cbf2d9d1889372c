package app.video.event

/** Posted on the EventBus when every status video lost its "new" mark. */
class StatusVideoClearAllNewFlagEvent
