/*
 * Empty class with no fields or methods.
 */
package material.font;

public class MaterialPlaceholder {
}
