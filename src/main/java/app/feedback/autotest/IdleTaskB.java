/*
 * Task of default weight 1 whose execute body is empty.
 */
package app.feedback.autotest;

public class IdleTaskB extends AutoTestController.Task2 {

    @Override
    public void execute() {
    }

    protected IdleTaskB() {
        super();
    }

}
