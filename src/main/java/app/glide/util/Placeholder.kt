/*
 * Empty class with no members, constructor arguments or behaviour.
 */
package app.glide.util

class Placeholder
