/*
 * Declares a generic interface whose type parameter T appears in no member.
 */
package t.a.l.permission.callback

interface Marker<T>
