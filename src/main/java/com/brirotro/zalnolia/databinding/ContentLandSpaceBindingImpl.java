/*
 * Binds the two-view layout. mapBindings fills a three-slot array, the chart and toolbar go to the
 * parent, and the LinearLayout root stays private. It tracks only a dirty word, since no variables
 * or fields are observed.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ContentLandSpaceBindingImpl extends ContentLandSpaceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // titleBar takes slot 1 and baseLineChart slot 2, with slot 0 reserved for the root.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.baseLineChart, 2);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    // State
    private long mDirtyFlags = -1L;

    public ContentLandSpaceBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ContentLandSpaceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The chart parameter comes first, so bindings[2] precedes bindings[1].
        super(bindingComponent, root, 0
                , (com.brirotro.zalnolia.widget.LandspaceLineShadowChart) bindings[2]
                , (com.brirotro.baselibrary.view.CustomToolbar) bindings[1]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared once mapping is done, and setRootTag then stores this binding
        // on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // hasPendingBindings stays true from here until executeBindings zeroes the word. The
            // first call, in the constructor, moves it from -1 to 1.
            mDirtyFlags = 1L;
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
            mDirtyFlags = 0;
        }
    }
}
