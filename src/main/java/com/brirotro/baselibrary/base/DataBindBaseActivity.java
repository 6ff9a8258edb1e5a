/*
 * Sets the activity layout from getLayoutRes through DataBindingUtil instead of plain
 * setContentView and keeps the result in binding.
 */
package com.brirotro.baselibrary.base;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DataBindBaseActivity<V extends ViewDataBinding> extends BaseActivity {

    public V binding;

    @Override
    public void initContentView() {
        binding = DataBindingUtil.setContentView(this, getLayoutRes());
    }
}
