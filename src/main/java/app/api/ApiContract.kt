package app.api

/**
 * Marker interface for the API.
 */
interface ApiContract
