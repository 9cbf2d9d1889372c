/*
 * Implements ListenerGroup with no members, so it adds no behavior.
 */
package t.a.l.permission.listener

class ListenerGroupX : ListenerGroup
