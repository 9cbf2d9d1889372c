/*
 * Empty class with no members, constructor parameters or behaviour.
 */
package app.speedup

class EmptyHolder
