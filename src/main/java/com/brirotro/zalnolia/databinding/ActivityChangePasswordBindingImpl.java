/*
 * Concrete binding for activity_change_password that only looks up the layout's views; it binds no
 * variables or expressions. The public constructor has mapBindings walk the root and fill a
 * six-slot array, with the root in slot 0 and the five id'd views in the slots set by the static
 * block. The private constructor then hands those slots to the parent in its own parameter order.
 * One dirty-flag word tracks rebinding: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings tests it for nonzero.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ActivityChangePasswordBindingImpl extends ActivityChangePasswordBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because slot 0 holds the root. For example, R.id.btnSave lands in
        // bindingComponent[5], which the private constructor passes as btnSave.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.livOldPass, 2);
        sViewsWithIds.put(R.id.livNewPass, 3);
        sViewsWithIds.put(R.id.livConfirmPass, 4);
        sViewsWithIds.put(R.id.btnSave, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ActivityChangePasswordBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindings, @NonNull View root) {
        // The count 6 is the size of the slot array: the root plus the five mapped ids.
        this(bindings, root, mapBindings(bindings, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindings, View root, Object[] bindingComponent) {
        super(bindings, root, 0
            , (android.widget.Button) bindingComponent[5]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindingComponent[4]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindingComponent[3]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindingComponent[2]
            , (com.brirotro.baselibrary.view.CustomToolbar) bindingComponent[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindingComponent[0];
        // Clears the root's tag once the views are found, so setRootTag can attach this binding to
        // the root view instead.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one flag bit is used, because this binding has no variables to track
                // separately.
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
            // Returns true for any id and stores nothing, since this class holds no variables.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field exists and no change ever triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to write to the views, so a pass only clears the flags, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
