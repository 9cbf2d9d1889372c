package app.base.main.module.camera.filter;

import com.bi.minivideo.main.camera.edit.VideoFilterFragment;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.bi.minivideo.opt.EditPrivate;

import app.ar.filter.EffectEngine;
import app.camera.filter.presenter.VideoFilterPresenter;
import app.video.decode.IdGenerator;
import app.video.effect.ui.base.EffectHolder;
import edit.draft.EditDraftController;

/**
 * The filter of the edit screen's player: swiping the filter layer blends the current filter with
 * its neighbour on the player's effect engine, and the chosen filter (name, engine id, strength) is
 * written to the draft's edit data so it comes back when the draft is reopened.
 */
public class FilterManager extends VideoFilterPresenter<EffectEngine> {

    /** Engine effect type of a (double colour-table) filter. */
    public static final int TYPE_FILTER = 2;

    private final VideoFilterFragment host;

    public FilterManager(VideoFilterLayout layout, VideoFilterFragment host) {
        super(layout);
        this.host = host;
    }

    private EffectEngine engine() {
        // The list reaches the presenter while it is constructed, before host is set: the filter then waits.
        EffectHolder holder = host == null ? null : host.getEditPanelController();
        return holder == null ? null : holder.getEffectEngine();
    }

    private EditPrivate editPrivate() {
        EditDraftController controller = host == null ? null : host.getEditDraftController();
        return controller == null ? null : controller.getEditPrivate();
    }

    /** The engine effect a restored draft already holds for its filter. */
    public void setFilterId(int filterId) {
        engineHandle = filterId;
    }

    public void setFilterIntensity(float filterIntensity) {
        intensity = filterIntensity;
    }

    @Override
    public LocalEffectItem getCurrentFilter2() {
        return super.getCurrentFilter2();
    }

    @Override
    public void markSelected(LocalEffectItem item) {
        super.markSelected(item);
    }

    @Override
    public void setFilterNames(String primaryName, String secondaryName) {
        super.setFilterNames(primaryName, secondaryName);
    }

    @Override
    public void applyDefaultFilter(LocalEffectItem filterForward, LocalEffectItem filterBackFront) {
        if (filterForward != null) {
            setFilter(filterForward);
        }
    }

    @Override
    public void setFilter(LocalEffectItem item) {
        if (item == null) {
            return;
        }
        if (engine() == null) {
            pendingFilter = item;
            return;
        }
        pendingFilter = null;
        applyFilter(item.effectPath, null, 1.0f, false);
        markSelected(item);
        String name = item.info != null ? item.info.name : "";
        setFilterNames(name, "");
        saveToDraft(name);
    }

    @Override
    public void applyBlend(float value) {
        blend = value;
        pushParams();
        // The ends of a fade settle on one filter: 1 keeps the primary, 0 the secondary.
        if (value == 1.0f) {
            saveToDraft(primaryFilterName);
        } else if (value == 0.0f) {
            saveToDraft(secondaryFilterName);
        }
    }

    @Override
    public void setIntensity(float progress) {
        intensity = progress;
        stringParams.put("intensity", progress);
        pushParams();
        EditPrivate editPrivate = editPrivate();
        if (editPrivate != null) {
            editPrivate.filterIntensity = progress;
        }
    }

    @Override
    public float getIntensity() {
        return intensity;
    }

    @Override
    public void applyFilter(String primaryName, String secondaryName, float blend, boolean invert) {
        filterArgs[0] = primaryName;
        filterArgs[1] = secondaryName;
        this.blend = blend;
        this.invert = invert;
        EffectEngine engine = engine();
        if (engine == null) {
            return;
        }
        if (engineHandle == IdGenerator.defaultIndex) {
            engineHandle = engine.addEffect(TYPE_FILTER, "-1");
        }
        pushParams();
    }

    private void pushParams() {
        EffectEngine engine = engine();
        if (engine == null || engineHandle == IdGenerator.defaultIndex) {
            return;
        }
        // keys: 1 filter paths, 32 blend, 64 invert, 2 string params (as the record presenter sends them)
        extraParams.put(1, filterArgs.clone());
        extraParams.put(32, blend);
        extraParams.put(64, invert);
        extraParams.put(2, new java.util.HashMap<>(stringParams));
        engine.setParams(engineHandle, extraParams);
    }

    private void saveToDraft(String filterName) {
        EditPrivate editPrivate = editPrivate();
        if (editPrivate == null || filterName == null) {
            return;
        }
        editPrivate.effectName = filterName;
        editPrivate.mEditFilterId = engineHandle;
        editPrivate.filterIntensity = intensity;
    }
}
