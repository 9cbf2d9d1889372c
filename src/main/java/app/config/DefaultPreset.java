package app.config;

/**
 * All default values set by EncodeConfig itself.
 */
public class DefaultPreset extends EncodeConfig{
}
