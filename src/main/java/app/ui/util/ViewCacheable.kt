/*
 * Declares an empty marker interface, implemented by ViewCache.
 */
package app.ui.util

interface ViewCacheable
