/*
 * Runnable that, when run, sends its command to its recorder through
 * MediaExecutor.execSyncCommand, so both fields must be set first.
 */
package app.video.export;

public class ExecCommandOnceTask implements Runnable {

    public String command;
    public MediaExecutor recorder;

    @Override
    public void run() {
        MediaExecutor.execSyncCommand(recorder, command);
    }

}
