package app.common3

/**
 * Marks the app's common services (looked up through Axis by their own interfaces).
 */
interface CommonService
