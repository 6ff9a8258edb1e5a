/*
 * Shows a two-row product list whose images come from two mipmap icons, and tapping a row opens a
 * shop page in an external viewer app. Apart from setting up the list, the only other thing this
 * fragment shows is the name the presenter passes to showName, which fills tvName.
 */
package com.brirotro.zalnolia.app.product;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.brirotro.baselibrary.base.MVPBaseFragment;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.FragmentProductBinding;
import com.brirotro.zalnolia.presenter.ProductPresenter;

import com.brirotro.zalnolia.adapter.ProductAdapter;
import com.brirotro.zalnolia.contract.ProductContract;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductFragment extends MVPBaseFragment<FragmentProductBinding, ProductContract.Presenter> implements ProductContract.View {
    @Override
    public void initBindingViews() {
    }

    @Override
    public void initListeners() {
        binding.lvProduct.setOnItemClickListener((parent, view, position, id) ->
                onProductSelected(parent, view, position, id));
    }

    /**
     * Position 0, the first icon in the array built in initData, opens the first product page and
     * any other position opens the second, so a list grown past two rows would send every extra
     * row to the second page.
     */
    private void onProductSelected(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            openUrl("https://shop.example/product/1");
        } else {
            openUrl("https://shop.example/product/2");
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the viewing app in its own task instead of on this app's back
     * stack.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public ProductContract.Presenter createPresenter() {
        return new ProductPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_product;
    }

    @Override
    public void showName(String name) {
        binding.tvName.setText(name);
    }

    @Override
    public void initData() {
        super.initData();
        // The order of this array decides which row maps to which link in onProductSelected.
        Integer[] pic = {R.mipmap.ic_shop_icon, R.mipmap.ic_shop_icon2};

        ProductAdapter shoeAdapter = new
                ProductAdapter(getContext(), new ArrayList<>(Arrays.asList(pic)));

        binding.lvProduct.setAdapter(shoeAdapter);
    }
}
