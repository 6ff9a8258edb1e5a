/*
 * Concrete binding for the main activity layout that finds a BottomNavigationView, a FrameLayout
 * container and a plain View, and binds no expressions. The public constructor has mapBindings
 * fill a four-slot array, with the LinearLayout root at slot 0. The private constructor passes the
 * other slots to ActivityMainBinding in its parameter order. Rebinds are tracked by one dirty-flag
 * word that invalidateAll sets and executeBindings clears.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots follow layout order: container is 1, line is 2 and bnv is 3.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.line, 2);
        sViewsWithIds.put(R.id.bnv, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ActivityMainBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindings, @NonNull View root) {
        // The count 4 is the root plus the three registered ids.
        this(bindings, root, mapBindings(bindings, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindings, View root, Object[] bindingComponent) {
        // Reorders the slots for the parent: bnv from 3 first, then container from 1, then line
        // from 2 as a plain View.
        super(bindings, root, 0
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindingComponent[3]
            , (android.widget.FrameLayout) bindingComponent[1]
            , (android.view.View) bindingComponent[2]
            );
        // The root must be a LinearLayout, or the cast throws.
        this.rootLayout = (android.widget.LinearLayout) bindingComponent[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass once setRootTag has attached this binding to the root.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets a single bit, because there are no variables to flag separately.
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
            // Returns true for any variable id without storing anything.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never asks for a rebind, since no fields are observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The only effect is clearing the flags, which makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
