package app.video.event

/** Posted on the EventBus when the saved status videos changed (added, removed or re-synced). */
class StatusVideoChangeEvent
