/*
 * Declares MiscStub, an empty class without any members or behavior.
 */
package app.misc2

class MiscStub
