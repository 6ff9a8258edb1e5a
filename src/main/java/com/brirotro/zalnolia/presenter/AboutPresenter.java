/*
 * Drives the About screen. Each time the screen resumes, it shows the installed version name and
 * asks the server for the latest version. When the server reports a higher versionCode, a dialog
 * offers the update. Confirming sends the download address to whichever app handles it through an
 * ACTION_VIEW intent. A failed check is dropped without any message.
 */
package com.brirotro.zalnolia.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Version;

import ui.base.PresenterActivity;

import app.mvp.AboutView;
import app.mvp.AboutPresenting;

import app.api.DataRepository;

import app.error.NetworkError;

import app.callback4.SimpleCallback;

import util.DensityUtil;

public class AboutPresenter extends MVPBasePresenter<AboutView> implements AboutPresenting {


    public AboutPresenter(PresenterActivity activity) {
        super(activity);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // getPackageInfo may return null; then the version line is not shown, but the update check
        // below still runs.
        PackageInfo pi = DensityUtil.getPackageInfo(context);
        if (pi != null) {
            view.showVersion(context.getString(R.string.about_text_version, pi.versionName));
        }

        checkUpdate();
    }

    private void checkUpdate() {
        // The callback is bound to owner, and its error handler is empty, so network failures stay
        // silent.
        DataRepository.getInstance(context).checkVersion(owner, "1", new SimpleCallback<Version>(owner) {
            @Override
            public void handleValue(Version version) {
                PackageInfo pi = DensityUtil.getPackageInfo(context);
                // Only a strictly higher code prompts: server 12 against installed 11 shows the
                // dialog, while 11 against 11 does not.
                if (pi != null && version != null && version.getVersionCode() > pi.versionCode) {
                    showUpdateDialog(version);
                }
            }

            @Override
            public void handleResult(NetworkError error) {

            }
        });
    }

    private void showUpdateDialog(Version version) {
        AlertDialog.Builder tipDialog = new AlertDialog.Builder(activity);
        tipDialog.setTitle(version.getVersionName());
        tipDialog.setMessage(R.string.me_text_new_version);
        tipDialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            onUpdateConfirmed(version, dialogInterface, i);
        });
        // A null listener means Cancel only closes the dialog.
        tipDialog.setNegativeButton(R.string.cancel, null);
        tipDialog.show();
    }

    private void onUpdateConfirmed(Version version, DialogInterface dialogInterface, int i) {
        openDownloadUrl(version);
    }

    private void openDownloadUrl(Version version) {
        String downloadUrl = version.getDownUrl();
        // An empty or null download address means nothing is opened after the user confirms.
        if (!TextUtils.isEmpty(downloadUrl)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the handling app start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(downloadUrl);
            intent.setData(content_url);
            view.startActivity(intent);
        }
    }
}
