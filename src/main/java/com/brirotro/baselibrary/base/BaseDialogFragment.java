/*
 * Base dialog fragment with the same progress-dialog and toast helpers as the base activity. Here,
 * being active means being attached: isActive is true only while the fragment is added, and every
 * helper checks it. onCreate passes non-null arguments to initArguments. A single ProgressDialog
 * built from the fragment's context is created lazily, reused, and dismissed in onDestroy.
 */
package com.brirotro.baselibrary.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;

import app.core.common.R;
import app.core.common.error.AppError;
import app.core.common.mvp.BaseView;

import r.a.a.b_2;

public abstract class BaseDialogFragment extends DialogFragment implements BaseView {

    /**
     * Null until showProgressDialog first builds it from getContext().
     */
    public ProgressDialog progressDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        // Subclasses either receive a non-null bundle or are not called at all.
        if (argument != null) {
            initArguments(argument);
        }
    }

    public abstract void initArguments(@NonNull Bundle argument);

    @Override
    public boolean isActive() {
        // isAdded is false before attach and after removal, so helpers called from late callbacks
        // do nothing instead of working without a context.
        return isAdded();
    }

    @Override
    public void onDestroy() {
        // This cleanup does not check isActive, so the dialog is closed even when removal has
        // already made the fragment inactive.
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
        // Forwarded to b_2.d only when this fragment implements b_2.a_2.
        if (this instanceof b_2.a_2) {
            b_2.d(requestCode, permissions, grantResults, this);
        }
    }

    @UiThread
    @Override
    public void setLoadingVisible(boolean show) {
        // Hiding is handled first and returns; showing uses the R.string.loading text with
        // cancelling enabled.
        if (!show) {
            dismissProgress();
            return;
        }
        showProgressWithId(true, R.string.loading);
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
        // An already showing dialog keeps its message and cancel flags, so new text is ignored
        // until it is dismissed.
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

        // Always cancelable here, while showProgressWithId takes the flag from the caller.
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
        // The toast text is the error's own message.
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

}
