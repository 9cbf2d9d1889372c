/*
 * Declares an empty class with no fields or methods.
 */
package image.cache;

public class Placeholder
{
}
