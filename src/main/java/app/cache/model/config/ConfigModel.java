/*
 * An empty final class with no fields or methods declared.
 */
package app.cache.model.config;

public final class ConfigModel {
}
