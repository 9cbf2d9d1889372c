/*
 * Writes the user's text into the template's JSON config at every location the input's keys name,
 * then moves on to the next handler. A null input leaves the file untouched. Long single-field
 * text may be wrapped first. The config is read, modified in place and rewritten over the same
 * path.
 */
package videoeditor.handler;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputStringComponent;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.NonNull;

import app.media.util.FileUtils;
import app.media.util.TextWrapper;

import app.jalvevan.JalveVan;

import app.video.editor.JsonReplaceUtils;

import java.util.List;

import app.log.Logger;

/**
 * 文本替换 -- 根据 input bean 配置，将所有匹配的字段更新为用户输入的内容
 */
public class InputStringHandler extends ComponentHandler<InputStringComponent> {

    public Context appContext;
    public String baseDir;
    public InputStringHandler(Context appContext, String baseDir) {
        this.appContext = appContext.getApplicationContext();
        this.baseDir = baseDir;
    }

    @Override
    public void process(@NonNull final InputStringComponent component, final EditCallback callback) {
        InputBean inputBean = component.getInputBean();
        String userInput = component.getCurrentText();
        String configPath = VideoEditOptions.getResAbsolutePath(baseDir, inputBean.path);

        if (userInput == null) {
            Logger.info("VideoEditorAPI", "InputStringHandler 用户没输入内容");
            forward(component, callback);
            return;
        }

        // Wrapping applies only to multiline inputs with a positive limit that the text exceeds,
        // e.g. 30 characters with a limit of 12.
        if (inputBean.multiline == 1 && inputBean.autoWrapLength > 0 && userInput.length() > inputBean.autoWrapLength) {
            userInput = TextWrapper.Companion.wrapText(userInput, inputBean.autoWrapLength);
        }

        // With no keys there is nothing to replace and the file is left as is.
        if (inputBean.keys != null && inputBean.keys.size() > 0) {
            String configString = FileUtils.readAsString(configPath);

            // An unreadable config ends the chain with a failure and does not forward.
            if (configString == null) {
                callback.onFailure(
                        component,
                        new VideoEditException(String.format(appContext.getString(R.string.video_editor_read_file_error), configPath),
                                "InputStringHandler Can not read file." + configPath));

            } else {
                try {
                    Gson gson = new Gson();
                    //convert the list to json string
                    JsonParser parser = new JsonParser();
                    // The key list is round-tripped through Gson into a JsonArray, the form the
                    // replace helper takes.
                    JsonArray array = parser.parse(gson.toJson(inputBean.keys, List.class)).getAsJsonArray();

                    JsonElement element = parser.parse(configString);
                    // The parsed element is modified in place and then serialised back over the
                    // same config path.
                    JsonReplaceUtils.replaceJsonValuesFromString(userInput, element, array);
                    String json = gson.toJson(element);
                    FileUtils.writeStringToFile(configPath, json);
                } catch (Exception e) {
                    // Any parse, replace or write error is reported and turned into a failure, and
                    // the chain stops.
                    JalveVan.getInstance().getReport().reportError(e);
                    callback.onFailure(component, new VideoEditException(appContext.getString(R.string.video_editor_replace_word_fail), e));
                    return;
                }
                forward(component, callback);
            }

        } else {
            forward(component, callback);
        }
    }
}
