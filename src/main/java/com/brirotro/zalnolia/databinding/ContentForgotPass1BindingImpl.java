/*
 * Creates the binding for the nine-view layout. A ten-slot array from mapBindings supplies the
 * children to the parent constructor, while the RelativeLayout root is kept privately. The binding
 * has no variables or observed fields, so the dirty word cycles between 1 after invalidateAll and
 * 0 after executeBindings. hasPendingBindings reports which of the two it holds.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ContentForgotPass1BindingImpl extends ContentForgotPass1Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Ids take slots 1 to 9 in the order listed, leaving slot 0 for the root, so titleBar is
        // slot 1 and btNext slot 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.ivTop, 2);
        sViewsWithIds.put(R.id.spArea, 3);
        sViewsWithIds.put(R.id.livUsername, 4);
        sViewsWithIds.put(R.id.line, 5);
        sViewsWithIds.put(R.id.ll, 6);
        sViewsWithIds.put(R.id.livSms, 7);
        sViewsWithIds.put(R.id.tvSms, 8);
        sViewsWithIds.put(R.id.btNext, 9);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    // State
    private long mDirtyFlags = -1L;

    public ContentForgotPass1BindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ContentForgotPass1BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's parameter order, so the first view argument is
        // bindings[9] (btNext) and the last is bindings[8] (tvSms). Reordering either side without
        // the other hands a view to the wrong field or fails the cast.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[9]
                , (android.widget.ImageView) bindings[2]
                , (android.view.View) bindings[5]
                , (com.brirotro.zalnolia.widget.LoginInputView) bindings[7]
                , (com.brirotro.zalnolia.widget.LoginInputView) bindings[4]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.Spinner) bindings[3]
                , (com.brirotro.baselibrary.view.CustomToolbar) bindings[1]
                , (android.widget.TextView) bindings[8]
        );
        // The cast fails with ClassCastException if the layout's root is not a RelativeLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // true is returned whatever the id, and the value is dropped.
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
