/*
 * Empty interface with no members; DefaultModule implements it.
 */
package app.module

interface Module
