/*
 * Shows one list of debug options, countries or languages depending on the "type" argument, and
 * lets the user pick a row or type a custom value. onViewCreated reads the type, wires the
 * RecyclerView and adapter, and subscribes to the matching LiveData of a LocalSettingViewModel
 * scoped to the activity, so both pager tabs share one view model. Each emitted list is pushed
 * into the adapter, and its selected entry's value is copied into the edit text. Row clicks and
 * the custom button save through the view model, whose result handler reloads and emits a fresh
 * list.
 */
package app.settings.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.fly.base.service.CommonService;
import com.ai.fly.settings.R;
import com.ai.fly.settings.local.LocalSettingListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.textfield.TextInputEditText;

import app.util.KeyboardUtils;
import app.util.permission.ToastUtil;

import java.util.List;

import tv.athena.core.axis.Axis;

public class LocalSettingFragment extends Fragment {

    public RecyclerView                      recyclerView;
    public LocalSettingListAdapter           adapter;
    public LocalSettingViewModel             viewModel;
    /**
     * Runs on every new list: replaces the adapter rows, then refreshes the text field. The
     * adapter must exist first, which onViewCreated ensures by creating it before observing.
     */
    public Observer<List<DebugItem>> listObserver = new Observer<List<DebugItem>>() {
        @Override
        public void onChanged(List<DebugItem> items) {
            adapter.setNewData(items);
            showSelectedItem(items, true);
        }
    };

    /**
     * 0 selects the country list, any other value the language list; read from the arguments in
     * onViewCreated.
     */
    public int          type;
    public Button       customButton;
    public TextInputEditText customEditText;

    /**
     * Saves the tapped row and shows its value at once, without waiting for the reload that the
     * save triggers.
     */
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        DebugItem item = this.adapter.getItem(position);
        viewModel.saveDebugItem(item);
        showItem(item, false);

    }

    /**
     * Handles taps on a child view inside a row exactly like a row click.
     */
    private void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        DebugItem item = this.adapter.getItem(position);
        viewModel.saveDebugItem(item);
        showItem(item, false);
    }

    /**
     * Keeps the type in the arguments bundle so it survives fragment recreation; onViewCreated
     * reads it back under the same "type" key.
     */
    public static LocalSettingFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        LocalSettingFragment fragment = new LocalSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the item's value, or when item is null the debug country (type 0) or language
     * (otherwise) stored in CommonService; if that service is unavailable the text becomes empty.
     */
    public final void showItem(DebugItem item, boolean backup) {
        String value;
        if (item != null) {
            value = item.value;
        } else {
            CommonService commonService = Axis.Companion.getService(CommonService.class);
            if (commonService != null) {
                value = type == 0 ? commonService.getDebugCountry() : commonService.getDebugLanguage();
            } else {
                value = "";
            }
        }

        customEditText.setHint("");
        customEditText.setText(value);

    }

    /**
     * Keeps the last row marked selected, so if several are marked the later one wins; with none
     * marked it passes null and showItem falls back to the service value.
     */
    public final void showSelectedItem(List<DebugItem> items, boolean backup) {
        DebugItem selected = null;
        for (DebugItem item : items) {
            if (item.selected) {
                selected = item;
            }
        }
        showItem(selected, backup);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_setting_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Requires arguments set by newInstance; a fragment created without them gets null from
        // getArguments() and throws here.
        type = getArguments().getInt("type");
        recyclerView = view.findViewById(R.id.content_rv);
        customButton = view.findViewById(R.id.customBtn);
        customEditText = view.findViewById(R.id.customEt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new LocalSettingListAdapter();
        recyclerView.setAdapter(adapter);

        // Scoped to the activity, so the country and language tabs read and write the same view
        // model instance.
        viewModel = ViewModelProviders.of(getActivity()).get(LocalSettingViewModel.class);
        // The observer is bound to this fragment's lifecycle, and only the list matching this
        // tab's type feeds it.
        if (type == 0) {
            viewModel.countryData.observe(this, listObserver);
        } else {
            viewModel.languageData.observe(this, listObserver);
        }

        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the typed text and saves it as a new item of this tab's type; an empty
                // string is saved as it is, then a confirmation toast shows and the keyboard
                // hides.
                if (customEditText.getText() != null) {
                    String textStr = customEditText.getText().toString().trim();
                    DebugItem item = new DebugItem();
                    item.type = type;
                    item.value = textStr;
                    viewModel.saveDebugItem(item);
                    ToastUtil.showToast("已设置" + item.value);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });

        // Triggers the first load; its setValue reaches listObserver, which is already registered
        // above.
        refreshData();
    }

    /**
     * Rebuilds this tab's list from resources and the stored service value.
     */
    public final void refreshData() {
        if (type == 0) {
            viewModel.loadCountries();
        } else {
            viewModel.loadLanguages();
        }
    }
}
