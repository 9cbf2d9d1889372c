/*
 * Declares an empty final class with no fields or methods.
 */
package app.upload.aliyun;

public final class PlaceholderA {
}
