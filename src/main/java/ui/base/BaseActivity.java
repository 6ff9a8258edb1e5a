/*
 * Base for activities that implement MessageView. onCreate passes the intent extras, merged with
 * any restored state, to handleExtras, sets the layout, wires the toolbar's back arrow to
 * onNavigateBack, then calls initData, initViews and loadData in that order. A single lazily
 * created ProgressDialog serves every loading call and is dismissed in onDestroy. Each toast and
 * dialog call first checks isViewAlive, so messages arriving after finish() are dropped.
 * Permission results go on to EasyPermissions when the subclass implements its callbacks.
 */
package ui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirotro.baselibrary.view.CustomToolbar;

import app.error.NetworkError;
import mvp.MessageView;
import pub.devrel.easypermissions.EasyPermissions;
import res.ids.StringIds;
import res.ids.ViewIds;

public abstract class BaseActivity extends AppCompatActivity implements MessageView {

    protected CustomToolbar toolbar;

    protected ProgressDialog progressDialog;

    @Override
    public void showError(NetworkError error) {
        if (!isViewAlive()) {
            return;
        }
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public abstract void initData();

    public void onNavigateBack() {
        // By default the back arrow just finishes the activity; subclasses override onNavigateBack
        // to intercept it.
        close();
    }

    public abstract void initViews();

    public abstract void loadData();

    public void initContentView() {
        // Subclasses such as DataBindingActivity override this to inflate the layout another way.
        setContentView(getLayoutId());
    }

    public void showLoadingRes(boolean cancelable, int resId) {
        if (!isViewAlive()) {
            return;
        }
        showLoading(cancelable, getString(resId));
    }

    public void showLoading(boolean cancelable, String msg) {
        if (!isViewAlive()) {
            return;
        }
        // The dialog is created on first use and reused for every later call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // While a dialog is already shown the call returns before setMessage, so a second call
        // keeps the first message and cancelable flag.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        // Any Exception from show is printed and swallowed instead of reaching the caller.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void dismissLoading() {
        if (!isViewAlive()) {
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

    @Override
    public void showToast(CharSequence msg) {
        if (!isViewAlive()) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDefaultLoading() {
        // The default loading dialog is cancelable and shows the shared StringIds.loading text.
        showLoadingDialog(true);
    }

    @Override
    public void showToastRes(int resourceId) {
        if (!isViewAlive()) {
            return;
        }
        Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingDialog(boolean cancelable) {
        showLoadingRes(cancelable, StringIds.loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Restored state is merged into the intent extras so both arrive through handleExtras
        if (savedInstanceState != null) {
            intent.putExtras(savedInstanceState);
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // handleExtras runs before the layout is set, so it can only store values, not touch
            // views.
            handleExtras(extras);
        }
        initContentView();
        // The toolbar is optional: a layout without ViewIds.toolbar yields null, no back listener
        // is set, and setTitle does nothing.
        toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigateBack();
                }
            });
        }
        // These hooks run after the content view is set, so initViews can look up views; loadData
        // comes last.
        initData();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Dismissed directly: isViewAlive() is already false for a finishing activity.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only subclasses implementing PermissionCallbacks get the result dispatched through
        // EasyPermissions.
        if (this instanceof EasyPermissions.PermissionCallbacks) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Titles go only to the custom toolbar; without one the call is ignored and the activity's
        // own title is left as it was.
        if (toolbar != null) {
            toolbar.setTitle(resId);
        }
    }

    @Override
    public boolean isViewAlive() {
        // Turns false as soon as finish() has been called, which makes every guarded UI call
        // return early.
        return !isFinishing();
    }

    @Override
    public void setTitle(CharSequence resId) {
        if (toolbar != null) {
            toolbar.setTitle(resId);
        }
    }

    public abstract int getLayoutId();

    public abstract void handleExtras(Bundle extras);
}
