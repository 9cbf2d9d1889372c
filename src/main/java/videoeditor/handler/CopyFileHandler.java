/*
 * A chain step that copies the files of the selected dropdown option onto the paths in the
 * component's input bean, with every path resolved under resourceRoot. When nothing is selected it
 * simply forwards to the next handler. The uiinfo copy is best-effort: any failure is printed and
 * ignored. The main file copy decides the outcome. On success the step forwards along the chain.
 * On failure the error is reported through JalveVan and the chain ends with onFailure, which uses
 * one message for an IOException and another for any other exception.
 */
package videoeditor.handler;

import android.content.Context;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputEffectComponent;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.NonNull;

import app.media.util.FileUtils;
import app.jalvevan.JalveVan;

import java.io.File;
import java.io.IOException;

/**
 * 就拷贝一个文件
 */
public class CopyFileHandler extends ComponentHandler<InputEffectComponent> {
    /**
     * Stores the application context rather than the caller's context; it is used only to look up
     * the failure messages.
     */
    public Context appContext;
    public String resourceRoot;

    public CopyFileHandler(Context context, String resourceRoot) {
        this.appContext = context.getApplicationContext();
        this.resourceRoot = resourceRoot;
    }

    @Override
    public void process(@NonNull InputEffectComponent wrapper, EditCallback callback) {
        InputBean inputBean = wrapper.getInputBean();
        InputBean.Dropdown selected = wrapper.getSelectedDropdown();
        if (null == selected) {
            forward(wrapper, callback);
            return;
        }

        try {
            // Source paths come from the selected dropdown entry and target paths from the input
            // bean, so the chosen option's files overwrite the bean's own files.
            File fromUiinfo = new File(VideoEditOptions.getResAbsolutePath(resourceRoot, selected.uiinfoPath));
            File toUiinfo = new File(VideoEditOptions.getResAbsolutePath(resourceRoot, inputBean.uiinfoPath));
            FileUtils.prepareFile(toUiinfo);
            FileUtils.copyFile(fromUiinfo, toUiinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File fromFile = new File(VideoEditOptions.getResAbsolutePath(resourceRoot, selected.path));
            File toFile = new File(VideoEditOptions.getResAbsolutePath(resourceRoot, inputBean.path));
            FileUtils.prepareFile(toFile);
            FileUtils.copyFile(fromFile, toFile);
            // forward sits inside the try, so an exception thrown further down the chain is also
            // caught below and turned into onFailure for this component.
            forward(wrapper, callback);
        } catch (IOException e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(wrapper, new VideoEditException(appContext.getString(R.string.video_editor_video_exception_copy_fail1), e));
        } catch (Exception e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(wrapper, new VideoEditException(appContext.getString(R.string.video_editor_video_exception_copy_fail2), e));
        }
    }
}
