/*
 * Provides a string input field for the video editor that edits its value through a date picker, a
 * time picker or a separate text-input activity, chosen by the bean's stringType. bindInputBean
 * fills the title, hint and initial value, and can draw a random line from a resource text file
 * for that value. Every accepted value then goes through setValueText, which updates the view, the
 * cached currentText and the select data before deactivating the component. Results from the text
 * activity come back through onActivityResult, matched by the component id. A value queued with
 * setPendingValue is launched into that activity on the next fragment resume.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.ui.InputStringActivity;

import app.jalvevan.JalveVan;
import app.media.util.TextWrapper;
import app.common.util.thread.ThreadUtils;
import com.yy.mobile.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.log.Logger;

public class InputStringComponent extends BaseInputComponent<String> {

    public View rootView;
    public TextView titleView;
    public TextView valueView;
    /**
     * Text queued by setPendingValue; it is handed to the input activity on the next resume and
     * then cleared.
     */
    public String pendingValue;

    /**
     * Date and time parts use -1 to mean not chosen yet; the pickers seed them from the current
     * clock on first open and later reopen at the last picked value.
     */
    public int year = -1;
    public int month = -1;
    public int day = -1;
    public int hour = -1;
    public int minute = -1;
    /**
     * Last value accepted through setValueText; getCurrentText prefers it over the view's text
     * when it is non-empty.
     */
    public String currentText = null;

    public InputStringComponent(
            @NonNull Context context,
            @NonNull ViewGroup parent,
            int maxId) {
        super(context, parent, maxId);
    }

    private void onValueClick(View view) {
        openEditor();
    }

    private void applyPendingValue() {
        // Clearing after the launch makes each queued value open the activity only once.
        if (pendingValue != null) {
            openInputActivity(pendingValue);
            pendingValue = null;
        }
    }

    private void onDateSet(DatePicker datePicker, int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        // The picker's month is zero-based, so one is added for display; a picked month of 0 is
        // shown as 01, in a year-month-day layout with two-digit month and day.
        setValueText(String.format(Locale.getDefault(), "%02d-%02d-%02d", year, month + 1, day));
    }

    private void onTimeSet(TimePicker timePicker, int h, int min) {
        hour = h;
        minute = min;
        setValueText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
    }

    public final void openEditor() {
        InputBean bean = getInputBean();
        // stringType is compared case-insensitively, and any other type, including null, falls
        // through to the text activity.
        if ("date".equalsIgnoreCase(bean.stringType)) {
            showDatePicker();
            return;
        }
        if ("time".equalsIgnoreCase(bean.stringType)) {
            showTimePicker();
            return;
        }
        openInputActivity(getCurrentText());
    }

    /**
     * Returns currentText when it is non-empty, otherwise the text shown in the view, which may be
     * a dropdown name set without going through setValueText.
     */
    public String getCurrentText() {
        if (currentText != null && currentText.length() > 0) {
            return currentText;
        }
        return valueView.getText().toString();
    }

    /**
     * True when either the first dropdown entry or the bean itself names a random text file;
     * bindInputBean uses it to decide whether the dropdown name becomes the selected value.
     */
    public final boolean hasRandomSource(InputBean bean) {
        return (bean.dropdown != null && !bean.dropdown.isEmpty()
                && !StringUtils.isEmpty(bean.dropdown.get(0).randomTextFromFile))
                || !StringUtils.isEmpty(bean.randomTextFromFile);
    }

    public final String wrapLongText(InputBean bean, String text) {
        // Wrapping applies only to multiline beans (multiline == 1) with a positive autoWrapLength
        // and text longer than it; with autoWrapLength 10 a 25-character text is wrapped, while an
        // 8-character one is returned unchanged.
        if (bean.multiline != 1 || bean.autoWrapLength <= 0 || text.length() <= bean.autoWrapLength) {
            return text;
        }
        return TextWrapper.Companion.wrapText(text, bean.autoWrapLength);
    }

    public final void setValueText(String text) {
        valueView.setText(text);
        currentText = text;
        setSelectData(text);
        deactivate();
    }

    public void setPendingValue(String value) {
        pendingValue = value;
    }

    public final void showDatePicker() {
        FragmentActivity activity = getFragment().getActivity();
        // Does nothing when the fragment is no longer attached to an activity.
        if (activity == null) {
            return;
        }

        if (year < 0) {
            Calendar calendar = java.util.Calendar.getInstance();
            year = calendar.get(java.util.Calendar.YEAR);
            month = calendar.get(java.util.Calendar.MONTH);
            day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(
                activity,
                R.style.VideoEditorTheme_DatePickerDialog,
                (datePicker, y, m, d) -> onDateSet(datePicker, y, m, d),
                year,
                month,
                day);
        dialog.show();
    }

    /**
     * The component id passed here is the request code that onActivityResult later matches.
     */
    public final void openInputActivity(String text) {
        InputStringActivity.launch(
                getFragment(),
                getInputBean(),
                text,
                getId(),
                tag,
                subTag,
                getKey());
    }

    /**
     * Reads the text file named by the first dropdown entry, or else by the bean, resolved against
     * the template key, and picks one of its lines at random. With a dropdown the pick is stored
     * as the first entry's name for bindInputBean to apply; otherwise it is set as the value
     * directly. A missing file or a read error leaves no candidates, so the random pick throws and
     * the outer catch logs it.
     */
    public final void loadRandomDropdownText(InputBean bean) {
        try {
            String textFile;
            if (bean.dropdown != null && !bean.dropdown.isEmpty()
                    && !StringUtils.isEmpty(bean.dropdown.get(0).randomTextFromFile)) {
                textFile = VideoEditOptions.getResAbsolutePath(getKey(), bean.dropdown.get(0).randomTextFromFile);
            } else if (!StringUtils.isEmpty(bean.randomTextFromFile)) {
                textFile = VideoEditOptions.getResAbsolutePath(getKey(), bean.randomTextFromFile);
            } else {
                return;
            }

            List<String> candidates = new ArrayList<>();
            try {
                File file = new File(textFile);
                if (file.isFile() && file.exists()) {
                    try (InputStreamReader readerInputStreamReader = new InputStreamReader(new FileInputStream(file));
                         BufferedReader bufferedReader = new BufferedReader(readerInputStreamReader)) {
                    String lineTxt;
                    int lineCount = 0;
                    // Each non-empty line is a candidate; anything after a '+' is dropped
                    while ((lineTxt = bufferedReader.readLine()) != null) {
                        if (!"".equals(lineTxt)) {
                            // Example: the line "Hello+extra" becomes the candidate "Hello".
                            candidates.add(lineCount, lineTxt.split("\\+")[0]);
                            lineCount++;
                        }
                    }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // The index is floor(random * size), so with 4 candidates it is 0 to 3.
            String text = candidates.get((int) (Math.random() * candidates.size()));
            if (bean.dropdown != null && !bean.dropdown.isEmpty()) {
                bean.dropdown.get(0).name = wrapLongText(bean, text);
            } else {
                setValueText(wrapLongText(bean, text));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.error("InputStringComponent", "resetBeanNameWithFile fail", exception);
        }
    }

    public final void showTimePicker() {
        FragmentActivity activity = getFragment().getActivity();
        if (activity == null) {
            return;
        }

        if (hour < 0) {
            Calendar calendar = java.util.Calendar.getInstance();
            hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            minute = calendar.get(java.util.Calendar.MINUTE);
        }

        // The final true argument shows the dialog in 24-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(
                activity,
                R.style.VideoEditorTheme_DatePickerDialog,
                (timePicker, h, min) -> onTimeSet(timePicker, h, min),
                hour,
                minute,
                true);
        dialog.show();
    }

    @Override
    public boolean onBackPressed(boolean showToast) {
        // Returns true when the field may be left, because it holds text or the bean ignores
        // validation. Otherwise it returns false and shows the bean's tips as a toast when
        // showToast is set.
        String text = getCurrentText();
        boolean withoutText = text == null || text.length() <= 0;
        if (!withoutText || getInputBean().ignoreValid) {
            return true;
        }
        if (getInputBean() != null && showToast) {
            JalveVan.getInstance().getToast().showText(getInputBean().tips);
        }
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean bean) {
        titleView.setText(bean.title);
        valueView.setHint(bean.tips);

        // Random text is loaded first so the dropdown name read below already holds the random
        // pick.
        if ((bean.dropdown != null && !bean.dropdown.isEmpty()
                && !StringUtils.isEmpty(bean.dropdown.get(0).randomTextFromFile))
                || !StringUtils.isEmpty(bean.randomTextFromFile)) {
            loadRandomDropdownText(bean);
        }

        // Without a dropdown the get(0) call throws; it is only logged as a warning and the value
        // stays as already set.
        try {
            // With a random source the dropdown name becomes the selected value; otherwise it is
            // only displayed.
            if (hasRandomSource(bean)) {
                setValueText(bean.dropdown.get(0).name);
            } else {
                valueView.setText(bean.dropdown.get(0).name);
            }
        } catch (Exception exception) {
            Logger.warn("InputStringComponent", exception.toString());
        }

        // A String selectData from the bean is applied last and overrides any dropdown or random
        // value.
        if (bean.selectData instanceof String) {
            setValueText((String) bean.selectData);
        }
    }

    @Override
    public void initListeners(@NonNull Context context) {
        View.OnClickListener clickListener = view -> onValueClick(view);
        valueView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        rootView = inflater.inflate(R.layout.video_editor_input_string, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        valueView = rootView.findViewById(R.id.value_et);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than the id or sub-id return false, marking the result as not handled here;
        // a sub-id result is consumed without action.
        if (requestCode != getId() && requestCode != getSubId()) {
            return false;
        }

        if (requestCode == getId() && resultCode == Activity.RESULT_OK) {
            // A cancelled activity still returns true and leaves the value unchanged.
            setValueText(InputStringActivity.parseContent(data));
        }
        return true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (pendingValue != null) {
            // Posting runs the launch after this resume call returns rather than inside it.
            ThreadUtils.getHandler().post(this::applyPendingValue);
        }
    }
}
