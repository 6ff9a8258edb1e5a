/*
 * Concrete binding for content_temperature_report that finds each of its 23 views with ids in one
 * walk of the hierarchy and stores them in ContentTemperatureReportBinding's fields. The layout
 * has no variables or expressions, so binding work reduces to setting and clearing a dirty flag.
 * mapBindings fills a 24-slot array whose slot 0 is the root LinearLayout. The private constructor
 * casts the slots into the parent, clears and resets the root tag, and calls invalidateAll. Access
 * to mDirtyFlags is synchronized on the binding itself.
 */
package com.brirotro.zalnolia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public class ContentTemperatureReportBindingImpl extends ContentTemperatureReportBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids take slots 1 to 23 and slot 0 is kept for the root, which is why the array size is
        // 24. Adding or removing a view changes this map, that size and the cast list together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.tvDate, 2);
        sViewsWithIds.put(R.id.tvShare, 3);
        sViewsWithIds.put(R.id.ll, 4);
        sViewsWithIds.put(R.id.ivHead, 5);
        sViewsWithIds.put(R.id.tvName, 6);
        sViewsWithIds.put(R.id.tvSex, 7);
        sViewsWithIds.put(R.id.tvAge, 8);
        sViewsWithIds.put(R.id.tvMornitorDate, 9);
        sViewsWithIds.put(R.id.tvCreatDate, 10);
        sViewsWithIds.put(R.id.tvMonitorTime, 11);
        sViewsWithIds.put(R.id.tvNomal, 12);
        sViewsWithIds.put(R.id.tvAva, 13);
        sViewsWithIds.put(R.id.tvLowest, 14);
        sViewsWithIds.put(R.id.tvHighest, 15);
        sViewsWithIds.put(R.id.tvHighDes, 16);
        sViewsWithIds.put(R.id.rv, 17);
        sViewsWithIds.put(R.id.tvEmpty, 18);
        sViewsWithIds.put(R.id.tvUnit1, 19);
        sViewsWithIds.put(R.id.lineChart1, 20);
        sViewsWithIds.put(R.id.tvUnit2, 21);
        sViewsWithIds.put(R.id.lineChart2, 22);
        sViewsWithIds.put(R.id.fbl, 23);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ContentTemperatureReportBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ContentTemperatureReportBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indexes follow the parent's alphabetical parameters rather than slot order. For
        // example, fbl is slot 23, the two charts are slots 20 and 22, and tvDate is slot 2. An
        // index off by one among the TextViews swaps labels without raising any error.
        super(bindingComponent, root, 0
            , (com.google.android.flexbox.FlexboxLayout) bindings[23]
            , (android.widget.ImageView) bindings[5]
            , (com.brirotro.zalnolia.widget.ReportLineChart) bindings[20]
            , (com.brirotro.zalnolia.widget.ReportLineChart) bindings[22]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[17]
            , (com.brirotro.baselibrary.view.CustomToolbar) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[21]
            );
        // The root is kept privately because the parent exposes no field for it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears any tag on the root before setRootTag records this binding there.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 in place of the all-ones initializer and requests a rebind.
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
        // Every id and value is ignored and true is returned; nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions, so this only clears the flag. hasPendingBindings then stays
        // false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
