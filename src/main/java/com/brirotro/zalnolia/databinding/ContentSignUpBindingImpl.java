/*
 * Concrete binding for content_sign_up that resolves every view with an id in one pass over the
 * hierarchy and passes it to ContentSignUpBinding's fields. With no variables or expressions, it
 * only tracks whether a rebind is pending. mapBindings fills a 15-slot array, and the private
 * constructor casts the slots into the parent, tags the root and calls invalidateAll. The
 * dirty-flag methods read and write mDirtyFlags under the object's lock.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ContentSignUpBindingImpl extends ContentSignUpBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 holds the root, so the 14 ids take slots 1 to 14 and mapBindings is asked for 15.
        // This map, that count and the casts below must change together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.ivTop, 2);
        sViewsWithIds.put(R.id.spArea, 3);
        sViewsWithIds.put(R.id.livUsername, 4);
        sViewsWithIds.put(R.id.line, 5);
        sViewsWithIds.put(R.id.livPass, 6);
        sViewsWithIds.put(R.id.line2, 7);
        sViewsWithIds.put(R.id.ll, 8);
        sViewsWithIds.put(R.id.livSms, 9);
        sViewsWithIds.put(R.id.tvSms, 10);
        sViewsWithIds.put(R.id.btOk, 11);
        sViewsWithIds.put(R.id.cbPrivacy, 12);
        sViewsWithIds.put(R.id.tvPrivacy, 13);
        sViewsWithIds.put(R.id.tvProtol, 14);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ContentSignUpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ContentSignUpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's alphabetical parameter order. For example, btOk is slot 11,
        // titleBar is slot 1, and the three LoginInputView fields come from slots 6, 9 and 4.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindings[6]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindings[9]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindings[4]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.Spinner) bindings[3]
            , (com.brirotro.baselibrary.view.CustomToolbar) bindings[1]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The tag is cleared first, and then setRootTag stores this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial flag with 1 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // No variable is stored: any id and value are accepted and ignored, and true is returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is evaluated. Clearing the flag makes hasPendingBindings return false until the
        // next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
