/*
 * Empty interface with no methods; it serves only as a type.
 */
package app.material.edit;

public interface WaterCallback {
}
