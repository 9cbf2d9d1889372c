package app.event

/** Posted on the EventBus after the user picked another feed language. */
class LanguageSelectEvent
