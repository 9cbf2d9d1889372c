/*
 * Declares an empty class with no members, state or behaviour.
 */
package ads.manager

class AdEmptyHolder
