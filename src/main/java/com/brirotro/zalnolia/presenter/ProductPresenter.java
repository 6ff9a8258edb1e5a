/*
 * Keeps the product screen's name line in step with the signed-in account by registering, in
 * onViewReady(), an observer that runs on each account change while lifecycleOwner is active.
 */
package com.brirotro.zalnolia.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.model.Account;

import ui.base.BaseFragment;

import app.mvp.ProductPresenting;
import app.mvp.ProductView;

import app.session.AccountSession;

public class ProductPresenter extends MVPBasePresenter<ProductView> implements ProductPresenting {

    public ProductPresenter(BaseFragment baseFragment) {
        super(baseFragment);
    }


    @Override
    public void onViewReady() {
        super.onViewReady();
        AccountSession.getInstance(context).getAccountLiveData().observe(lifecycleOwner, new Observer<Account>() {
            @Override
            public void onChanged(Account account) {

                // A null account leaves the last name shown; an empty nickname falls back to the
                // phone number.
                if (account == null) return;


                if (TextUtils.isEmpty(account.getNickName())) {
                    view.showName(account.getPhone());
                } else
                    view.showName(account.getNickName());

            }
        });
    }
}
