/*
 * Wires a NestedScrollView root and six id-tagged views into the typed fields of
 * ContentMemoCreat2Binding, with no variables or expressions. mapBindings fills a seven-slot
 * array, and the private constructor casts it into superclass arguments. invalidateAll,
 * hasPendingBindings and executeBindings share one lock-guarded dirtyFlags word.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.zalnolia.R;

public class ContentMemoCreat2BindingImpl extends ContentMemoCreat2Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers follow the order of this id table, which differs from the superclass field
     * order; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.etHospital, 1);
        sViewsWithIds.put(R.id.etDoctor, 2);
        sViewsWithIds.put(R.id.fbl, 3);
        sViewsWithIds.put(R.id.etContent, 4);
        sViewsWithIds.put(R.id.tvPhone, 5);
        sViewsWithIds.put(R.id.rv, 6);
    }
    // views
    @NonNull
    private final NestedScrollView boundView0;
    // runtime
    private long dirtyFlags = -1L;

    public ContentMemoCreat2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContentMemoCreat2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example R.id.etContent maps to 4, so bindings[4] is cast to EditText and becomes
        // etContent, the first argument; bindings[3] is the FlexboxLayout passed as fbl.
        super(bindingComponent, root, 0
            , (EditText) bindings[4]
            , (EditText) bindings[2]
            , (EditText) bindings[1]
            , (FlexboxLayout) bindings[3]
            , (RecyclerView) bindings[6]
            , (TextView) bindings[5]
            );
        this.boundView0 = (NestedScrollView) bindings[0];
        this.boundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so hasPendingBindings stays true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used; the lock keeps the 64-bit write atomic against readers on
                // other threads.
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
