/*
 * Declares an empty interface that holds only an empty nested Defaults class.
 */
package t.a.l.permission.listener

interface Listener {

  class Defaults
}
