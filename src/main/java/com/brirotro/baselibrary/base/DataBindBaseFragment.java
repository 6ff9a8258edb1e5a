/*
 * Inflates the fragment layout through DataBindingUtil and keeps the binding in a field. initViews
 * is final, so subclasses set up their views in initBindingViews through binding instead of the
 * root view.
 */
package com.brirotro.baselibrary.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DataBindBaseFragment<V extends ViewDataBinding> extends BaseFragment {

    public V binding;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), parent, false);
        return binding.getRoot();
    }

    @Override
    public final void initViews(View rootView) {
        initBindingViews();
    }

    public abstract void initBindingViews();

}
