/*
 * An exception that carries a numeric code alongside its message.
 */
package tv.athena.http.exception

class HttpException(val code: Int, message: String): Exception(message)
