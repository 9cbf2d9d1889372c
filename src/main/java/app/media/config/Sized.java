/*
 * Empty interface with no methods; ConfigBase implements it.
 */
package app.media.config;

public interface Sized {
}
