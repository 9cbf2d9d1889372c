/*
 * Provides a lyric input whose lines are read from a JSON file named by the bean's path under this
 * key's resource directory. The parsed list is cached in lyricList, and the first line's text is
 * shown in valueView. Tapping the title or the value opens the lyric editor with request code
 * getId(). Its result replaces the list through setLyricList, which also deactivates the
 * component.
 */
package com.yy.bi.videoeditor.component;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.ui.InputLyricActivity;
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo;

import app.media.util.GsonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import app.log.Logger;

public class InputLyricStringComponent extends BaseInputComponent {

    public View rootView;
    public TextView titleView;
    public TextView valueView;
    public List<OfLrcInfo> lyricList = null;

    public InputLyricStringComponent(@NonNull Context context, @NonNull ViewGroup container, int rid) {
        super(context, container, rid);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean inputBean) {
        titleView.setText(inputBean.title);
        valueView.setHint(inputBean.tips);
        // This fills the lyricList cache as a side effect. Its return value is not needed here.
        getLyricList();
        if (lyricList != null && lyricList.size() > 0) {
            valueView.setText(lyricList.get(0).text);
        }
    }

    public String getEmptyText() {
        return "";
    }

    @Override
    public void initListeners(@NonNull Context context) {
        valueView.setOnClickListener(this::onValueClick);
        titleView.setOnClickListener(this::onTitleClick);
    }

    private void onValueClick(View v) {
        openLyricEditor();
    }

    private void onTitleClick(View v) {
        openLyricEditor();
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        rootView = inflater.inflate(R.layout.video_editor_input_lyric, container, false);
        titleView = rootView.findViewById(R.id.title_tv);
        valueView = rootView.findViewById(R.id.value_et);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getId() && requestCode != getSubId()) {
            return false;
        }
        // Results under getSubId() are claimed, returning true, but change nothing. Results under
        // getId() are applied only when the result is OK.
        if (requestCode == getId() && resultCode == Activity.RESULT_OK) {
            List<OfLrcInfo> lyricResult = InputLyricActivity.extractLyrics(data);
            setLyricList(lyricResult);
        }
        return true;
    }

    @Override
    public boolean onBackPressed(boolean isHook) {
        // This never blocks leaving, so an unedited lyric is accepted as it is.
        return true;
    }

    public List<OfLrcInfo> getLyricList() {
        // Only a null cache triggers a read, so the file is parsed once. After a failed read it
        // stays null and the read is tried again on the next call.
        if (lyricList == null) {
            String absPath = VideoEditOptions.getResAbsolutePath(getKey(), getInputBean().path);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(absPath)))) {
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which is harmless for JSON but would merge
                // line breaks inside string values.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                lyricList = GsonUtils.fromJsonType(sb.toString(), new TypeToken<List<OfLrcInfo>>() {
                }.getType());
            } catch (FileNotFoundException e) {
                Logger.error("InputLyricStringComponent", "getLyricList fail", e);
            } catch (IOException e) {
                Logger.error("InputLyricStringComponent", "getLyricList fail(1)", e);
            }
        }
        return lyricList;
    }

    public final void openLyricEditor() {
        // If the lyrics can't be loaded, the editor is not opened.
        if (getLyricList() == null) return;
        InputLyricActivity.startLyricEditor(getFragment(), getInputBean(), getLyricList(), getId(), tag, subTag, getKey());
    }

    public final void setLyricList(List<OfLrcInfo> lyricResult) {
        // A null result clears the text but keeps the previous list and does not deactivate. An
        // empty list is stored, leaves the text unchanged, and still deactivates.
        if (lyricResult == null) {
            valueView.setText("");
            return;
        }
        lyricList = lyricResult;
        if (lyricList.size() > 0) {
            valueView.setText(lyricList.get(0).text);
        }
        deactivate();
    }
}
