/*
 * Declares a member-less interface implemented by ListenerGroupU, ListenerGroupX and
 * ListenerStubK.
 */
package t.a.l.permission.listener

interface ListenerGroup
