/*
 * Fills the product list with two image resources through ImageListAdapter, and routes a tap on a
 * row to one of two fixed shop addresses, opened with an ACTION_VIEW intent. The presenter built
 * in createPresenter holds this fragment as its ProductView and can set the name text through
 * showName.
 */
package app.product;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.FragmentProductBinding;
import com.brirotro.zalnolia.presenter.ProductPresenter;

import java.util.ArrayList;
import java.util.Arrays;

import app.guide.ImageListAdapter;
import app.mvp.ProductPresenting;
import app.mvp.ProductView;
import ui.base.PresenterFragment;

/**
 * Extends PresenterFragment and shows two product images. Tapping an image opens its product page
 * in a browser.
 */
public class ProductFragment extends PresenterFragment<FragmentProductBinding, ProductPresenting> implements ProductView {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_product;
    }

    @Override
    public void initData() {
        super.initData();
        // Array order matters: the image at index 0 pairs with the first address in onItemClick,
        // and every later index pairs with the second.
        Integer[] showImages = {R.mipmap.ic_shop_icon,
                R.mipmap.ic_shop_icon2};
        ArrayList<Integer> images = new ArrayList<>(
                Arrays.asList(showImages));
        ImageListAdapter adapter = new ImageListAdapter(
                getContext(), images);
        binding.lvProduct.setAdapter(adapter);
    }

    @Override
    public void onInitViews() {

    }

    @Override
    public void initListeners() {
        // The lambda forwards every click to onItemClick, where only the position is used.
        binding.lvProduct.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
    }


    private void onItemClick(AdapterView parent, View view, int position, long id) {
        String urlString;
        // Position 0 picks the first address; any other position, such as 1, takes the else
        // branch.
        if (position == 0)
            urlString = "https://m.shop.example/h/product1";
        else
            urlString = "https://item.shop.example/item.htm?id=product2";
        openUrl(urlString);
    }

    private void openUrl(String s) {
        Uri uri = Uri.parse(s);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent asks for the viewer to start as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public ProductPresenting createPresenter() {
        // Passing this gives the presenter the ProductView it calls back into.
        return new ProductPresenter(this);
    }

    @Override
    public void showName(String msg) {
        binding.tvName.setText(msg);
    }
}
