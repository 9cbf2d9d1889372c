/*
 * An input control that shows a title and the currently chosen dropdown option. Tapping the value
 * or the arrow opens a single-choice dialog listing the bean's dropdown names. Choosing an entry
 * stores it as the bean's selectData, updates the label and calls deactivate so the state handler
 * hears of the change.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.widget.VeSingleChoiceDialog;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class InputEffectComponent extends BaseInputComponent<InputBean.Dropdown> {
    /**
     * These fields have no initializers, so the values set by inflateViews inside the super
     * constructor are not overwritten afterwards.
     */
    public TextView titleView;
    public TextView valueView;
    public ImageButton dropDownButton;
    public View rootView;
    public InputBean.Dropdown selectedDropdown;

    public InputEffectComponent(@NonNull Context context, @NonNull ViewGroup parent, int index) {
        super(context, parent, index);
    }

    public InputBean.Dropdown getSelectedDropdown() {
        return selectedDropdown;
    }

    public final void showChoiceDialog() {
        InputBean inputBean = getInputBean();
        if (inputBean == null || inputBean.dropdown == null || inputBean.dropdown.size() <= 0) {
            return;
        }
        // This needs attachToFragment to have run first, because getFragment() is used without a
        // null check.
        FragmentActivity activity = getFragment().getActivity();
        if (activity == null) {
            return;
        }
        try {
            // With nothing selected an empty name is used, which can still match a dropdown entry
            // whose name is empty.
            String selDropdown = selectedDropdown == null ? "" : selectedDropdown.name;

            // -1 shows the dialog with no preselected entry. The search does not stop at the first
            // hit, so with duplicate names the last one is marked.
            int selIdx = -1;
            String[] names = new String[inputBean.dropdown.size()];
            for (int i = 0; i < inputBean.dropdown.size(); ++i) {
                names[i] = inputBean.dropdown.get(i).name;
                if (selDropdown.equals(inputBean.dropdown.get(i).name)) {
                    selIdx = i;
                }
            }
            VeSingleChoiceDialog dialog = new VeSingleChoiceDialog(activity);
            dialog.setItems(Arrays.asList(names), selIdx);
            // The bean captured here is the one current when the dialog opened, and the chosen
            // index refers to its dropdown list.
            dialog.setOnItemChoiceListener((dialog2, which, data) -> onItemChosen(inputBean, dialog2, which, data));

            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only printed. The control stays
            // as it was.
            e.printStackTrace();
        }
    }

    private void onItemChosen(InputBean inputBean, VeSingleChoiceDialog dialog, int which, List data) {
        // An index outside the dropdown list leaves the selection and label unchanged.
        if(which >= 0 && which < inputBean.dropdown.size()) {
            selectedDropdown = inputBean.dropdown.get(which);

            // 绑定数据
            setSelectData(selectedDropdown);
            valueView.setText(selectedDropdown.name);
            // This runs only after a valid choice, so the handler sees the new selectData.
            deactivate();
        }
        // The dialog is closed whether or not the index was valid.
        dialog.dismiss();
    }

    @Override
    public void bindInputBean(@NonNull InputBean inputBean) {
        titleView.setText(inputBean.title);
        // A Dropdown already stored as selectData takes priority, which keeps an earlier choice
        // across rebinding.
        if (inputBean.selectData instanceof InputBean.Dropdown) {
            selectedDropdown = (InputBean.Dropdown) inputBean.selectData;
        } else if (inputBean.dropdown != null && inputBean.dropdown.size() > 0) {
            selectedDropdown = inputBean.dropdown.get(0);
        }

        if (null != selectedDropdown) {
            valueView.setText(selectedDropdown.name);
        } else {
            // The tips text is shown only when there is no selection at all.
            valueView.setText(inputBean.tips);
        }
    }

    @Override
    public void initListeners(@NonNull Context context) {
        // Both views share one listener, and the clicked view is ignored.
        View.OnClickListener listener = this::onViewClicked;

        valueView.setOnClickListener(listener);
        dropDownButton.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        rootView = inflater.inflate(R.layout.video_editor_input_effect, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        valueView = rootView.findViewById(R.id.value_tv);
        dropDownButton = rootView.findViewById(R.id.drop_down_ib);
    }

    private void onViewClicked(View view) {
        showChoiceDialog();
    }

    @Override
    public boolean onBackPressed(boolean superResult) {
        return true;
    }
}
