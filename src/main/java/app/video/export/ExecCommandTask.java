/*
 * Runnable that, when run, sends its command to its recorder through
 * MediaExecutor.execAsyncCommand, so both fields must be set first.
 */
package app.video.export;

public class ExecCommandTask implements Runnable {
    public String command;
    public MediaExecutor recorder;

    @Override
    public void run() {
        MediaExecutor.execAsyncCommand(recorder, command);
    }
}
