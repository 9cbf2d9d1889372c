/*
 * Empty interface implemented by ComponentManager and RecordComponent; it declares no members.
 */
package app.component.core;

public interface ComponentBase {
}
