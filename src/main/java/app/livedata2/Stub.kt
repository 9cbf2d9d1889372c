/*
 * Empty class declaring no properties, methods or constructor parameters.
 */
package app.livedata2

class Stub
