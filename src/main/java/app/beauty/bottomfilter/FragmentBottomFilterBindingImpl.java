/*
 * Keeps the bottom filter seek bar in two-way sync with the view model. It shows the filter
 * intensity LiveData as progress, hides the bar unless the selected effect item has
 * intensitySetEnabled, and writes user drags back into the intensity LiveData. Setters and
 * LiveData callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits and updates only the views whose inputs changed, re-registering the
 * two observed LiveData fields in local slots 0 and 1.
 */
package app.beauty.bottomfilter;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.video.main.camera.BR;
import com.bi.baseui.seekbar.InheritedSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

public class FragmentBottomFilterBindingImpl extends FragmentBottomFilterBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots in the array built by mapBindings. Slots 0 and 1, the root and
        // the seek bar, are absent here and are located by their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_bottom_guideline, 2);
        sViewsWithIds.put(R.id.top_transparent_mask, 3);
        sViewsWithIds.put(R.id.tab_filter, 4);
        sViewsWithIds.put(R.id.tab_filter_text, 5);
        sViewsWithIds.put(R.id.select_area, 6);
        sViewsWithIds.put(R.id.filter_recyclerview, 7);
    }
    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    // writes the seek bar progress back into viewModel.getFilterIntensity()
    public androidx.databinding.InverseBindingListener progressListener;
    public long mDirtyFlags;

    public FragmentBottomFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public FragmentBottomFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 2 reserves the two local field slots that onFieldChange uses for LiveData
        // observation.
        super(bindingComponent, root, 2
            , (RecyclerView) bindings[7]
            , (InheritedSeekBar) bindings[1]
            , (View) bindings[6]
            , (View) bindings[4]
            , (TextView) bindings[5]
            , (Guideline) bindings[2]
            , (View) bindings[3]
            );
        this.progressListener = new androidx.databinding.InverseBindingListener(){
            @Override
            public void onChange() {
                // Runs when the seek bar reports a change. The progress is written only when both
                // the view model and its intensity LiveData are non-null; otherwise the drag is
                // dropped.
                int progress = seekBar.getProgress();
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                BottomBeautyMainViewModel viewModel = mViewModel;
                // viewModel.getFilterIntensity() != null
                boolean viewModelGetFilterIntensityJavaLangObjectNull = false;
                MutableLiveData<Integer> viewModelGetFilterIntensity = null;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModelGetFilterIntensity = viewModel.getFilterIntensity();
                    viewModelGetFilterIntensityJavaLangObjectNull = (viewModelGetFilterIntensity) != (null);
                    if (viewModelGetFilterIntensityJavaLangObjectNull) {
                        viewModelGetFilterIntensity.setValue(progress);
                    }
                }
            }
        };
        // invalidateAll at the end of the constructor replaces this with bit 0x8, so the first
        // executeBindings evaluates every path and installs the listener.
        this.mDirtyFlags = -1L;
        // Clears the binding tag that mapBindings used to find the view; setRootTag then records
        // this binding on the root.
        this.seekBar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 alone is enough, since each of the masks 0xd, 0xe and 0x8 tested in
                // executeBindings contains it.
                mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted. For any other id the binding is left unchanged and false
        // tells the caller that the variable does not belong to this layout.
        if (BR.viewModel == variableId) {
            setViewModel((BottomBeautyMainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BottomBeautyMainViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in both the 0xd and 0xe masks, so a new view model re-reads both
            // intensity and visibility.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the filter intensity LiveData and slot 1 is the selected effect item, matching
        // the ids passed to updateLiveDataRegistration.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFilterIntensity((MutableLiveData<Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelSelectedLocalEffectItem((MutableLiveData<LocalEffectItem>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelFilterIntensity(MutableLiveData<Integer> ViewModelFilterIntensity, int fieldId) {
        // A LiveData change arrives with BR._all; returning true tells the base class that the
        // binding is dirty and needs a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelSelectedLocalEffectItem(MutableLiveData<LocalEffectItem> ViewModelSelectedLocalEffectItem, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock. A change that arrives while the views
            // are being updated therefore sets fresh bits and triggers another pass instead of
            // being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxViewModelFilterIntensity = 0;
        int seekBarVisibility = 0;
        Integer viewModelFilterIntensityJavaLangObjectNull = null;
        LiveData<Integer> viewModelFilterIntensity = null;
        LiveData<LocalEffectItem> viewModelSelectedLocalEffectItem = null;
        BottomBeautyMainViewModel viewModel = mViewModel;

        boolean viewModelSelectedLocalEffectItemIntensitySetEnabled = false;
        LocalEffectItem viewModelSelectedLocalEffectItemJavaLangObjectNull = null;
        boolean javaLangObjectNull = false;

        // Mask 0xd is bits 1, 4 and 8 (intensity changed, view model set, full invalidate), and
        // 0xe is bits 2, 4 and 8. For example, flags of 0x2 after a new selected item skip the
        // progress block, since 0x2 & 0xd is 0, but update visibility, since 0x2 & 0xe is 2.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getFilterIntensity()
                        viewModelFilterIntensity = viewModel.getFilterIntensity();
                    }
                    // Registering a null LiveData drops the observer held in slot 0, so clearing
                    // or replacing the view model stops updates from the old one.
                    updateLiveDataRegistration(0, viewModelFilterIntensity);


                    if (viewModelFilterIntensity != null) {
                        // read viewModel.getFilterIntensity().f()
                        viewModelFilterIntensityJavaLangObjectNull = viewModelFilterIntensity.getValue();
                    }

                    // safeUnbox turns a null intensity into 0, so the bar shows zero progress
                    // until a value is set.
                    androidxDatabindingViewDataBindingSafeUnboxViewModelFilterIntensity = ViewDataBinding.safeUnbox(viewModelFilterIntensityJavaLangObjectNull);
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getSelectedLocalEffectItem()
                        viewModelSelectedLocalEffectItem = viewModel.getSelectedLocalEffectItem();
                    }
                    updateLiveDataRegistration(1, viewModelSelectedLocalEffectItem);


                    if (viewModelSelectedLocalEffectItem != null) {
                        // read viewModel.getSelectedLocalEffectItem().f()
                        viewModelSelectedLocalEffectItemJavaLangObjectNull = viewModelSelectedLocalEffectItem.getValue();
                    }

                    if (viewModelSelectedLocalEffectItemJavaLangObjectNull != null) {
                        // A null item leaves this false, and the following safeUnbox keeps it
                        // false, so the bar is hidden.
                        javaLangObjectNull = viewModelSelectedLocalEffectItemJavaLangObjectNull.intensitySetEnabled;
                    }
                    viewModelSelectedLocalEffectItemIntensitySetEnabled = ViewDataBinding.safeUnbox(javaLangObjectNull);
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelSelectedLocalEffectItemIntensitySetEnabled) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                    // intensitySetEnabled ? View.VISIBLE : View.GONE
                    if (!viewModelSelectedLocalEffectItemIntensitySetEnabled) {
                        // 8 is View.GONE; the default 0 is View.VISIBLE.
                        seekBarVisibility = 8;
                    }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.seekBar.setVisibility(seekBarVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBar, androidxDatabindingViewDataBindingSafeUnboxViewModelFilterIntensity);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // This runs only on a full invalidate, so the inverse listener is attached once rather
            // than on every rebind. The three null arguments leave the other seek bar callbacks
            // unset.
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, null, null, null, progressListener);
        }
    }
}
