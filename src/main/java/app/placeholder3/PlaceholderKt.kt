/*
 * Declares an empty public class Placeholder3 with no members.
 */
package app.placeholder3

public class Placeholder3
