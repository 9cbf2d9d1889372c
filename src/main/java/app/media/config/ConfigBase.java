/*
 * Empty base class that implements the empty Sized interface.
 */
package app.media.config;

public class ConfigBase implements Sized {
}
