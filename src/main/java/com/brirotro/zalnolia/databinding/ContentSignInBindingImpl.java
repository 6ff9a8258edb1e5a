/*
 * Concrete binding for content_sign_in that looks up each view with an id once and hands it to the
 * parent's final fields. It has no variables or expressions, so its rebinding cycle only manages a
 * dirty flag. The public constructor has mapBindings fill a 14-slot array from the root. The
 * private constructor then casts those slots into ContentSignInBinding's fields, tags the root and
 * marks the binding dirty. invalidateAll, hasPendingBindings and executeBindings all share
 * mDirtyFlags under the object's own lock.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ContentSignInBindingImpl extends ContentSignInBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the
        // ids take slots 1 to 13 and the array holds 14. A new view needs an entry here, a larger
        // count in the constructor and a matching cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvBottom, 1);
        sViewsWithIds.put(R.id.ivTop, 2);
        sViewsWithIds.put(R.id.spArea, 3);
        sViewsWithIds.put(R.id.livUsername, 4);
        sViewsWithIds.put(R.id.line, 5);
        sViewsWithIds.put(R.id.livPass, 6);
        sViewsWithIds.put(R.id.tvWeChatLogin, 7);
        sViewsWithIds.put(R.id.ll, 8);
        sViewsWithIds.put(R.id.tvRegiste, 9);
        sViewsWithIds.put(R.id.tvFogot, 10);
        sViewsWithIds.put(R.id.cbPrivacy, 11);
        sViewsWithIds.put(R.id.tvPrivacy, 12);
        sViewsWithIds.put(R.id.btLogin, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ContentSignInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * Slots are passed in the parent's parameter order, not in slot order. For example, btLogin
     * comes from slot 13 and cbPrivacy from slot 11. A wrong index gives a ClassCastException or
     * silently wires the wrong view.
     */
    private ContentSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[13]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[5]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindings[6]
            , (com.brirotro.zalnolia.widget.LoginInputView) bindings[4]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.Spinner) bindings[3]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones value, which the field initializer set right after super()
        // returned, with 1 and requests a rebind.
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

    /**
     * No variable is kept: every id and value is ignored and true is returned.
     */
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
        // Only clears the flag, because there is nothing to evaluate. After this runs,
        // hasPendingBindings reports false until invalidateAll sets the flag again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
