/*
 * A chain step that writes the component's lyric list as JSON to the input bean's path under
 * resourceRoot, then forwards to the next handler. When getEmptyText returns null, nothing is
 * written. A failed write is reported and logged, but the chain still continues, so this step
 * never calls onFailure.
 */
package videoeditor.handler;

import android.content.Context;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputLyricStringComponent;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.NonNull;

import app.media.util.GsonUtils;
import app.jalvevan.JalveVan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.log.Logger;

public class LyricStringHandler extends ComponentHandler<InputLyricStringComponent> {
    public String resourceRoot;

    public LyricStringHandler(Context context, String resourceRoot) {
        context.getApplicationContext();
        this.resourceRoot = resourceRoot;
    }

    @Override
    public void process(@NonNull InputLyricStringComponent wrapper, EditCallback callback) {
        InputBean inputBean = wrapper.getInputBean();
        String content = wrapper.getEmptyText();
        // The path is resolved before the null check, although only the write uses it.
        String textPath = VideoEditOptions.getResAbsolutePath(resourceRoot, inputBean.path);

        if (null == content) {
            Logger.info("VideoEditorAPI", "InputStringHandler 用户没输入内容");
            forward(wrapper, callback);
            return;
        }
        // The JSON is built from getLyricList, not from content; content only decides whether a
        // write happens.
        String jsonStr = GsonUtils.toJsonDefault(wrapper.getLyricList());
        // FileOutputStream truncates any existing file, and try-with-resources closes it even when
        // the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(textPath))) {
            out.write(jsonStr.getBytes());
        } catch (IOException e) {
            JalveVan.getInstance().getReport().reportError(e);
            Logger.error("InputLyricStringHandler", "handleBySelf save json fail", e);
        }

        // Reached both after a successful write and after a caught IOException.
        forward(wrapper, callback);
    }
}
