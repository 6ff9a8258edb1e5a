/*
 * Concrete binding for activity_member_add. It has no variables or expressions, so its only work
 * is locating views. sViewsWithIds maps each view id to a slot in the array that mapBindings
 * fills. The private constructor casts those slots into the parent's fields and keeps the root
 * LinearLayout from slot 0. The dirty-flag methods meet ViewDataBinding's contract: a rebind has
 * nothing to apply and only clears the flags.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ActivityMemberAddBindingImpl extends ActivityMemberAddBinding {

    /**
     * Null because no included layouts are mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots start at 1 because slot 0 is the root. Each slot must stay below the 15 passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.ivAvatar, 2);
        sViewsWithIds.put(R.id.etNickname, 3);
        sViewsWithIds.put(R.id.ivInfo, 4);
        sViewsWithIds.put(R.id.rgAge1, 5);
        sViewsWithIds.put(R.id.rbAge1, 6);
        sViewsWithIds.put(R.id.rbAge2, 7);
        sViewsWithIds.put(R.id.rbAge3, 8);
        sViewsWithIds.put(R.id.rgAge2, 9);
        sViewsWithIds.put(R.id.rbAge4, 10);
        sViewsWithIds.put(R.id.rgGender, 11);
        sViewsWithIds.put(R.id.rbGender1, 12);
        sViewsWithIds.put(R.id.rbGender2, 13);
        sViewsWithIds.put(R.id.btOk, 14);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityMemberAddBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count: the root at 0 plus the 14 ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private ActivityMemberAddBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because no observable fields are watched, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[14]
                , (android.widget.EditText) bindings[3]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.RadioButton) bindings[6]
                , (android.widget.RadioButton) bindings[7]
                , (android.widget.RadioButton) bindings[8]
                , (android.widget.RadioButton) bindings[10]
                , (android.widget.RadioButton) bindings[12]
                , (android.widget.RadioButton) bindings[13]
                , (android.widget.RadioGroup) bindings[5]
                , (android.widget.RadioGroup) bindings[9]
                , (android.widget.RadioGroup) bindings[11]
                , (com.brirotro.baselibrary.view.CustomToolbar) bindings[1]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind. That rebind only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single dirty bit is enough here, since there is nothing else to track.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports true for every id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole rebind. After it, hasPendingBindings returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
