package app.video.main.ui.camera.filter;

import android.content.Context;

import com.bi.minivideo.main.camera.edit.model.EffectCategory;
import com.bi.minivideo.main.camera.edit.model.EffectDataResult;
import com.bi.minivideo.main.camera.edit.model.EffectItem;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.event.FilterItemAddEvent;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.camera.filter.presenter.EditSessionManager;
import app.core.naming.BitmapFileWriter;
import app.gson.AppStorage;
import app.log.Logger;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tv.athena.core.sly.Sly;

/**
 * The camera's list of colour filters, shared by the record and edit screens: the filter loader
 * sets it, the beauty/filter panels show a copy of it.
 * <p>
 * The filters come with the app: {@link #FILTER_LIST} is the effect server's filter list
 * ({@code filter/common}, the categories with their items) and each item's {@code url} names its
 * zip among the assets, which is unpacked where a downloaded effect goes (appDir/id/md5).
 */
public final class FilterModel {

    private static final String TAG = "FilterModel";
    static final String FILTER_LIST = "filter/common.json";

    private static final FilterModel INSTANCE = new FilterModel();

    private final List<LocalEffectItem> filterItems = new ArrayList<>();
    private boolean loading;

    private FilterModel() {
    }

    public static FilterModel instance() {
        return INSTANCE;
    }

    public void setFilterItems(List<LocalEffectItem> items) {
        synchronized (filterItems) {
            filterItems.clear();
            if (items != null) {
                filterItems.addAll(items);
            }
        }
    }

    public void addFilterItem(LocalEffectItem item) {
        if (item == null) {
            return;
        }
        synchronized (filterItems) {
            if (!filterItems.contains(item)) {
                filterItems.add(item);
            }
        }
    }

    /** A snapshot of the list, safe to hand to an adapter. */
    public List<LocalEffectItem> getFilterItemsCopy() {
        synchronized (filterItems) {
            return new ArrayList<>(filterItems);
        }
    }

    /**
     * Loads the bundled filters once, in the background. Each ready filter is added to the list and
     * announced to the open filter panels ({@link FilterItemAddEvent}); the whole list then goes to
     * the filter listener of the camera session.
     */
    public void loadFilters(Context context) {
        synchronized (filterItems) {
            if (loading || !filterItems.isEmpty()) {
                return;
            }
            loading = true;
        }
        Context app = context.getApplicationContext();
        Observable.fromCallable(() -> readFilters(app))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    for (LocalEffectItem item : items) {
                        addFilterItem(item);
                        Sly.Companion.postMessage(new FilterItemAddEvent(item));
                    }
                    loading = false;
                    EditSessionManager.getInstance().deliverFilterList();
                }, error -> {
                    loading = false;
                    Logger.error(TAG, error, "load filters failed");
                });
    }

    /** The listed filters whose zip unpacked to an effect file, ready to use (state 5). */
    private static List<LocalEffectItem> readFilters(Context context) throws Exception {
        EffectDataResult result;
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILTER_LIST), StandardCharsets.UTF_8)) {
            result = new Gson().fromJson(reader, EffectDataResult.class);
        }
        List<LocalEffectItem> items = new ArrayList<>();
        if (result == null || result.data == null) {
            return items;
        }
        for (EffectCategory category : result.data) {
            for (EffectItem info : category.icons) {
                LocalEffectItem item = new LocalEffectItem();
                item.setInfo(info);
                item.setCategoryId(category.id);
                item.unzipPath = AppStorage.appDir() + File.separator + info.id + File.separator + info.md5;
                File effect = effectFile(item.unzipPath);
                if (effect == null && BitmapFileWriter.unzipAsset(context, info.url, item.unzipPath) > 0) {
                    effect = effectFile(item.unzipPath);
                }
                if (effect == null) {
                    Logger.error(TAG, "no effect file in " + info.url);
                    continue;
                }
                item.effectPath = effect.getPath();
                item.state = 5;
                item.downloadPercent = 100;
                items.add(item);
            }
        }
        return items;
    }

    private static File effectFile(String dir) {
        File[] files = new File(dir).listFiles((folder, name) -> name.endsWith(".ofeffect"));
        return files == null || files.length == 0 ? null : files[0];
    }
}
