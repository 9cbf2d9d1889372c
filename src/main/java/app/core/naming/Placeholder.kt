package app.core.naming

/**
 * @Description 占位
 */
class Placeholder
