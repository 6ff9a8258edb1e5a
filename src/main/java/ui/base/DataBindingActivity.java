/*
 * Inflates the layout through DataBindingUtil, so binding is set before initData and initViews
 * run.
 */
package ui.base;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DataBindingActivity<V extends ViewDataBinding> extends BaseActivity {

    protected V binding;

    @Override
    public void initContentView() {
        binding = DataBindingUtil.setContentView(DataBindingActivity.this, getLayoutId());
    }
}
