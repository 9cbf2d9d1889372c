/*
 * Logs each command, then runs it through the inherited executeCmd and returns that boolean.
 */
package app.videotrim;

import com.zalsaza.mediarecord.MediaBase;

import app.log.Logger;

public class FFmpegExecutor extends MediaBase {
    public boolean executeCommand(String command) {
        Logger.log("RxFFMpeg", "executeCommend:" + command);
        return executeCmd(command);
    }
}
