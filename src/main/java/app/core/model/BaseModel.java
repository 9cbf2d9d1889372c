/*
 * Empty base class with no fields or behavior of its own.
 */
package app.core.model;

public class BaseModel {
}
