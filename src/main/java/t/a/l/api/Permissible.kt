/*
 * Declares Permissible, an interface with no members, usable only as a type marker.
 */
package t.a.l.api

interface Permissible
