/*
 * Copies the processed music into the template's audio slot, optionally writes a clipped lyric
 * JSON beside it, and optionally splits the music into rhythm segments before passing the
 * component on. Lyric write failures are only logged, while a failed music copy is reported
 * through the callback and stops the chain. When auto-segmenting is on, forwarding happens later
 * from the analyzer's callback, so process returns before the next handler runs.
 */
package videoeditor.handler;

import android.content.Context;
import android.text.TextUtils;

import com.dralavo.audioanalyzer.AudioAnalyzer;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputMusicComponent;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.util.OrangeFilterUtil;

import androidx.annotation.NonNull;

import app.jalvevan.JalveVan;
import app.media.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;

import app.log.Logger;

public class InputMusicHandler extends ComponentHandler<InputMusicComponent> {
    public Context appContext;
    public String resDir;

    public InputMusicHandler(Context context, String resDir) {
        appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    public void process(@NonNull InputMusicComponent inputMusicComponent, EditCallback callback) {
        InputBean bean = inputMusicComponent.getInputBean();
        String inputPath = inputMusicComponent.getProcessedMusicPath();
        String inputLyricPath = inputMusicComponent.getLyricPath();
        // Without a processed music path the component is forwarded unchanged and no files are
        // written.
        if (inputPath == null) {
            forward(inputMusicComponent, callback);
            return;
        }
        Logger.info("InputMusicHandler", "inputPath="+inputPath);
        File destFile = new File(VideoEditOptions.getResAbsolutePath(resDir, bean.path));

        // 剪切一份歌词出来
        if(inputMusicComponent.isClearVisible()){
            if (!TextUtils.isEmpty(inputLyricPath)) {
                File destLyricFile = new File(bean.getMusicLyric(resDir));
                // Opening the stream creates or truncates the destination, so the existence check
                // below hinges mainly on the source lyric file.
                try (FileOutputStream fos = new FileOutputStream(destLyricFile)) {
                    MusicBean musicBean = inputMusicComponent.getMusicBean();
                    File srcLyricFile = new File(inputLyricPath);
                    if (srcLyricFile.exists() && destLyricFile.exists()) {
                        //裁切歌词
                        int startTime = 0;
                        if (musicBean != null) {
                            // The clip start time shifts the lyric timing to match the clipped
                            // music; it is 0 when there is no music bean.
                            startTime = musicBean.clipStartTime;
                        }
                        String jsonString = OrangeFilterUtil.lyricsToJson(srcLyricFile.getPath(), startTime, bean.autoWrapLength);
                        fos.write(jsonString.getBytes());
                    } else {
                        // An empty JSON array is written when the lyrics can't be read, so the
                        // destination still holds valid JSON.
                        fos.write("[]".getBytes());
                    }
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Logger.error("InputMusicHandler", "copy lyric fail", e);
                }
            } else {
                File destLyricFile = new File(bean.getMusicLyric(resDir));
                // Only lyrics already in place are cleared to "[]"; no file is created when none
                // exists.
                if (destLyricFile.exists()) {

                    try (FileOutputStream fos = new FileOutputStream(destLyricFile)) {
                        fos.write("[]".getBytes());
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        Logger.error("InputMusicHandler", "copy lyric fail", e);
                    }
                }

            }
        }

        // The destination is prepared before the copy opens it for writing.
        FileUtils.prepareFile(destFile);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            fis = new FileInputStream(inputPath);
            app.media.util.FileUtils.copyStream(fis, fos);
        } catch (FileNotFoundException e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(inputMusicComponent, new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(1)", e));
            return;
        } catch (IOException e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(inputMusicComponent, new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(2)", e));
            return;
        } catch (Exception e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(inputMusicComponent, new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(3)", e));
            return;
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(fis);
        }

        //开始切分音频
        if (bean.autoSegmenting) {
            String segmentFilepath = bean.getMusicSegmentFilePath(resDir);
            // The analyzer reads the music from getMusicPath, while the copy above used the
            // processed path.
            String audioFilepath = inputMusicComponent.getMusicPath();
            AudioAnalyzer.Companion.divideAudioByRhythm(audioFilepath, new AudioAnalyzer.DivideListener() {

                @Override
                public void onDivided(@NotNull ArrayList<Float> results) {
                    JSONObject json = new JSONObject();
                    try {
                        // Results are stored as a segments array, for example
                        // {"segments":[0.0,1.5,3.2]}.
                        json.put("segments", new JSONArray(results));
                        saveSegments(InputMusicHandler.this, json, segmentFilepath);
                        // Forwarding waits until the segment file is written, so later handlers
                        // can read it.
                        forward(inputMusicComponent, callback);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NotNull String error) {
                    Logger.errorFormat("InputMusicHandler", "divideAudioByRhythm fail", error);
                    // The analyzer's error text becomes both the message and the cause of the
                    // failure.
                    callback.onFailure(inputMusicComponent, new VideoEditException(error, new Exception(error)));
                }
            });
        } else {
            forward(inputMusicComponent, callback);
        }
    }

    public static void saveSegments(InputMusicHandler handler, JSONObject json, String path) {
        handler.writeJsonFile(json, path);
    }

    public final void writeJsonFile(JSONObject json, String path) {
        final File file = new File(path);

        // FileWriter replaces any existing file. I/O errors are only printed, so callers can't
        // tell whether the write succeeded.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            out.write(json.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
