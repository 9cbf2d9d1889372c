/*
 * Declares ClickSpare, an empty class that holds no state or logic.
 */
package app.click2

class ClickSpare
