/*
 * Fallback text-to-speech that hands synthesis to TtsHelper and reports the outcome through the
 * EditListener. On success, the file is checked and copied to dstFilePath unless it is already
 * there. onStart then signals a usable file, while a failure or a missing file reaches onError as
 * a VideoEditException. A listener that is already cancelled when the callback arrives receives
 * nothing.
 */
package app.jalvevan;

import com.yy.bi.videoeditor.VideoEditException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.util.FileUtils;
import app.media.util.TtsHelper;

public class DefaultTtsImpl implements TtsService {

    @Override
    public void synthesize(String text, String voice, int speech, int pitch, int volume,
                           final String dstFilePath, final EditListener listener) {
        TtsHelper.synthesizeText(text, volume, pitch, speech, new TtsHelper
                .SynthesisCallback() {
            @Override
            public void onFailure(final String message) {
                // Cancellation is checked only when the callback arrives, so synthesis still runs
                // to completion for a cancelled edit.
                if(listener.isCanceled()){
                    return;
                }
                listener.onError(new VideoEditException(message, "getTTS() failed:"
                        + message));
            }

            @Override
            public void onSuccess(String localPath) {
                if(listener.isCanceled()){
                    return;
                }
                // The success path also checks the file exists and places it at dstFilePath: a missing
                // or uncopied file is reported as an error, and onStart runs only when it is present.
                final boolean fileExists = FileUtils.fileExists2(localPath)
                        && (localPath.equals(dstFilePath) || copyFile(localPath, dstFilePath));
                if (fileExists) {
                    listener.onStart();
                } else {
                    listener.onError(new VideoEditException("File is not exist.", "getTTS() failed:" +
                            "File is not exist."));
                }
            }
        });
    }

    /**
     * Copies src to dst in 8 KB chunks and returns false on any I/O error; try-with-resources
     * closes both streams. dst is created or truncated when it is opened, so a failed copy can
     * leave a partial file behind.
     */
    private static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, and n can be smaller than the buffer, so only n
            // bytes are written each time.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
