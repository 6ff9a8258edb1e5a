/*
 * Data-bound fragment that creates its presenter in onCreate and registers it as a lifecycle
 * observer. Arguments, initData, permission results and activity results are all routed to the
 * presenter.
 */
package com.brirotro.baselibrary.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.core.common.mvp.BasePresenter;

public abstract class MVPBaseFragment<V extends ViewDataBinding, P extends BasePresenter> extends DataBindBaseFragment<V> {


    public P presenter;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate, because that call invokes initArguments, which uses the
        // presenter; initData runs later from onActivityCreated.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(presenter);
    }

    @CallSuper
    @Override
    public void initArguments(@NonNull Bundle arg) {
        presenter.initArguments(arg);
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    public void initData() {
        presenter.initData();
    }

    public abstract P createPresenter();
}
