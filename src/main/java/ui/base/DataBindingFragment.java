/*
 * createView inflates the layout through DataBindingUtil and returns the binding's root. initViews
 * is final and only calls onInitViews, so subclasses reach their views through binding instead of
 * the passed view.
 */
package ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DataBindingFragment<V extends ViewDataBinding> extends BaseFragment {

    protected V binding;

    public abstract void onInitViews();

    @Override
    public final void initViews(View view) {
        onInitViews();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        return binding.getRoot();
    }
}
