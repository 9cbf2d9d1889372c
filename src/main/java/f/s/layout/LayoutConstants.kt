/*
 * Declares LayoutConstants, a class with no members or state.
 */
package f.s.layout

class LayoutConstants
