/*
 * Builds the country and language option lists from paired resource arrays and publishes them
 * through two LiveData fields. Each row's selected flag comes from comparing its code with the
 * value CommonService currently stores. saveDebugItem sends a value to CommonService as a call
 * through newCall, and the result handler reloads the matching list so observers see the new
 * selection.
 */
package app.settings.local;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ai.fly.base.service.CommonService;
import com.ai.fly.settings.R;

import app.filecache.DeviceInfo;

import app.cache.call.CallResult;
import app.cache.call.CallViewModel;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;

public class LocalSettingViewModel extends CallViewModel {
    public final MutableLiveData<List<DebugItem>> countryData = new MutableLiveData<>();
    public final MutableLiveData<List<DebugItem>> languageData = new MutableLiveData<>();

    public LocalSettingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Reloads whatever the call result is, so the list reflects the value the service now reports.
     */
    private void onCountryResult(CallResult result) {
        loadCountries();
    }

    private void onLanguageResult(CallResult result) {
        loadLanguages();
    }

    /**
     * Must run on the main thread because setValue is used. Code and brief arrays are read at the
     * same index, so the brief array needs at least as many entries. An empty code keeps an empty
     * value, but its label shows the device country: brief "Default" with device country "US"
     * gives "Default(US)".
     */
    public void loadCountries() {
        String[] countryCodeArray = getApplication().getResources().getStringArray(R.array.debug_country_code_arr);
        String[] countryBriefArray = getApplication().getResources().getStringArray(R.array.debug_country_brief_arr);
        String countryDefValue = Axis.Companion.getService(CommonService.class).getDebugCountry();
        List<DebugItem> items = new ArrayList<>(countryCodeArray.length);
        for (int i = 0; i < countryCodeArray.length; i++) {
            DebugItem item = new DebugItem();
            item.type = 0;
            item.value = countryCodeArray[i];
            String value = TextUtils.isEmpty(countryCodeArray[i]) ? DeviceInfo.getCountry() : countryCodeArray[i];
            item.label = String.format("%s(%s)", countryBriefArray[i], value);
            // TextUtils.equals compares contents and counts two nulls as equal.
            item.selected = TextUtils.equals(item.value, countryDefValue);
            items.add(item);
        }
        countryData.setValue(items);
    }

    /**
     * Same steps as loadCountries for the language arrays, with type 1 and the device language
     * filling empty codes.
     */
    public void loadLanguages() {
        String[] langCodeArray = getApplication().getResources().getStringArray(R.array.debug_language_code_arr);
        String[] langBriefArray = getApplication().getResources().getStringArray(R.array.debug_language_brief_arr);
        String langDefValue = Axis.Companion.getService(CommonService.class).getDebugLanguage();
        List<DebugItem> items = new ArrayList<>(langCodeArray.length);
        for (int i = 0; i < langCodeArray.length; i++) {
            DebugItem item = new DebugItem();
            item.type = 1;
            item.value = langCodeArray[i];
            String value = TextUtils.isEmpty(langCodeArray[i]) ? DeviceInfo.getLanguage() : langCodeArray[i];
            item.label = String.format("%s(%s)", langBriefArray[i], value);
            item.selected = TextUtils.equals(item.value, langDefValue);
            items.add(item);
        }
        languageData.setValue(items);
    }

    /**
     * Type 0 saves a country; every other type saves a language. Each call's handler reloads the
     * matching list.
     */
    public void saveDebugItem(DebugItem item) {
        if (item.type == 0) {
            newCall(Axis.Companion.getService(CommonService.class).setDebugCountry(item.value), this::onCountryResult);
        } else {
            newCall(Axis.Companion.getService(CommonService.class).setDebugLanguage(item.value), this::onLanguageResult);
        }
    }
}
