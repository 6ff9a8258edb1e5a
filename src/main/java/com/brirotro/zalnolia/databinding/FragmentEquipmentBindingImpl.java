/*
 * Wires the ConstraintLayout root and the 28 id-tagged views into the public fields of
 * FragmentEquipmentBinding, and supplies a binding cycle with no variables. The public constructor
 * has mapBindings fill a 29-slot array from the id table. The private constructor casts each slot
 * to its widget type, passes the views to the superclass, clears the root tag, registers the
 * binding on the root and schedules a first rebind. executeBindings only resets the dirty flag, so
 * nothing is ever written to the views.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class FragmentEquipmentBindingImpl extends FragmentEquipmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots run from 1 to 28, with 0 kept for the root. Each id needs a distinct slot below the
     * array size of 29 used in the constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bt, 1);
        sViewsWithIds.put(R.id.btnSetting, 2);
        sViewsWithIds.put(R.id.tvDeviceName, 3);
        sViewsWithIds.put(R.id.tvPower, 4);
        sViewsWithIds.put(R.id.tvConnectState, 5);
        sViewsWithIds.put(R.id.ivInfo, 6);
        sViewsWithIds.put(R.id.cbRemoteMonitor, 7);
        sViewsWithIds.put(R.id.tvRemoteMonitor, 8);
        sViewsWithIds.put(R.id.fl, 9);
        sViewsWithIds.put(R.id.v1, 10);
        sViewsWithIds.put(R.id.rlCenter, 11);
        sViewsWithIds.put(R.id.tvTime, 12);
        sViewsWithIds.put(R.id.tvTemp, 13);
        sViewsWithIds.put(R.id.btnMeasure, 14);
        sViewsWithIds.put(R.id.rlWaveBall, 15);
        sViewsWithIds.put(R.id.ivWaveBall, 16);
        sViewsWithIds.put(R.id.flWarrning, 17);
        sViewsWithIds.put(R.id.tvWarrning, 18);
        sViewsWithIds.put(R.id.baseLineChart, 19);
        sViewsWithIds.put(R.id.rlAvatar, 20);
        sViewsWithIds.put(R.id.ivAvatar, 21);
        sViewsWithIds.put(R.id.ivCloud, 22);
        sViewsWithIds.put(R.id.tvName, 23);
        sViewsWithIds.put(R.id.cvMemo, 24);
        sViewsWithIds.put(R.id.cvTemp, 25);
        sViewsWithIds.put(R.id.lvMembers, 26);
        sViewsWithIds.put(R.id.llHandle, 27);
        sViewsWithIds.put(R.id.tvSelecte, 28);
    }

    public FragmentEquipmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 29 is the root slot plus the 28 mapped ids. Adding an id here means raising this number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private FragmentEquipmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical parameter order, not slot order. For
        // example, baseLineChart comes first but sits in slot 19, and btnMeasure is third but
        // comes from slot 14. Reordering either list without the other hands a view to the wrong
        // field or fails a cast.
        super(bindingComponent, root, 0
            , (com.brirotro.zalnolia.widget.MainLineChart) bindings[19]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[7]
            , (androidx.cardview.widget.CardView) bindings[24]
            , (androidx.cardview.widget.CardView) bindings[25]
            , (com.brirotro.zalnolia.widget.SquareFrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[27]
            , (androidx.recyclerview.widget.RecyclerView) bindings[26]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[11]
            , (com.brirotro.zalnolia.widget.SquareFrameLayout) bindings[15]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[18]
            , (android.view.View) bindings[10]
            );
        // Slot 0 is the root ConstraintLayout, and its tag is cleared before setRootTag records
        // this binding on the root view.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last so the dirty flag and the rebind request see fully assigned fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this class uses. Setting it and then calling
                // requestRebind schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Locks on this, so the check sees the value invalidateAll or executeBindings last wrote.
        // It stays true from construction until the first executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Stores nothing and reports true for any variable id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given a local field count of 0, so no observable fields are
        // registered and no change is acted on.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, a binding pass consists only of clearing the dirty
        // flags under the lock.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Root view from slot 0, kept only to clear its tag in the constructor.
     */
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
}
