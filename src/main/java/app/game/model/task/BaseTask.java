/*
 * Empty base type for tasks; its type parameter names the result a task yields.
 */
package app.game.model.task;

public abstract class BaseTask<Result> {
}
