package app.material.home;

/**
 * Final class with no members; it cannot be subclassed.
 */
public final class MaterialStub {}
