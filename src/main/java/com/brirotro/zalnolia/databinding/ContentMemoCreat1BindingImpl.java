/*
 * Wires a NestedScrollView root and two id-tagged views into the etContent and fbl fields of
 * ContentMemoCreat1Binding, with no variables or expressions. The constructor casts slots from
 * mapBindings, and a lock-guarded dirtyFlags word ties invalidateAll, hasPendingBindings and
 * executeBindings together.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.zalnolia.R;

public class ContentMemoCreat1BindingImpl extends ContentMemoCreat1Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fbl, 1);
        sViewsWithIds.put(R.id.etContent, 2);
    }
    // views
    @NonNull
    private final NestedScrollView boundView0;
    // runtime
    private long dirtyFlags = -1L;

    public ContentMemoCreat1BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 for the root, and 1 and 2 from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ContentMemoCreat1BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // R.id.etContent maps to 2 and R.id.fbl to 1, so bindings[2] becomes etContent and
        // bindings[1] becomes fbl, the reverse of the argument order.
        super(bindingComponent, root, 0
            , (EditText) bindings[2]
            , (FlexboxLayout) bindings[1]
            );
        this.boundView0 = (NestedScrollView) bindings[0];
        this.boundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; the initial -1 and the 0x1 from invalidateAll both
            // return true until executeBindings zeroes the word.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to push into views, so a rebind just clears the flags.
            this.dirtyFlags = 0;
        }
    }
}
