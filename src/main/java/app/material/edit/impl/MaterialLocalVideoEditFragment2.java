/*
 * Runs the template editor with the SkyMedia editor fragment as its child by overriding the
 * parent's editor hooks. createEditPlayer builds the child from editOptions, and the other
 * overrides reach it through playerFragment. Each override that uses the child first checks with
 * hasEditPlayer that playerFragment is a VideoEditFragment; until then, calls show a toast, return
 * empty or null values, or do nothing. startExport feeds the editor's export events into the
 * inherited exportCallback, so the parent's handling of progress, result and failure is reused.
 */
package app.material.edit.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ai.fly.R;
import com.ai.fly.biz.material.edit.SystemSendToHelper;
import com.ai.material.videoeditor3.ui.VideoEditFragment;
import com.bi.basesdk.pojo.MaterialItem;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.mediapicker.MusicBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.lyric.constants.VideoEditor;
import app.media.util.AppUtil;
import app.util.permission.ToastUtil;
import io.reactivex.disposables.Disposables;

/**
 * The template editor for templates made for the SkyMedia engine (MaterialItem.sdkEngine 1, or the
 * "force SkyMedia" preference). It runs the same download, input and export flow as
 * {@link MaterialLocalVideoEditFragment}, with the SkyMedia editor (videoeditor3 VideoEditFragment)
 * as its editor child.
 */
public class MaterialLocalVideoEditFragment2 extends MaterialLocalVideoEditFragment {

    /**
     * Arguments travel in the Bundle rather than in fields, so they come back with the fragment
     * when the system recreates it.
     */
    public static MaterialLocalVideoEditFragment2 newInstance(MaterialItem materialItem, int materialItemFrom, SystemSendToHelper.SendToParams sendToParams) {
        MaterialLocalVideoEditFragment2 fragment = new MaterialLocalVideoEditFragment2();
        Bundle args = new Bundle();
        // The same keys as MaterialLocalVideoEditFragment.newInstance; onCreate reads them.
        args.putSerializable("arg_material_item", materialItem);
        args.putInt("from_flag", materialItemFrom);
        args.putSerializable("ext_key_send_to_params", sendToParams);
        fragment.setArguments(args);
        return fragment;
    }

    /** After a purchase: hides or shows the pro entry and the watermark button for the membership now held. */
    public void refreshWatermarkState() {
        // Delegates to refreshProViews, which also updates the editor's watermark button once the
        // editor exists.
        refreshProViews();
    }

    @Override
    protected Fragment createEditPlayer() throws VideoEditException {
        // Uses editOptions as they stand when the parent asks for the child; a VideoEditException
        // from the editor passes up to the caller.
        return VideoEditor.INSTANCE.createFragment(getActivity(), editOptions);
    }

    @Override
    protected boolean hasEditPlayer() {
        // instanceof is false for null, so this also tells whether the child has been created yet.
        return playerFragment instanceof VideoEditFragment;
    }

    /**
     * Casts without checking, so callers need a VideoEditFragment child here (hasEditPlayer true).
     */
    @Override
    protected void cancelEditPlayerSave() {
        ((VideoEditFragment) playerFragment).cancelExport();
    }

    /** Exports the SkyMedia timeline to a new MP4 under the output folder; the host's export callback follows it. */
    @Override
    public void startExport(boolean addOffStationWaterRemove) {
        // Before the editor exists, the user gets the prepare toast and no export starts.
        if (!hasEditPlayer()) {
            ToastUtil.showInfo(R.string.str_app_material_prepare);
            return;
        }
        VideoEditFragment editor = (VideoEditFragment) playerFragment;
        editor.close();
        // Clears progress messages from an earlier run and resets the finished flag, so the
        // callback starts as a fresh export.
        exportCallback.removeProgressMessages();
        exportCallback.finished = false;
        // No separator is inserted, so outputVideoPath needs its trailing one: "/x/out/" with
        // timestamp "123" gives "/x/out/123.mp4".
        File output = new File(editOptions.outputVideoPath + AppUtil.timestampNow() + ".mp4");
        editor.exportVideo(output, addOffStationWaterRemove, new app.lyric.constants.ExportCallback() {
            @Override
            public void onPreExport() {
                // The host callback expects a subscription at the start; an empty Disposable is
                // given because this export is not an Rx stream.
                exportCallback.onSubscribe(Disposables.empty());
            }

            @Override
            public void onProgress(int progress) {
                exportCallback.onProgressChanged(progress);
            }

            @Override
            public void onSuccess(File file) {
                // Reports the file's absolute path with an empty extras map.
                exportCallback.onResultWithExtras(file.getAbsolutePath(), new HashMap<>());
            }

            @Override
            public void onError(int code, String message) {
                // The editor's code goes into the exception's second text: code 3 gives "SkyMedia
                // export failed, code 3".
                exportCallback.onFailure(new VideoEditException(message, "SkyMedia export failed, code " + code));
            }

            @Override
            public void onCancelExport() {
                // A cancel only stops the progress messages; neither a result nor a failure
                // reaches exportCallback.
                exportCallback.removeProgressMessages();
            }
        });
    }

    @Override
    public List<String> getOutputPaths() {
        if (hasEditPlayer()) {
            // Falls back to an empty list both without an editor and when the editor returns null,
            // so callers never get null.
            List<String> images = ((VideoEditFragment) playerFragment).getInputImages();
            if (images != null) {
                return images;
            }
        }
        return new ArrayList<>(0);
    }

    @Override
    public MusicBean getInputMusic() {
        return hasEditPlayer() ? ((VideoEditFragment) playerFragment).getInputMusic() : null;
    }

    @Override
    public String getFirstVideoPath() {
        return hasEditPlayer() ? ((VideoEditFragment) playerFragment).getFirstVideoPath() : null;
    }

    @Override
    public void refreshProViews() {
        // The parent's pro views are refreshed first; then the watermark button shows for
        // non-members, with waterBtnListener as its click handler.
        super.refreshProViews();
        if (hasEditPlayer()) {
            ((VideoEditFragment) playerFragment).setWatermarkBtnVisible(!isMember(), waterBtnListener);
        }
    }
}
