/*
 * Concrete binding for activity_feedback that only wires up the layout's eight views; there are no
 * variables or expressions. The public constructor has mapBindings fill a nine-slot array, with
 * the PercentLinearLayout root at slot 0 and the ids from the static block at slots 1 to 8. The
 * private constructor casts and reorders those slots for the parent. A dirty-flag word records
 * pending rebinds: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears
 * it.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ActivityFeedbackBindingImpl extends ActivityFeedbackBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots follow layout order. For example, rbProblem is slot 3 and rbSuggest is slot 4,
        // although the parent lists rbOther first.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.rgType, 2);
        sViewsWithIds.put(R.id.rbProblem, 3);
        sViewsWithIds.put(R.id.rbSuggest, 4);
        sViewsWithIds.put(R.id.rbOther, 5);
        sViewsWithIds.put(R.id.etFeedback, 6);
        sViewsWithIds.put(R.id.etContract, 7);
        sViewsWithIds.put(R.id.btnSubmit, 8);
    }
    // views
    @NonNull
    private final com.brirotro.zalnolia.widget.PercentLinearLayout rootLayout;

    public ActivityFeedbackBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindings, @NonNull View root) {
        // The count 9 is one slot for the root plus the eight registered ids.
        this(bindings, root, mapBindings(bindings, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityFeedbackBindingImpl(androidx.databinding.DataBindingComponent bindings, View root, Object[] bindingComponent) {
        // Maps slots to parameters as follows: btnSubmit from 8, etContract from 7, etFeedback
        // from 6, rbOther from 5, rbProblem from 3, rbSuggest from 4, rgType from 2 and titleBar
        // from 1.
        super(bindings, root, 0
            , (android.widget.Button) bindingComponent[8]
            , (android.widget.EditText) bindingComponent[7]
            , (android.widget.EditText) bindingComponent[6]
            , (android.widget.RadioButton) bindingComponent[5]
            , (android.widget.RadioButton) bindingComponent[3]
            , (android.widget.RadioButton) bindingComponent[4]
            , (android.widget.RadioGroup) bindingComponent[2]
            , (com.brirotro.baselibrary.view.CustomToolbar) bindingComponent[1]
            );
        // The root of activity_feedback must be a PercentLinearLayout, or this cast throws
        // ClassCastException.
        this.rootLayout = (com.brirotro.zalnolia.widget.PercentLinearLayout) bindingComponent[0];
        this.rootLayout.setTag(null);
        // The root's tag was cleared just before, so it is now free for this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets one bit, because no variables need their own flags.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock the writers take, so the check sees the latest
            // value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for every variable id and ignores the value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never reports a change, so field updates cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the pending state only; no view properties are written.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
