/*
 * Empty bound for the state type a RecordComponent holds and recreates through createState.
 */
package app.component.manager;

public interface ComponentState {
}
