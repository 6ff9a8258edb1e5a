/*
 * Base fragment that spreads setup across the fragment lifecycle and shares the same progress and
 * toast helpers. onCreate passes arguments to initArguments. onCreateView inflates through
 * createContentView and wires an optional toolbar. onViewCreated calls initViews and then
 * initListeners, and onActivityCreated finally calls initData, so data work starts after views and
 * listeners exist. Closing the page goes to the hosting activity, and the helpers do nothing while
 * the fragment is not added.
 */
package com.brirotro.baselibrary.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirotro.baselibrary.view.CustomToolbar;

import app.core.common.R;
import app.core.common.error.AppError;
import app.core.common.mvp.BaseView;

import r.a.a.b_2;

public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Found in the inflated view under R.id.toolbar, and null when the layout lacks it.
     */
    public CustomToolbar toolbar;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            initArguments(argument);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createContentView is the inflation hook; the data-binding subclass overrides it to keep
        // its binding.
        View createdView = createContentView(inflater, container);

        // The lookup is done on the new view itself, because getView() is not yet set while
        // onCreateView runs.
        toolbar = createdView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }

        return createdView;
    }

    /**
     * Requires the host to be a BaseActivity, and finishes that whole activity rather than only
     * this fragment.
     */
    public void onBackClicked() {
        ((BaseActivity) getActivity()).closePage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onViewCreated, so initData can rely on views and listeners set
        // up by initViews and initListeners.
        initData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the view that onCreateView returned.
        initViews(view);

        initListeners();
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this instanceof b_2.a_2) {
            b_2.d(requestCode, permissions, grantResults, this);
        }
    }

    public abstract void initArguments(@NonNull Bundle arg);

    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false);
    }

    public abstract int getLayoutId();

    public abstract void initViews(View rootView);

    public abstract void initListeners();

    public abstract void initData();

    /**
     * Callable only when the layout includes R.id.toolbar, because toolbar is used directly.
     */
    @UiThread
    public void setToolbarTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    @UiThread
    public void setToolbarTitleRes(@StringRes int titleId) {
        toolbar.setTitle(titleId);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @MainThread
    @Override
    public void closePage() {
        FragmentActivity activity = getActivity();
        // Does nothing when the fragment is detached or its host is not a BaseActivity.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).closePage();
        }
    }

    @UiThread
    @Override
    public void setLoadingVisible(boolean show) {
        if (show) {
            // Shows a cancelable dialog with the R.string.loading text.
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
        if (!isActive()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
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
            progressDialog = new ProgressDialog(getContext());
        }
        // A dialog that is already showing keeps its first message and cancel setting.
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

        // Always cancelable; use showProgressWithId to choose.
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

        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    @Override
    public void showToastById(@StringRes int messageId) {
        if (!isActive()) {
            return;
        }
        Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    @Override
    public void showMessageToast(@NonNull AppError error) {
        if (!isActive()) {
            return;
        }
        // The toast shows the error's own message.
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

}
