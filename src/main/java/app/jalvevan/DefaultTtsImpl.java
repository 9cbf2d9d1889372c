package app.jalvevan;

import com.yy.bi.videoeditor.VideoEditException;

import app.media.util.FileUtils;
import app.media.util.TtsHelper;

/**
 * Fallback TTS backed by TtsHelper. Once the listener is canceled, neither callback reaches it.
 */
public class DefaultTtsImpl implements TtsService {

    @Override
    public void synthesize(String text, String voice, int speech, int pitch, int volume,
                           final String dstFilePath, final EditListener listener) {
        // Arguments go to synthesizeText in the order volume, pitch, speech; voice and dstFilePath
        // are not passed.
        TtsHelper.synthesizeText(text, volume, pitch, speech, new TtsHelper
                .SynthesisCallback() {
            @Override
            public void onFailure(final String message) {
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
                // The success path also checks the file exists: a missing file is reported as an
                // error, and onStart runs only when it is present.
                final boolean fileExists = FileUtils.fileExists2(localPath);
                if (fileExists) {
                    listener.onStart();
                } else {
                    listener.onError(new VideoEditException("File is not exist.", "getTTS() failed:" +
                            "File is not exist."));
                }
            }
        });
    }
}
