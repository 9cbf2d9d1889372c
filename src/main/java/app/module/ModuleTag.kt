/*
 * Empty interface in the module package that declares no members.
 */
package app.module

interface ModuleTag
