/*
 * Data-bound activity that creates a presenter and forwards work to it. Intent extras go to
 * presenter.initArguments and initData goes to presenter.initData. Activity results and permission
 * results reach the presenter before the superclass handles them. The presenter is registered as a
 * lifecycle observer.
 */
package com.brirotro.baselibrary.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.core.common.mvp.BasePresenter;

public abstract class MVPBaseActivity<V extends ViewDataBinding, P extends BasePresenter> extends DataBindBaseActivity<V> {

    public P presenter;


    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter must exist before super.onCreate, because that call runs
        // handleIntentExtras and initData, and both use it.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(presenter);
    }


    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public abstract P createPresenter();

    @CallSuper
    @Override
    public void initData() {
        presenter.initData();
    }

    @CallSuper
    @Override
    public void handleIntentExtras(@NonNull Bundle args) {
        presenter.initArguments(args);
    }

}
