package push.config

/**
 * The base of a push module configuration that keeps every default (EmptyPushConfig).
 */
interface PushBaseConfig
