/*
 * Declares an empty class that only this module can construct.
 */
package app.push.stub

class PushStub internal constructor()
