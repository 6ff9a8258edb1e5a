/*
 * Sends user feedback with a short device report. It reads the type, text and contact from the
 * view, appends app, OS and hardware details, and submits them through DataRepository while a
 * loading indicator shows. Both success and failure return to the main thread to close the loading
 * state, then either confirm and notify the view or show the error.
 */
package com.brirotro.zalnolia.presenter;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.BaseResponeOldModel;

import app.api.DataRepository;
import app.callback.ResultCallback;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.mvp.FeedbackView;
import app.mvp.FeedbackPresenting;
import util.DensityUtil;
import ui.base.PresenterActivity;

public class FeedbackPresenter extends MVPBasePresenter<FeedbackView> implements FeedbackPresenting {

    public FeedbackPresenter(PresenterActivity activity) {
        super(activity);
    }

    @Override
    public void submitFeedback() {
        view.showDefaultLoading();

        Integer feedbackType = view.getFeedbackType();
        String feedback = view.getFeedback();
        String contact = view.getContact();

        // deviceInfo has three lines. The first holds the app name with its version code and name,
        // or just the name and a space when package info is null. The second holds the Android
        // release and SDK level, and the third the brand, model, build id and device name, each
        // line ended by the platform line separator.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.app_name)).append(" ");
        PackageInfo pkg = DensityUtil.getPackageInfo(context);
        if (pkg != null) {
            sb.append(pkg.versionCode).append(" ");
            sb.append(pkg.versionName);
        }
        sb.append(System.lineSeparator());
        sb.append("Android").append(" ");
        sb.append(Build.VERSION.RELEASE).append(" ");
        sb.append(Build.VERSION.SDK_INT).append(System.lineSeparator());
        sb.append(Build.BRAND).append(" ");
        sb.append(Build.MODEL).append(" ");
        sb.append(Build.ID).append(" ");
        sb.append(Build.DEVICE).append(System.lineSeparator());
        String deviceInfo = sb.toString();

        DataRepository.getInstance(context).submitReport(lifecycleOwner,
                feedbackType, feedback, contact,
                deviceInfo, new ResultCallback<BaseResponeOldModel>() {
                    @Override
                    public void onSuccess(BaseResponeOldModel response) {
                        // Loading is dismissed in both outcomes; onFeedbackSent runs only after
                        // success.
                        AppExecutor.getInstance().executeOnMainThread(new Runnable() { // move to ui thread
                            @Override
                            public void run() {
                                view.dismissLoading();
                                view.showToastRes(R.string.feedback_success);
                                view.onFeedbackSent();
                            }
                        });
                    }

                    @Override
                    public void onError(NetworkError error) {
                        AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.dismissLoading();
                                view.showError(error);
                            }
                        });
                    }
                });
    }

}
