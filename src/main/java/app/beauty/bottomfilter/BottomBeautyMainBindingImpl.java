/*
 * Binds the bottom beauty panel to a BottomBeautyMainViewModel in both directions. executeBindings
 * pushes four integer LiveData values into the seek bars, and the tab category into tab colours,
 * backgrounds and visibility. Four InverseBindingListeners write seek bar progress back into those
 * same LiveData. Six observables sit in local slots 0 to 5, each mapped to one low bit of
 * dirtyFlags, while setViewModel and invalidateAll set 0x40 and 0x80 so that every section reruns.
 * Tab category 1 shows the RecyclerView and may show slimSeekBar for the selected effect; category
 * 2 shows the icons and the other three seek bars.
 */
package app.beauty.bottomfilter;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseui.seekbar.InheritedSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel;

import app.db.schema.EffectMode;

public class BottomBeautyMainBindingImpl extends BottomBeautyMainBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps four view ids to fixed slots in the bindings array so mapBindings can place them:
        // select_area at 16, the two guidelines at 13 and 15, and the mask at 14.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.select_area, 16);
        sViewsWithIds.put(R.id.top_bottom_guideline, 13);
        sViewsWithIds.put(R.id.horizontal_center_guide_line, 15);
        sViewsWithIds.put(R.id.top_transparent_mask, 14);
    }

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Each tab listener is created lazily once and reused; later passes only swap its view model.
     */
    public RightTabClickListener rightTabClickListener;
    public LeftTabClickListener leftTabClickListener;

    // bits 0x1-0x20: observed view model fields, 0x40: viewModel, 0x80: invalidate all
    public long dirtyFlags = -1L;

    public BottomBeautyMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests 17 slots. Index 0 is the root ConstraintLayout, and indexes 1 to 16 feed the
        // superclass constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    public BottomBeautyMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 6 local fields matches the six observables registered in slots 0 to 5. The
        // casts depend on the slot numbering: smoothSeekBar is index 12 and slimSeekBar is index
        // 1.
        super(bindingComponent, root, 6, (ImageView) bindings[9], (ImageView) bindings[7], (ImageView) bindings[8], (InheritedSeekBar) bindings[12],
                (InheritedSeekBar) bindings[10], (InheritedSeekBar) bindings[11], (RecyclerView) bindings[6], (InheritedSeekBar) bindings[1],
                (Guideline) bindings[15], (View) bindings[16], (View) bindings[4], (TextView) bindings[5], (View) bindings[2], (TextView) bindings[3],
                (Guideline) bindings[13], (View) bindings[14]);
        this.firstIcon.setTag(null);
        this.secondIcon.setTag(null);
        this.thirdIcon.setTag(null);
        this.smoothSeekBar.setTag(null);
        this.whitenSeekBar.setTag(null);
        this.ruddySeekBar.setTag(null);
        this.recyclerView.setTag(null);
        this.slimSeekBar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rightTab.setTag(null);
        this.rightTabLabel.setTag(null);
        this.leftTab.setTag(null);
        this.leftTabLabel.setTag(null);
        setRootTag(root);
        // A full invalidate is required for the seek bar listeners, which are attached only in
        // passes that carry bit 0x80.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            // The view model uses variable id EffectMode.MODE_ON. Unmatched ids return false and
            // leave the binding unchanged.
            if (EffectMode.MODE_ON == variableId) {
                setViewModel((BottomBeautyMainViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BottomBeautyMainViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x40 is part of every refresh mask (0xc1, 0xc2, 0xe4, 0xc8, 0xd0, 0xc0), so a new
            // view model re-reads and re-registers every observable and rebinds the tab listeners.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(EffectMode.MODE_ON);
        super.requestRebind();
    }
    /**
     * Writes smoothSeekBar progress back into getBigEyeIntensity(). With no view model or a null
     * LiveData, the change is dropped.
     */
    public InverseBindingListener smoothSeekBarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int value = smoothSeekBar.getProgress();
            BottomBeautyMainViewModel viewModel = BottomBeautyMainBindingImpl.this.viewModel;
            if (viewModel != null) {
                // read viewModel.bigEyeIntensity
                MutableLiveData<Integer> viewModelBigEyeIntensity = viewModel.getBigEyeIntensity();
                if (viewModelBigEyeIntensity != null) {
                    // The resulting change marks bit 0x1 through slot 0, and the next pass pushes
                    // the same value back to smoothSeekBar.
                    viewModelBigEyeIntensity.setValue(value);
                }
            }
        }
    };
    /**
     * Writes whitenSeekBar progress into getBeautyIntensity(), which slot 4 observes. The same
     * null checks apply.
     */
    public InverseBindingListener whitenSeekBarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int value = whitenSeekBar.getProgress();
            BottomBeautyMainViewModel viewModel = BottomBeautyMainBindingImpl.this.viewModel;
            if (viewModel != null) {
                // read viewModel.beautyIntensity
                MutableLiveData<Integer> viewModelBeautyIntensity = viewModel.getBeautyIntensity();
                if (viewModelBeautyIntensity != null) {
                    viewModelBeautyIntensity.setValue(value);
                }
            }
        }
    };
    /**
     * Writes ruddySeekBar progress into getThinFaceIntensity(), which slot 3 observes.
     */
    public InverseBindingListener ruddySeekBarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int value = ruddySeekBar.getProgress();
            BottomBeautyMainViewModel viewModel = BottomBeautyMainBindingImpl.this.viewModel;
            if (viewModel != null) {
                // read viewModel.thinFaceIntensity
                MutableLiveData<Integer> viewModelThinFaceIntensity = viewModel.getThinFaceIntensity();
                if (viewModelThinFaceIntensity != null) {
                    viewModelThinFaceIntensity.setValue(value);
                }
            }
        }
    };
    /**
     * Writes slimSeekBar progress into getFilterIntensity(), which slot 1 observes.
     */
    public InverseBindingListener slimSeekBarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int value = slimSeekBar.getProgress();
            BottomBeautyMainViewModel viewModel = BottomBeautyMainBindingImpl.this.viewModel;
            if (viewModel != null) {
                // read viewModel.filterIntensity
                MutableLiveData<Integer> viewModelFilterIntensity = viewModel.getFilterIntensity();
                if (viewModelFilterIntensity != null) {
                    viewModelFilterIntensity.setValue(value);
                }
            }
        }
    };
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The snapshot is taken and cleared under the lock, so bits set while this pass runs
            // trigger another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        BottomBeautyMainViewModel viewModel = this.viewModel;
        int smoothProgress;
        int slimProgress;
        boolean selectedTabOne;
        int leftTabLabelColor;
        Drawable leftTabBackground;
        int recyclerVisibility;
        int rightTabLabelColor;
        Drawable rightTabBackground;
        int beautyControlsVisibility;
        int ruddyProgress;
        int whitenProgress;
        RightTabClickListener rightTabListener;
        LeftTabClickListener leftTabListener;

        // 0xff covers every bit the field can hold. When none is set, all locals take defaults,
        // and every update block below is skipped because their masks find no bits.
        if ((dirtyFlags & 0xffL) != 0L) {
            // 0xc1 means a full invalidate (0x80), a new view model (0x40) or a bigEyeIntensity
            // change (0x1). The other masks follow the same pattern with their own slot bit.
            if ((dirtyFlags & 0xc1L) != 0L) {
                LiveData<Integer> viewModelBigEyeIntensity;
                if (viewModel != null) {
                    viewModelBigEyeIntensity = viewModel.getBigEyeIntensity();
                } else {
                    viewModelBigEyeIntensity = null;
                }
                // Slot 0 now follows this LiveData. A different instance replaces the old
                // registration, and null removes it.
                updateLiveDataRegistration(0, viewModelBigEyeIntensity);
                // safeUnbox turns a missing view model, LiveData or value into 0, so an empty
                // LiveData puts the bar at progress 0.
                smoothProgress = ViewDataBinding.safeUnbox(viewModelBigEyeIntensity != null ? viewModelBigEyeIntensity.getValue() : null);
            } else {
                smoothProgress = 0;
            }
            if ((dirtyFlags & 0xc2L) != 0L) {
                LiveData<Integer> viewModelFilterIntensity;
                if (viewModel != null) {
                    viewModelFilterIntensity = viewModel.getFilterIntensity();
                } else {
                    viewModelFilterIntensity = null;
                }
                updateLiveDataRegistration(1, viewModelFilterIntensity);
                slimProgress = ViewDataBinding.safeUnbox(viewModelFilterIntensity != null ? viewModelFilterIntensity.getValue() : null);
            } else {
                slimProgress = 0;
            }
            // 0xe4 adds the selected-effect bit 0x20 to the tab bits, because slimSeekBar
            // visibility depends on both the tab and the selected effect.
            if ((dirtyFlags & 0xe4L) != 0L) {
                ObservableInt viewModelTabCategory;
                if (viewModel != null) {
                    viewModelTabCategory = viewModel.getTabCategory();
                } else {
                    viewModelTabCategory = null;
                }
                updateRegistration(2, viewModelTabCategory);
                int tabCategory;
                if (viewModelTabCategory != null) {
                    tabCategory = viewModelTabCategory.get();
                } else {
                    tabCategory = 0;
                }
                // Example: tabCategory 1 gives a white left label, the selected left background
                // and a visible RecyclerView. A value of 0, or a null ObservableInt, leaves both
                // tabs unselected with white_66 labels and hides both control groups.
                selectedTabOne = tabCategory == 1;
                if ((dirtyFlags & 0xc4L) != 0L) {
                    if (selectedTabOne) {
                        dirtyFlags |= 0x200L | 0x8000L | 0x80000L;
                    } else {
                        dirtyFlags |= 0x100L | 0x4000L | 0x40000L;
                    }
                }
                if ((dirtyFlags & 0xe4L) != 0L) {
                    if (selectedTabOne) {
                        // 0x800 is the local marker that the selected effect must be read. It is
                        // set only when tab one is selected, so the selected-effect LiveData is
                        // looked up and registered only then.
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                // Colours, backgrounds and visibility depend only on the tab, so this mask leaves
                // out 0x20. A change of selected effect alone therefore does not recolour the
                // tabs.
                long tabDirty = dirtyFlags & 0xc4L;
                if (tabDirty != 0L) {
                    // The colour resource is resolved through the label view's context.
                    leftTabLabelColor = getColorFromResource(leftTabLabel, selectedTabOne ? R.color.white : R.color.white_66);
                    leftTabBackground = AppCompatResources.getDrawable(leftTab.getContext(),
                            selectedTabOne ? R.drawable.bg_record_video_beauty_top_left
                            : R.drawable.bg_record_video_beauty_top_left_unselect);
                    recyclerVisibility = selectedTabOne ? View.VISIBLE : View.GONE;
                } else {
                    leftTabLabelColor = 0;
                    leftTabBackground = null;
                    recyclerVisibility = 0;
                }
                if (tabDirty != 0L) {
                    // Example: tabCategory 2 gives a white right label, the selected right
                    // background, and shows the icons and the smooth, whiten and ruddy bars.
                    boolean selectedTabTwo = tabCategory == 2;
                    if (tabDirty != 0L) {
                        if (selectedTabTwo) {
                            dirtyFlags |= 0x2000L | 0x20000L | 0x200000L;
                        } else {
                            dirtyFlags |= 0x1000L | 0x10000L | 0x100000L;
                        }
                    }
                    rightTabLabelColor = getColorFromResource(rightTabLabel, selectedTabTwo ? R.color.white : R.color.white_66);
                    rightTabBackground = AppCompatResources.getDrawable(rightTab.getContext(),
                            selectedTabTwo ? R.drawable.bg_record_video_beauty_top_right
                            : R.drawable.bg_record_video_beauty_top_right_unselect);
                    // This single value drives the three icons and three of the four seek bars.
                    beautyControlsVisibility = selectedTabTwo ? View.VISIBLE : View.GONE;
                } else {
                    rightTabLabelColor = 0;
                    rightTabBackground = null;
                    beautyControlsVisibility = 0;
                }
            } else {
                leftTabLabelColor = 0;
                leftTabBackground = null;
                recyclerVisibility = 0;
                rightTabLabelColor = 0;
                rightTabBackground = null;
                beautyControlsVisibility = 0;
                selectedTabOne = false;
            }
            if ((dirtyFlags & 0xc8L) != 0L) {
                LiveData<Integer> viewModelThinFaceIntensity;
                if (viewModel != null) {
                    viewModelThinFaceIntensity = viewModel.getThinFaceIntensity();
                } else {
                    viewModelThinFaceIntensity = null;
                }
                updateLiveDataRegistration(3, viewModelThinFaceIntensity);
                ruddyProgress = ViewDataBinding.safeUnbox(viewModelThinFaceIntensity != null ? viewModelThinFaceIntensity.getValue() : null);
            } else {
                ruddyProgress = 0;
            }
            if ((dirtyFlags & 0xd0L) != 0L) {
                LiveData<Integer> viewModelBeautyIntensity;
                if (viewModel != null) {
                    viewModelBeautyIntensity = viewModel.getBeautyIntensity();
                } else {
                    viewModelBeautyIntensity = null;
                }
                updateLiveDataRegistration(4, viewModelBeautyIntensity);
                whitenProgress = ViewDataBinding.safeUnbox(viewModelBeautyIntensity != null ? viewModelBeautyIntensity.getValue() : null);
            } else {
                whitenProgress = 0;
            }
            // Listeners are rebuilt only for a new view model or a full invalidate. A null view
            // model leaves both listeners null, which clears the tab clicks below.
            if ((dirtyFlags & 0xc0L) != 0L && viewModel != null) {
                LeftTabClickListener cachedLeftListener = leftTabClickListener;
                if (cachedLeftListener == null) {
                    cachedLeftListener = new LeftTabClickListener();
                    leftTabClickListener = cachedLeftListener;
                }
                leftTabListener = cachedLeftListener.setViewModel(viewModel);
                RightTabClickListener cachedRightListener = rightTabClickListener;
                if (cachedRightListener == null) {
                    cachedRightListener = new RightTabClickListener();
                    rightTabClickListener = cachedRightListener;
                }
                rightTabListener = cachedRightListener.setViewModel(viewModel);
            } else {
                leftTabListener = null;
                rightTabListener = null;
            }
        } else {
            whitenProgress = 0;
            leftTabListener = null;
            smoothProgress = 0;
            leftTabLabelColor = 0;
            slimProgress = 0;
            leftTabBackground = null;
            recyclerVisibility = 0;
            rightTabLabelColor = 0;
            ruddyProgress = 0;
            rightTabListener = null;
            rightTabBackground = null;
            beautyControlsVisibility = 0;
            selectedTabOne = false;
        }
        boolean effectSelectedEnable;
        // Reached only when the tab section ran with tab one selected. Otherwise the selected
        // effect is not read and effectSelectedEnable stays false.
        if ((dirtyFlags & 0x800L) != 0L) {
            LiveData<LocalEffectItem> viewModelSelectedEffect;
            if (viewModel != null) {
                viewModelSelectedEffect = viewModel.getSelectedLocalEffectItem();
            } else {
                viewModelSelectedEffect = null;
            }
            updateLiveDataRegistration(5, viewModelSelectedEffect);
            LocalEffectItem selectedEffect;
            if (viewModelSelectedEffect != null) {
                selectedEffect = viewModelSelectedEffect.getValue();
            } else {
                selectedEffect = null;
            }
            // A null LiveData, a null value or intensitySetEnabled false all give false, which
            // hides slimSeekBar.
            effectSelectedEnable = ViewDataBinding.safeUnbox(selectedEffect != null ? selectedEffect.intensitySetEnabled : false);
        } else {
            effectSelectedEnable = false;
        }
        long slimDirty = dirtyFlags & 0xe4L;
        int slimVisibility;
        if (slimDirty != 0L) {
            // the intensity bar shows only on the first tab for an effect that allows it
            if (!selectedTabOne) {
                effectSelectedEnable = false;
            }
            if (slimDirty != 0L) {
                dirtyFlags |= effectSelectedEnable ? 0x800000L : 0x400000L;
            }
            // Example: tab 1 with a selected effect whose intensitySetEnabled is true gives
            // VISIBLE; tab 1 with no selection, or tab 2, gives GONE.
            slimVisibility = effectSelectedEnable ? View.VISIBLE : View.GONE;
        } else {
            slimVisibility = 0;
        }
        // Applied only on tab, view model or full changes. A new selected effect alone leaves
        // these views as they are.
        if ((dirtyFlags & 0xc4L) != 0L) {
            this.firstIcon.setVisibility(beautyControlsVisibility);
            this.secondIcon.setVisibility(beautyControlsVisibility);
            this.thirdIcon.setVisibility(beautyControlsVisibility);
            this.smoothSeekBar.setVisibility(beautyControlsVisibility);
            this.whitenSeekBar.setVisibility(beautyControlsVisibility);
            this.ruddySeekBar.setVisibility(beautyControlsVisibility);
            this.recyclerView.setVisibility(recyclerVisibility);
            ViewBindingAdapter.setBackground(this.rightTab, rightTabBackground);
            this.rightTabLabel.setTextColor(rightTabLabelColor);
            ViewBindingAdapter.setBackground(this.leftTab, leftTabBackground);
            this.leftTabLabel.setTextColor(leftTabLabelColor);
        }
        if ((dirtyFlags & 0xc1L) != 0L) {
            // SeekBarBindingAdapter.setProgress skips the call when the progress already matches,
            // which stops the write-back from the inverse listener from looping.
            SeekBarBindingAdapter.setProgress(this.smoothSeekBar, smoothProgress);
        }
        // The three null arguments leave the start, stop and progress callbacks unset. The inverse
        // listener runs on each progress change and copies the value into the view model.
        if ((dirtyFlags & 0x80L) != 0L) {
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.smoothSeekBar, null, null, null, this.smoothSeekBarListener);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.whitenSeekBar, null, null, null, this.whitenSeekBarListener);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.ruddySeekBar, null, null, null, this.ruddySeekBarListener);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.slimSeekBar, null, null, null, this.slimSeekBarListener);
        }
        if ((dirtyFlags & 0xd0L) != 0L) {
            SeekBarBindingAdapter.setProgress(this.whitenSeekBar, whitenProgress);
        }
        if ((dirtyFlags & 0xc8L) != 0L) {
            SeekBarBindingAdapter.setProgress(this.ruddySeekBar, ruddyProgress);
        }
        // Uses the same 0xe4 mask as the computation above, so a selected-effect change updates
        // slimSeekBar's visibility.
        if ((dirtyFlags & 0xe4L) != 0L) {
            this.slimSeekBar.setVisibility(slimVisibility);
        }
        if ((dirtyFlags & 0xc2L) != 0L) {
            SeekBarBindingAdapter.setProgress(this.slimSeekBar, slimProgress);
        }
        // A null listener removes click handling from that tab.
        if ((dirtyFlags & 0xc0L) != 0L) {
            this.rightTab.setOnClickListener(rightTabListener);
            this.leftTab.setOnClickListener(leftTabListener);
        }
    }
    // Listener Stub Implementations
    public static class LeftTabClickListener implements android.view.View.OnClickListener{
        public BottomBeautyMainViewModel viewModel;

        public LeftTabClickListener setViewModel(BottomBeautyMainViewModel viewModel) {
            this.viewModel = viewModel;
            // Returning null for a null view model keeps a listener that would fail in onClick off
            // the left tab.
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to selectTabOne on the view model that was set last.
            this.viewModel.selectTabOne(arg0);
        }
    }
    public static class RightTabClickListener implements android.view.View.OnClickListener{
        public BottomBeautyMainViewModel viewModel;

        public RightTabClickListener setViewModel(BottomBeautyMainViewModel viewModel) {
            this.viewModel = viewModel;
            // As for the left tab, a null view model yields null so no failing listener is
            // installed.
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to selectTabTwo on the view model that was set last.
            this.viewModel.selectTabTwo(arg0);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any stored bit counts as pending, including the initial -1.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x80 is in every refresh mask and is the only
                // bit that attaches the seek bar listeners.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    public final boolean onChangeSmoothProgress(MutableLiveData<Integer> SmoothProgress, int fieldId) {
        // Each change handler accepts only field id EffectMode.MODE_OFF and then sets its slot's
        // bit. Returning true makes the base class request a rebind.
        if (fieldId == EffectMode.MODE_OFF) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSlimProgress(MutableLiveData<Integer> SlimProgress, int fieldId) {
        if (fieldId == EffectMode.MODE_OFF) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeBeautyMode(ObservableInt BeautyMode, int fieldId) {
        if (fieldId == EffectMode.MODE_OFF) {
            synchronized(this) {
                    // Bit 0x4 reruns the tab section, including slimSeekBar visibility through
                    // 0xe4.
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeRuddyProgress(MutableLiveData<Integer> RuddyProgress, int fieldId) {
        if (fieldId == EffectMode.MODE_OFF) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeWhitenProgress(MutableLiveData<Integer> WhitenProgress, int fieldId) {
        if (fieldId == EffectMode.MODE_OFF) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSelectedEffect(MutableLiveData<LocalEffectItem> SelectedEffect, int fieldId) {
        if (fieldId == EffectMode.MODE_OFF) {
            synchronized(this) {
                    // Bit 0x20 reaches only the 0xe4 checks, so it recomputes slimSeekBar
                    // visibility without touching tab colours or the other seek bars.
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow registration order: 0 bigEyeIntensity, 1 filterIntensity, 2 tabCategory, 3
        // thinFaceIntensity, 4 beautyIntensity, 5 selected effect. Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSmoothProgress((MutableLiveData<Integer>) object, fieldId);
            case 1 :
                return onChangeSlimProgress((MutableLiveData<Integer>) object, fieldId);
            case 2 :
                return onChangeBeautyMode((ObservableInt) object, fieldId);
            case 3 :
                return onChangeRuddyProgress((MutableLiveData<Integer>) object, fieldId);
            case 4 :
                return onChangeWhitenProgress((MutableLiveData<Integer>) object, fieldId);
            case 5 :
                return onChangeSelectedEffect((MutableLiveData<LocalEffectItem>) object, fieldId);
        }
        return false;
    }

}
