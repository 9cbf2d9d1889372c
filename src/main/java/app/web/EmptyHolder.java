package app.web;

/**
 * Final and empty; declares no fields or methods.
 */
public final class EmptyHolder {

}
