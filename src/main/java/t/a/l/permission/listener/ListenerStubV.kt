/*
 * Implements the member-less Listener interface and declares no members itself.
 */
package t.a.l.permission.listener

class ListenerStubV:Listener
