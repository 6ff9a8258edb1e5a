/*
 * Concrete binding for activity_help that looks up six views and binds no data. The public
 * constructor has mapBindings fill a seven-slot array, with the RelativeLayout root at slot 0 and
 * slots 1 to 6 placed by the static block. The private constructor casts and reorders these slots
 * for the parent. A single dirty-flag word is shared by invalidateAll, hasPendingBindings and
 * executeBindings under a lock on this.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ActivityHelpBindingImpl extends ActivityHelpBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow layout order. For example, ivIcon is slot 4 but is the first view
        // argument to the parent.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.llTop, 2);
        sViewsWithIds.put(R.id.rv, 3);
        sViewsWithIds.put(R.id.ivIcon, 4);
        sViewsWithIds.put(R.id.llBottom, 5);
        sViewsWithIds.put(R.id.tvFeedback, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ActivityHelpBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindings, @NonNull View root) {
        // The count 7 covers the root plus the six registered ids.
        this(bindings, root, mapBindings(bindings, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityHelpBindingImpl(androidx.databinding.DataBindingComponent bindings, View root, Object[] bindingComponent) {
        // Maps slots to parameters as follows: ivIcon from 4, llBottom from 5, llTop from 2, rv
        // from 3, titleBar from 1 and tvFeedback from 6.
        super(bindings, root, 0
            , (android.widget.ImageView) bindingComponent[4]
            , (android.widget.LinearLayout) bindingComponent[5]
            , (android.widget.LinearLayout) bindingComponent[2]
            , (androidx.recyclerview.widget.RecyclerView) bindingComponent[3]
            , (com.brirotro.baselibrary.view.CustomToolbar) bindingComponent[1]
            , (android.widget.TextView) bindingComponent[6]
            );
        // The root of activity_help must be a RelativeLayout for this cast to succeed.
        this.rootLayout = (android.widget.RelativeLayout) bindingComponent[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Requests the first binding pass right after the views are stored.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit suffices, since the binding has no variables.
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
            // Returns true for any variable id and stores nothing.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Reports no changes, as no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Has no bound values to apply, so a pass only resets the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
