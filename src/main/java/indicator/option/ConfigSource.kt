/*
 * Declares an empty interface; implementers take on no members.
 */
package indicator.option

interface ConfigSource
