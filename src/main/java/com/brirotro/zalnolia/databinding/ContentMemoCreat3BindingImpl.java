/*
 * Wires a NestedScrollView root and four id-tagged views into the etContent, fbl, llAlarm and
 * tvDate fields of ContentMemoCreat3Binding, with no variables or expressions. The constructor
 * casts the slots of a five-slot mapBindings array into superclass arguments and then marks itself
 * dirty. A lock-guarded dirtyFlags word is the only runtime state.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.zalnolia.R;

public class ContentMemoCreat3BindingImpl extends ContentMemoCreat3Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fbl, 1);
        sViewsWithIds.put(R.id.etContent, 2);
        sViewsWithIds.put(R.id.llAlarm, 3);
        sViewsWithIds.put(R.id.tvDate, 4);
    }
    // views
    @NonNull
    private final NestedScrollView boundView0;
    // runtime
    private long dirtyFlags = -1L;

    public ContentMemoCreat3BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 plus the four table entries at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ContentMemoCreat3BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot and argument order nearly match: bindings[2] (R.id.etContent) comes before
        // bindings[1] (R.id.fbl), then slot 3 for llAlarm and slot 4 for tvDate.
        super(bindingComponent, root, 0
            , (EditText) bindings[2]
            , (FlexboxLayout) bindings[1]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[4]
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Stores nothing and answers true for every variable id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 nothing is observed, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
