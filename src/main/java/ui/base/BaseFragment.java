/*
 * Fragment counterpart of BaseActivity. The lifecycle drives the hooks in order: onCreate passes
 * arguments to handleArguments, onCreateView inflates through createView and wires the toolbar,
 * onViewCreated calls initViews and then initListeners, and onActivityCreated calls initData.
 * Toast and loading calls are dropped while the fragment is not added. One lazily created
 * ProgressDialog is reused and is dismissed in onDestroy. close delegates to the host activity,
 * which must be a BaseActivity.
 */
package ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brirotro.baselibrary.view.CustomToolbar;

import app.error.NetworkError;
import mvp.MessageView;
import pub.devrel.easypermissions.EasyPermissions;
import res.ids.StringIds;
import res.ids.ViewIds;

public abstract class BaseFragment extends Fragment implements MessageView {

    protected ProgressDialog progressDialog;
    protected CustomToolbar toolbar;

    @Override
    public void showError(NetworkError error) {
        if (!isViewAlive()) {
            return;
        }
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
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
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDefaultLoading() {
        showLoadingDialog(true);
    }

    @Override
    public void showToastRes(int resourceId) {
        if (!isViewAlive()) {
            return;
        }
        Toast.makeText(getContext(), resourceId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingDialog(boolean cancelable) {
        showLoadingRes(cancelable, StringIds.loading);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so views and listeners are already in place when initData
        // starts loading.
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments handleArguments is never called, so subclasses keep their defaults.
        if (arguments != null) {
            handleArguments(arguments);
        }
    }

    public abstract void handleArguments(Bundle arguments);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        // The toolbar is looked up in the fragment's own view; when it is absent there is no back
        // listener.
        toolbar = view.findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigateBack();
                }
            });
        }
        return view;
    }

    public abstract void initData();

    @Override
    public void onDestroy() {
        // Dismissed directly: isViewAlive() is already false for a removed fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * The default back action closes the host activity, not just this fragment.
     */
    public void onNavigateBack() {
        close();
    }

    /**
     * The cast requires the host activity to be a BaseActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public void close() {
        ((BaseActivity) getActivity()).close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this instanceof EasyPermissions.PermissionCallbacks) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The container is passed only for layout parameters, with attachToRoot false, because the
        // fragment manager adds the returned view itself.
        return LayoutInflater.from(getContext()).inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    @Override
    public boolean isViewAlive() {
        // false before the fragment is attached and after it is removed, so UI calls made at those
        // times are ignored.
        return isAdded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before initListeners, so listeners can be attached to views found there.
        initViews(view);
        initListeners();
    }

    public abstract void initListeners();

    public abstract void initViews(View view);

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
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        // An already visible dialog keeps its current message and cancelable flag.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        // Exceptions from show are printed and swallowed.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
