/*
 * Base activity that runs a fixed setup sequence and gives subclasses shared helpers for titles,
 * progress dialogs and toasts. onCreate merges any saved state into the launch intent's extras and
 * hands them to handleIntentExtras. It then sets the layout, wires an optional toolbar, and calls
 * initViews, initListeners and initData in that order. One lazily created ProgressDialog is shared
 * by every progress helper and is dismissed in onDestroy. Most helpers return early once isActive
 * reports that the activity is finishing.
 */
package com.brirotro.baselibrary.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;

import com.brirotro.baselibrary.view.CustomToolbar;

import app.core.common.R;
import app.core.common.error.AppError;
import app.core.common.mvp.BaseView;

import r.a.a.b_2;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Looked up from R.id.toolbar in onCreate, and left null when the layout has no such view, so
     * each toolbar helper checks it first.
     */
    public CustomToolbar toolbar;
    /**
     * Null until the first showProgressDialog call creates it, then reused for every later show
     * and dismiss.
     */
    public ProgressDialog progressDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Saved state is copied into the intent so that values restored after recreation reach
        // handleIntentExtras the same way launch extras do; a key present in both takes the saved
        // value.
        if (savedInstanceState != null) {
            intent.putExtras(savedInstanceState);
        }
        Bundle extras = intent.getExtras();
        // handleIntentExtras is skipped entirely when there are no extras, so subclasses cannot
        // count on it running.
        if (extras != null) {
            handleIntentExtras(extras);
        }
        // The content view must be set before the toolbar lookup below, or findViewById would find
        // nothing.
        initContentView();


        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }
        // Runs after the default navigation listener is set, so a subclass can replace it here
        // through setNavigationClickListener.
        initViews();
        initListeners();
        initData();
    }


    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result reaches b_2.d only when this activity also implements b_2.a_2.
        if (this instanceof b_2.a_2) {
            b_2.d(requestCode, permissions, grantResults, this);
        }
    }

    public abstract void handleIntentExtras(@NonNull Bundle args);


    /**
     * By default the toolbar's navigation click just finishes the activity; override to intercept
     * it.
     */
    public void onBackClicked() {
        closePage();
    }

    public abstract int getLayoutRes();

    /**
     * Overridable so a subclass can set its content another way, as the data-binding subclass
     * does.
     */
    public void initContentView() {
        setContentView(getLayoutRes());
    }

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

    @Override
    public boolean isActive() {
        // Turns false as soon as finish has been called, which makes the helpers below no-ops
        // during teardown.
        return !isFinishing();
    }

    public void setNavigationClickListener(View.OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    @UiThread
    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the custom toolbar instead of the window title; without a toolbar it
        // is silently dropped.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @UiThread
    @Override
    public void setTitle(@StringRes int titleId) {
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }


    @MainThread
    @Override
    public void closePage() {
        finish();
    }

    @UiThread
    @Override
    public void setLoadingVisible(boolean show) {
        if (show) {
            // The loading indicator uses the R.string.loading text and can be cancelled by back
            // press or outside touch.
            showProgressWithId(true, R.string.loading);
        } else {
            dismissProgress();
        }
    }

    @UiThread
    @Override
    public void showProgress(@NonNull String message) {
        showProgressDialog(true, message);
    }

    @UiThread
    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    @UiThread
    @Override
    public void dismissProgress() {
        // Skipped while finishing; onDestroy dismisses the dialog at that point instead.
        if (!isActive()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            // Any exception from the dialog window is logged rather than thrown to the caller.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @UiThread
    @Override
    public void showProgressDialog(boolean canCancel, @NonNull String message) {
        if (!isActive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // An already showing dialog keeps its first message and cancel setting, so a second call
        // with different text changes nothing until it is dismissed.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(canCancel);
        progressDialog.setCanceledOnTouchOutside(canCancel);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    @Override
    public void showProgressById(@StringRes int messageId) {
        if (!isActive()) {
            return;
        }

        // This always shows a cancelable dialog, unlike showProgressWithId, where the caller
        // chooses.
        showProgress(getString(messageId));
    }

    @UiThread
    @Override
    public void showProgressWithId(boolean canCancel, @StringRes int messageId) {
        if (!isActive()) {
            return;
        }

        showProgressDialog(canCancel, getString(messageId));
    }

    @UiThread
    @Override
    public void showToast(@NonNull CharSequence message) {
        if (!isActive()) {
            return;
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    @Override
    public void showToastById(@StringRes int messageId) {
        if (!isActive()) {
            return;
        }
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    @Override
    public void showMessageToast(@NonNull AppError error) {
        if (!isActive()) {
            return;
        }
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }


}
