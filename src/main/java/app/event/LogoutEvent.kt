package app.event

/**
 * Posted on the EventBus when the login session has been reset.
 */
class LogoutEvent
