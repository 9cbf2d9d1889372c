/*
 * Drives a recording-time colour filter on an EffectEngine2 that it gets from a
 * CameraParamProvider. All filter changes end in applyFilter. It first stores the filter paths,
 * blend and invert flag, then pushes them with the intensity to the engine while holding the
 * engine's lock. The engine effect is added on first use and removed when intensity is zero. If
 * the engine or the RecordModel is missing, setFilter and applyFilterItem only keep the item as
 * pendingFilter and store its arguments. The RecordModel's mFilterName follows each selected
 * filter. Touches on the filter layout go to the focus component.
 */
package app.camera.filter.presenter;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.yy.mobile.util.pref.CommonPref;

import app.ar.filter.EffectEngine2;
import app.core.main.camera.record.component.record.CameraParamProvider;
import app.component.manager.focus.FocusComponent;
import app.wellato.RecordStatistics;
import app.video.decode.IdGenerator;

import app.log.Logger;

/**
 * VideoFilterPresenter扩展
 */

public class RecordFilterPresenter extends VideoFilterPresenter<EffectEngine2> {
    /**
     * Receives the selected filter's name and provides the component manager used for focus
     * touches; when null, filters are only stored as pending.
     */
    private RecordModel recordModel;
    protected boolean filterEnabled = true;
    /**
     * Same layout instance the base class holds; kept here for enabling and disabling the filter
     * panel.
     */
    private VideoFilterLayout layout2;
    /**
     * When null (no provider), every engine call is skipped, and setFilter and applyFilterItem
     * fall back to the pending path.
     */
    private EffectEngine2 engine;
    private CameraParamProvider engineProvider;

    public RecordFilterPresenter(VideoFilterLayout layout, RecordModel recordModel,
                                 CameraParamProvider engineProvider) {
        super(layout);
        layout2 = layout;
        this.engineProvider = engineProvider;
        // Runs before recordModel is assigned, so this call cannot read the model.
        engine = createEngine();
        setTouchListener(null);
        this.recordModel = recordModel;
        // Runs last, once engine and recordModel are both set, so a pending item can be applied
        // rather than stored again.
        applyPendingFilter();
    }

    @Override
    public void applyDefaultFilter(LocalEffectItem filterForward, LocalEffectItem filterBackFront) {
        // Without a model, the front-camera preference picks the tag, and a missing preference
        // counts as true (sampleTag). Every branch below does nothing when the item it would
        // apply is null.
        String currentName;
        if (recordModel != null) {
            currentName = recordModel.mFilterName;
        } else if (CommonPref.instance().getBoolean("pref_camera_front_state", true)) {
            currentName = VideoRecordConstants.sampleTag;
        } else {
            currentName = VideoRecordConstants.outputTag;
        }

        if (TextUtils.isEmpty(currentName)) {
            if (filterForward != null) {
                setFilter(filterForward);
            }
        } else {
            if (VideoRecordConstants.sampleTag.equalsIgnoreCase(currentName)) {
                if (filterForward != null) {
                    setFilter(filterForward);
                }
            } else if (VideoRecordConstants.outputTag.equalsIgnoreCase(currentName)) {
                if (filterBackFront != null) {
                    setFilter(filterBackFront);
                }
            } else {
                if (filterForward != null) {
                    setFilter(filterForward);
                }
            }
        }
    }

    @Override
    public void applyBlend(float value) {
        if (engine != null) {
            // Locks the same engine object as applyFilter, so the shared parameter maps are not
            // rewritten by both at once.
            synchronized (engine) {
                blend = value;

                // Parameters are only pushed while an engine effect exists; with intensity zero
                // the handle stays at defaultIndex and just the blend field changes.
                if (engineHandle != IdGenerator.defaultIndex) {
                    // keys: 1 filter paths, 32 blend, 64 invert, 2 string params
                    extraParams.put(1, filterArgs);
                    extraParams.put(32, blend);
                    extraParams.put(64, invert);
                    extraParams.put(2, stringParams);
                    engine.updateParams(engineHandle, extraParams);
                }

                // The name is recorded only at exact endpoints, which the fade tasks reach by
                // clamping. A forward fade-in ends with blend 1 and records the primary name,
                // which is the incoming filter. A backward fade-in ends with 0 and records the
                // secondary name, which is again the incoming filter. Values in between leave
                // mFilterName unchanged.
                if (value == 1.0F) {
                    recordModel.mFilterName = primaryFilterName;
                } else if (value == 0.0F) {
                    recordModel.mFilterName = secondaryFilterName;
                }
            }
        }
    }

    @Override
    public void setFilter(LocalEffectItem filter) {
        LocalEffectItem curEffect = getCurrentFilter2();
        // Returns early when a current filter exists and either has no info or has the same id as
        // the new item; with no current filter the item is always processed.
        if (curEffect != null && (curEffect == null || curEffect.info == null || curEffect.info.id == filter.info.id)) {
            return;
        } else {
            if (engine != null && recordModel != null) {
                // markSelected runs before applyFilter, so currentFilter and currentIndex already
                // point at the new item.
                markSelected(filter);
                applyFilter(filter.effectPath, null, 1.0F, false);
                recordModel.mFilterName = filter.info.name;
                pendingFilter = null;
                Logger.info("RecordFilterPresenter", "setFilter==" + filter.info.name);
            } else {
                // Keeps the item as pending and stores its path, full blend and no invert, so a
                // later setIntensity or applyPendingFilter replays this filter.
                pendingFilter = filter;
                filterArgs[0] = filter.effectPath;
                filterArgs[1] = null;
                blend = 1.0F;
                invert = false;
                return;
            }
        }
    }

    @Override
    public float getIntensity() {
        return intensity;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onFilterShow() {
        super.onFilterShow();
        RecordStatistics.reportPanelShow();
    }

    @Override
    public void applyFilter(String primaryName, String secondaryName, float blendValue, boolean inverseValue) {
        // Arguments are stored even when there is no engine, because setIntensity replays them
        // from these fields.
        filterArgs[0] = primaryName;
        filterArgs[1] = secondaryName;
        blend = blendValue;
        invert = inverseValue;
        if (engine != null) {
            synchronized (engine) {
                // Intensity zero removes the engine effect and resets the handle, so the next
                // non-zero intensity adds a fresh effect.
                if (intensity == 0) {
                    if (engineHandle != IdGenerator.defaultIndex) {
                        engine.removeEffect(engineHandle);
                        engineHandle = IdGenerator.defaultIndex;
                    }
                } else {
                    if (engineHandle == IdGenerator.defaultIndex) {
                        engineHandle = engine.addEffect(10, "-1");
                    }

                    // Intensity is sent as a string-keyed parameter inside the same map update as
                    // the paths, blend and invert flag.
                    stringParams.put("0:Intensity", intensity);
                    // keys: 1 filter paths, 32 blend, 64 invert, 2 string params
                    extraParams.put(1, filterArgs);
                    extraParams.put(32, blend);
                    extraParams.put(64, invert);
                    extraParams.put(2, stringParams);
                    engine.updateParams(engineHandle, extraParams);
                }
            }
        }
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        // The listener passed in is ignored; the layout always gets the focus handler, so a null
        // argument from the constructor is fine.
        super.setTouchListener((view, event) -> handleFocusTouch(view, event));
    }

    /**
     * 消费滤镜选中的事件
     *
     * @param filter Item
     */
    public void applyFilterItem(LocalEffectItem filter) {
        if (filter != null) {
            if (engine != null && recordModel != null) {
                markSelected(filter);
                applyFilter(filter.effectPath, null, 1.0F, false);
                recordModel.mFilterName = filter.info.name;
                pendingFilter = null;
                Logger.info("RecordFilterPresenter", "setFilter==" + filter.info.name);
            } else {
                pendingFilter = filter;
                filterArgs[0] = filter.effectPath;
                filterArgs[1] = null;
                blend = 1.0F;
                invert = false;
                return;
            }
        }
    }

    public void disableFilter(VideoFilterLayout.EnableCallback enableCallback) {
        filterEnabled = false;
        // The callback is handed to the layout as is; enableFilter passes an empty one.
        layout2.setEnableFilter(false, enableCallback);
    }


    public void enableFilter() {
        filterEnabled = true;
        layout2.setEnableFilter(true, () -> {
        });
    }

    /**
     * Looks up the focus component by name on each touch and reports the event as not consumed
     * when that component is absent.
     */
    private boolean handleFocusTouch(View v, MotionEvent e) {
        FocusComponent focusComponent = (FocusComponent) recordModel.recordComponentManager
                .getComponent("FocusComponent");
        boolean wasConsumed = false;
        if (focusComponent != null) {
            wasConsumed = focusComponent.onTouchFocus(e);
        }
        return wasConsumed;
    }


    /**
     * Returns null when no provider was given; this happens once, in the constructor.
     */
    public EffectEngine2 createEngine() {
        if (engineProvider != null) {
            return engineProvider.getParams();
        }
        return null;
    }

    private void applyPendingFilter() {
        if (pendingFilter != null) {
            setFilter(pendingFilter);
        }
    }

    /**
     * Sends the current filter again as the only path with full blend and no invert, and drops any
     * second filter from an unfinished slide.
     */
    public void reapplyCurrentFilter() {
        if (getCurrentFilter2() != null) {
            applyFilter(getCurrentFilter2().effectPath, null, 1.0F, false);
        }
    }

    /**
     * The equality check runs before clamping. For example, with intensity 1 a value of 1.5 is not
     * equal, gets clamped to 1 and is applied again. A value of -0.2 becomes 0, and applyFilter
     * then removes the engine effect.
     */
    @Override
    public void setIntensity(float progress) {
        if (intensity == progress) {
            return;
        } else {
            if (progress < 0) {
                progress = 0;
            } else if (progress > 1) {
                progress = 1;
            }
            intensity = progress;
            applyFilter(filterArgs[0], filterArgs[1], blend, invert);
        }
    }

}
