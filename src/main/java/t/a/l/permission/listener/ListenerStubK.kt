/*
 * Implements ListenerGroup rather than Listener, and declares no members itself.
 */
package t.a.l.permission.listener

class ListenerStubK:ListenerGroup
