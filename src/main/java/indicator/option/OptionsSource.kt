/*
 * Declares an empty interface that requires nothing of its implementers.
 */
package indicator.option

interface OptionsSource
