/*
 * Synthesises speech for the user's text into the input's ttsPath, using the voice name, speed,
 * pitch and volume from the input bean. Synthesis is skipped, and the chain forwarded at once,
 * when there is no text or ttsPath, or when a cached WAV named from the same settings already
 * exists. Otherwise the pipeline continues as soon as synthesis reports that it has started.
 */
package videoeditor.handler;

import android.content.Context;
import android.text.TextUtils;

import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputStringComponent;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.NonNull;

import app.jalvevan.EditListener;
import app.jalvevan.JalveVan;

import java.io.File;
import java.util.Locale;

import com.yy.mobile.util.MD5Utils;
import app.log.Logger;

/**
 * 通过语音合成生成音频到指定文件 ttsPath
 */
public class InputTtsHandler extends ComponentHandler<InputStringComponent> {

    public String baseDir;

    public InputTtsHandler(Context appContext, String baseDir) {
        appContext.getApplicationContext();
        this.baseDir = baseDir;
    }

    @Override
    public void process(@NonNull final InputStringComponent component, final EditCallback callback) {
        final InputBean inputBean = component.getInputBean();
        String userInput = component.getCurrentText();
        if (userInput == null) {
            Logger.info("VideoEditorAPI", "InputTTSHandler 用户没输入内容");
            forward(component, callback);
            return;
        }

        if (!needsTts(inputBean, userInput)) {
            forward(component, callback);
            return;
        }

        String outputPath = VideoEditOptions.getResAbsolutePath(baseDir, inputBean.ttsPath);
        JalveVan.getInstance().getTts().synthesize(userInput, inputBean.ttsName, inputBean.ttsSpeed, inputBean.ttsPit, inputBean.ttsVolume, outputPath, new EditListener() {
            @Override
            public void onError(VideoEditException e) {
                callback.onFailure(component, e);
            }

            @Override
            public void onStart() {
                // Forwarding happens when synthesis starts, not when the audio file is complete.
                forward(component, callback);
            }

            @Override
            public boolean isCanceled() {
                // Cancellation of the edit chain is passed through so synthesis can stop.
                return callback.isCanceled();
            }
        });
    }

    public final String buildTtsCacheName(InputBean inputBean, String userInput) {
        // The key covers the text, ttsPath, ttsName, volume and speed. Any change to these gives a
        // different MD5 file name.
        String cacheKey = String.format(Locale.getDefault(), "content:%s, tts_path:%s,tts_name:%s,tts_volume:%d,tts_speed:%d", userInput,
                inputBean.ttsPath, inputBean.ttsName, inputBean.ttsVolume, inputBean.ttsSpeed);
        return MD5Utils.getMD5String(cacheKey) + ".wav";
    }

    public final boolean ttsFileExists(InputBean inputBean, String userInput) {
        String ttsCache = buildTtsCacheName(inputBean, userInput);
        File ttsFile = new File(VideoEditOptions.getResAbsolutePath(baseDir, ttsCache));

        return ttsFile.exists();
    }

    public final boolean needsTts(InputBean inputBean, String userInput) {
        // True only for a non-empty ttsPath and text with no cached WAV for those settings.
        return !TextUtils.isEmpty(inputBean.ttsPath) && !TextUtils.isEmpty(userInput) && !ttsFileExists(inputBean, userInput);
    }
}
