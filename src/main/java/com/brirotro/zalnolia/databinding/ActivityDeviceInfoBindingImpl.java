/*
 * Concrete binding for activity_device_info that finds the toolbar and four TextViews and binds no
 * expressions. The public constructor has mapBindings fill a six-slot array, with the root in slot
 * 0 and slots 1 to 5 filled by the ids registered in the static block. The private constructor
 * casts those slots into the parent's parameter order. Dirty-flag state decides pending work:
 * invalidateAll sets a bit and requests a rebind, and executeBindings simply clears it.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ActivityDeviceInfoBindingImpl extends ActivityDeviceInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow layout order rather than the parent's parameter order. For example,
        // tvFrameVersion sits in slot 2 but is the fourth view argument.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.tvFrameVersion, 2);
        sViewsWithIds.put(R.id.tvSn, 3);
        sViewsWithIds.put(R.id.tvChargerVersion, 4);
        sViewsWithIds.put(R.id.tvChargerBattery, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ActivityDeviceInfoBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindings, @NonNull View root) {
        // The count 6 covers the root plus the five ids in sViewsWithIds.
        this(bindings, root, mapBindings(bindings, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceInfoBindingImpl(androidx.databinding.DataBindingComponent bindings, View root, Object[] bindingComponent) {
        // The slots are reordered to match the constructor: toolbar from 1, tvChargerBattery from
        // 5, tvChargerVersion from 4, tvFrameVersion from 2 and tvSn from 3.
        super(bindings, root, 0
            , (com.brirotro.baselibrary.view.CustomToolbar) bindingComponent[1]
            , (android.widget.TextView) bindingComponent[5]
            , (android.widget.TextView) bindingComponent[4]
            , (android.widget.TextView) bindingComponent[2]
            , (android.widget.TextView) bindingComponent[3]
            );
        this.rootLayout = (android.widget.LinearLayout) bindingComponent[0];
        // Removes the root's tag after lookup so setRootTag can mark the root with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Ensures the first executeBindings pass is requested right after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses a single bit, because there are no variables needing separate flags.
                mDirtyFlags = 0x1L;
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
            // Accepts any variable id, returns true and keeps nothing.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never requests a rebind, since no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The only work is resetting the flags, because no view receives a bound value.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
