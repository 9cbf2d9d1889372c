/*
 * Keeps one filter item view in step with a BeautyFilterItemHandler. setItem records the handler,
 * marks it dirty and schedules a rebind. executeBindings then reads the handler's effect item to
 * load the icon, set the name, pick the check drawable and show or hide the selection overlay. A
 * bit mask in dirtyFlags, guarded by synchronized(this), records what changed between passes. The
 * effect item's isChecked observable is watched in local slot 0, so a toggle alone marks only its
 * own bit and refreshes just the two overlay views. Clicks on the root go through one reused
 * listener that forwards to the handler.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bi.baseui.imageview.XuanCircleImageView;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.EffectItem;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;

import app.db.schema.EffectMode;
import app.beauty.item.BeautyFilterItemHandler;
import app.filter.binding.FilterImageViewBindingAdapter;

public class BeautyFilterItemBindingImpl extends BeautyFilterItemBinding  {

    /**
     * Both tables are null: there are no included layouts and no id lookups, so mapBindings places
     * all five views without an id table.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final View backgroundView;
    @NonNull
    public final ImageView filterImage;

    /**
     * Created lazily in executeBindings and kept across passes; each item pass only replaces its
     * item reference.
     */
    public FilterItemClickListener clickListener;

    // bit 0x1: item.effectItem.isChecked, bit 0x2: item, bit 0x4: invalidate all
    public long dirtyFlags = -1L;

    public BeautyFilterItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for five slots: 0 root layout, 1 icon, 2 background, 3 check image, 4
        // name. These indexes match the casts in the other constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public BeautyFilterItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 covers the single observed value, isChecked, in slot 0.
        super(bindingComponent, root, 1, (XuanCircleImageView) bindings[1], (TextView) bindings[4]);
        this.filterIcon.setTag(null);
        this.filterName.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.backgroundView = (View) bindings[2];
        this.backgroundView.setTag(null);
        this.filterImage = (ImageView) bindings[3];
        this.filterImage.setTag(null);
        // Links the root view back to this binding so DataBindingUtil can find it from the view.
        setRootTag(root);
        // Forces a full first pass, so the views get defaults even before setItem is called.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            // The item variable uses id EffectMode.MODE_ON. Any other id returns false and leaves
            // the binding unchanged.
            if (EffectMode.MODE_ON == variableId) {
                setItem((BeautyFilterItemHandler) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable BeautyFilterItemHandler item) {
        this.item = item;
        // The bit is set under the same lock that executeBindings uses to read and clear the mask,
        // so a set that races a running pass is kept for the next pass.
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // Observers of this binding hear about the new item. requestRebind then schedules
        // executeBindings instead of running it inline.
        notifyPropertyChanged(EffectMode.MODE_ON);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking a snapshot and clearing the field under the lock means changes that arrive
            // during this pass set fresh bits and cause another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        BeautyFilterItemHandler item = this.item;
        // 0x6 means the item changed (0x2) or everything is invalid (0x4). A change to isChecked
        // alone (0x1) leaves this zero, so the icon, name, drawable and listener are skipped.
        long itemDirty = dirtyFlags & 0x6L;
        int placeholder = itemDirty != 0L ? R.drawable.icon_filter_default : 0;
        Drawable checkDrawable;
        String itemEffectItemInfoName;
        FilterItemClickListener listener;
        String itemEffectItemInfoThumb;
        int checkedVisibility;
        int itemEffectItemInfoId;

        // 0x7 covers every stored bit. When none is set, all locals take defaults and no view is
        // touched.
        if ((dirtyFlags & 0x7L) != 0L) {
            LocalEffectItem itemEffectItem;
            if (item != null) {
                // read item.effectItem
                itemEffectItem = item.getEffectItem();
            } else {
                itemEffectItem = null;
            }
            if (itemDirty != 0L) {
                boolean itemEffectItemIntensitySetEnabled;
                EffectItem itemEffectItemInfo;
                if (itemEffectItem != null) {
                    // With no item or no effect item this stays false, which selects the
                    // original-check drawable.
                    itemEffectItemIntensitySetEnabled = itemEffectItem.intensitySetEnabled;
                    itemEffectItemInfo = itemEffectItem.getInfo();
                } else {
                    itemEffectItemInfo = null;
                    itemEffectItemIntensitySetEnabled = false;
                }
                if (itemDirty != 0L) {
                    dirtyFlags |= itemEffectItemIntensitySetEnabled ? 0x40L : 0x20L;
                }
                // Example: intensitySetEnabled true picks icon_beauty_filter_check; false, or a
                // missing effect item, picks icon_beauty_filter_original_check.
                checkDrawable = AppCompatResources.getDrawable(filterImage.getContext(),
                        itemEffectItemIntensitySetEnabled ? R.drawable.icon_beauty_filter_check
                        : R.drawable.icon_beauty_filter_original_check);
                if (itemEffectItemInfo != null) {
                    itemEffectItemInfoName = itemEffectItemInfo.name;
                    itemEffectItemInfoThumb = itemEffectItemInfo.thumb;
                    itemEffectItemInfoId = itemEffectItemInfo.id;
                } else {
                    // Without info, the thumb and name are null and the id is 0. These values are
                    // passed to the image loader and the text adapter unchanged.
                    itemEffectItemInfoThumb = null;
                    itemEffectItemInfoId = 0;
                    itemEffectItemInfoName = null;
                }
            } else {
                itemEffectItemInfoThumb = null;
                itemEffectItemInfoId = 0;
                checkDrawable = null;
                itemEffectItemInfoName = null;
            }
            ObservableBoolean itemEffectItemIsChecked;
            if (itemEffectItem != null) {
                // read item.effectItem.isChecked
                itemEffectItemIsChecked = itemEffectItem.isChecked;
            } else {
                itemEffectItemIsChecked = null;
            }
            // Moves the slot 0 listener to the current isChecked observable, so a replaced item
            // stops reporting through the old one. Passing null leaves slot 0 unobserved.
            updateRegistration(0, itemEffectItemIsChecked);
            boolean checked;
            // Example: isChecked true gives VISIBLE; false, or a missing observable, gives GONE
            // for both the background and the check image.
            if (itemEffectItemIsChecked != null) {
                checked = itemEffectItemIsChecked.get();
            } else {
                checked = false;
            }
            if ((dirtyFlags & 0x7L) != 0L) {
                dirtyFlags |= checked ? 0x10L : 0x8L;
            }
            // read item.effectItem.isChecked ? View.VISIBLE : View.GONE
            checkedVisibility = checked ? View.VISIBLE : View.GONE;
            // The listener is recomputed only when the item is dirty. On an isChecked-only pass it
            // stays null, but it is not applied because the item block below is skipped.
            if ((dirtyFlags & 0x6L) != 0L && item != null) {
                FilterItemClickListener cachedListener = clickListener;
                if (cachedListener == null) {
                    cachedListener = new FilterItemClickListener();
                    clickListener = cachedListener;
                }
                // item is non-null here, so setItem returns the cached listener itself.
                listener = cachedListener.setItem(item);
            } else {
                listener = null;
            }
        } else {
            listener = null;
            checkedVisibility = 0;
            itemEffectItemInfoThumb = null;
            itemEffectItemInfoId = 0;
            checkDrawable = null;
            itemEffectItemInfoName = null;
        }
        if ((dirtyFlags & 0x6L) != 0L) {
            // Here the placeholder is always icon_filter_default, because this block runs only
            // when itemDirty is nonzero. The literal 2 and the effect id go to loadFilterImage as
            // given.
            FilterImageViewBindingAdapter.loadFilterImage(this.filterIcon, itemEffectItemInfoThumb, placeholder, 2, itemEffectItemInfoId);
            TextViewBindingAdapter.setText(this.filterName, itemEffectItemInfoName);
            // A null listener clears any earlier click handling on the root.
            this.rootLayout.setOnClickListener(listener);
            ImageViewBindingAdapter.setImageDrawable(this.filterImage, checkDrawable);
        }
        // Runs for any dirty bit, so an isChecked toggle updates just these two views.
        if ((dirtyFlags & 0x7L) != 0L) {
            this.backgroundView.setVisibility(checkedVisibility);
            this.filterImage.setVisibility(checkedVisibility);
        }
    }
    // Listener Stub Implementations
    public static class FilterItemClickListener implements android.view.View.OnClickListener{
        /**
         * Replaced on every item pass; onClick forwards to whichever handler was set last.
         */
        public BeautyFilterItemHandler item;

        public FilterItemClickListener setItem(BeautyFilterItemHandler item) {
            this.item = item;
            // Returning null for a null item lets the caller clear the root's listener instead of
            // installing one that would dereference a missing handler in onClick.
            return item == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.item.onClick(arg0);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts as pending, including the initial -1 and the 0x4 set by
            // invalidateAll.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x4 alone already selects every update in
                // executeBindings.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public final boolean onChangeIsChecked(ObservableBoolean IsChecked, int fieldId) {
        // Only a change reported with id EffectMode.MODE_OFF marks bit 0x1. Returning true makes
        // the base class request a rebind.
        if (fieldId == EffectMode.MODE_OFF) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable, so every other slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeIsChecked((ObservableBoolean) object, fieldId);
        }
        return false;
    }

}
