package app.api

/**
 * Default API implementation.
 */
class ApiImpl : ApiContract
