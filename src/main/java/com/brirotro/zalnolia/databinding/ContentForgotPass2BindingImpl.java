/*
 * Constructs the binding for the six-view layout. mapBindings fills a seven-slot array, the
 * children feed the parent constructor, and the RelativeLayout root is held privately. With no
 * variables or observed fields, the only state is the dirty word that invalidateAll sets and
 * executeBindings clears.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ContentForgotPass2BindingImpl extends ContentForgotPass2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Ids fill slots 1 to 6. livPass is slot 3 and livPass2 is slot 5, the two values the
        // constructor passes for those fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.ivTop, 2);
        sViewsWithIds.put(R.id.livPass, 3);
        sViewsWithIds.put(R.id.line, 4);
        sViewsWithIds.put(R.id.livPass2, 5);
        sViewsWithIds.put(R.id.btOk, 6);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    // State
    private long mDirtyFlags = -1L;

    public ContentForgotPass2BindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ContentForgotPass2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parent parameter order decides the indices, so btOk comes first as bindings[6] and
        // titleBar last as bindings[1].
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[6]
                , (android.widget.ImageView) bindings[2]
                , (android.view.View) bindings[4]
                , (com.brirotro.zalnolia.widget.LoginInputView) bindings[3]
                , (com.brirotro.zalnolia.widget.LoginInputView) bindings[5]
                , (com.brirotro.baselibrary.view.CustomToolbar) bindings[1]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starting dirty makes hasPendingBindings true until the first executeBindings sets the
        // word to 0.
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
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only the flag is reset, and no view is written during the pass.
            mDirtyFlags = 0;
        }
    }
}
