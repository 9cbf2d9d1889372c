package app.ixrino.model

/** Posted on the event bus when the comment lock of commentId was opened by rating the app. */
data class CommentLockEvent(val commentId: String?)
