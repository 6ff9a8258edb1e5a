/*
 * Wires a LinearLayout root and fourteen id-tagged child views into the typed fields of
 * ContentMemberHistoryBinding, with no binding variables or expressions. The static id table fixes
 * the bindings-array slot of each view, and the private constructor casts those slots into
 * superclass arguments. A single lock-guarded dirtyFlags word links invalidateAll,
 * hasPendingBindings and executeBindings.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.HistoryLineChat;

public class ContentMemberHistoryBindingImpl extends ContentMemberHistoryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 belongs to the root, so ids are numbered from 1 and mapBindings is asked for 15 slots
     * (the root plus 14).
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.tvReport, 2);
        sViewsWithIds.put(R.id.ivAvatar, 3);
        sViewsWithIds.put(R.id.tvName, 4);
        sViewsWithIds.put(R.id.tvQuarter1, 5);
        sViewsWithIds.put(R.id.tvQuarter2, 6);
        sViewsWithIds.put(R.id.tvQuarter3, 7);
        sViewsWithIds.put(R.id.tvQuarter4, 8);
        sViewsWithIds.put(R.id.tvDay, 9);
        sViewsWithIds.put(R.id.tvMonth, 10);
        sViewsWithIds.put(R.id.rvDate, 11);
        sViewsWithIds.put(R.id.baseLineChart, 12);
        sViewsWithIds.put(R.id.tvHighTemperature, 13);
        sViewsWithIds.put(R.id.tvHighCount, 14);
    }
    // views
    @NonNull
    private final LinearLayout boundView0;
    // runtime
    private long dirtyFlags = -1L;

    public ContentMemberHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ContentMemberHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass parameters, not slot order: R.id.baseLineChart
        // maps to 12, so bindings[12] is cast to HistoryLineChat and passed first.
        super(bindingComponent, root, 0
            , (HistoryLineChat) bindings[12]
            , (ImageView) bindings[3]
            , (RecyclerView) bindings[11]
            , (CustomToolbar) bindings[1]
            , (TextView) bindings[9]
            , (TextView) bindings[14]
            , (TextView) bindings[13]
            , (TextView) bindings[10]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[2]
            );
        this.boundView0 = (LinearLayout) bindings[0];
        this.boundView0.setTag(null);
        setRootTag(root);
        // dirtyFlags starts at -1 (all bits set), so the binding already reports pending work;
        // this call narrows it to 0x1 and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // Runs outside the lock; the queued rebind reaches executeBindings, which only clears the
        // flags.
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
        // Stores nothing and answers true for any variable id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes a local field count of 0, so no fields are observed and no change
        // ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
