/*
 * Empty interface that declares no members and no default methods.
 */
package app.glide.api

interface Marker {}
