/*
 * Open, empty class that implements Module and can be subclassed.
 */
package app.module

open class DefaultModule : Module
