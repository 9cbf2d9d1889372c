/*
 * Declares Holder, an empty class that carries no state or logic.
 */
package app.holder

class Holder
