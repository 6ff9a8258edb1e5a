/*
 * Shows the user's profile screen and turns taps on its entries into actions. Most entries open
 * another activity directly. Logout goes to the presenter, which in turn drives the view methods
 * showAccount and the change-password label methods. Password change and account deletion read the
 * current account from the shared session and stop silently when none is loaded. Deletion only
 * sends a report through the data repository and reports the outcome with a toast.
 */
package app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.ObjectsCompat;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.WebActivity;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.app.login.SignUpActivity;
import com.brirotro.zalnolia.app.me.AboutActivity;
import com.brirotro.zalnolia.app.me.AccountEditActivity;
import com.brirotro.zalnolia.app.me.ChangePasswordActivity;
import com.brirotro.zalnolia.app.me.DeviceInfoActivity;
import com.brirotro.zalnolia.app.me.FeedbackActivity;
import com.brirotro.zalnolia.app.me.HelpActivity;
import com.brirotro.zalnolia.app.me.ToUseGuideActivity;
import com.brirotro.zalnolia.databinding.FragmentMeBinding;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.presenter.MePresenter;
import com.brirotro.zalnolia.presenter.PDFViewPersenter;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.ble2.TemperatureSyncManager;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.mvp.MeView;
import app.mvp.MePresenting;
import app.callback.ResultCallback;
import app.session.AccountSession;
import ui.base.PresenterFragment;

public class MeFragment extends PresenterFragment<FragmentMeBinding, MePresenting> implements MeView, View.OnClickListener {

    @Override
    public MePresenting createPresenter() {
        // The presenter is given this fragment as its view, so it can call showAccount and the
        // label methods back.
        return new MePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void onInitViews() {

    }

    @Override
    public void initListeners() {
        // Each of these eleven views routes to onClick below; a new clickable view needs both a
        // listener here and a case there.
        binding.tvEasyUse.setOnClickListener(this);
        binding.tvUserIntroduce.setOnClickListener(this);
        binding.tvVideo.setOnClickListener(this);
        binding.ivAvatar.setOnClickListener(this);
        binding.tvChangePassword.setOnClickListener(this);
        binding.tvFeedback.setOnClickListener(this);
        binding.tvAbout.setOnClickListener(this);
        binding.tvHelp.setOnClickListener(this);
        binding.btnLogout.setOnClickListener(this);
        binding.tvDevice.setOnClickListener(this);
        binding.tvDelete.setOnClickListener(this);
    }


    @Override
    public void showAccount(String avater, String name) {
        // The default avatar is shown while loading and again if the load fails, and the result is
        // cropped to a circle.
        RequestManagerFactory.withFragment(this)
                .load(avater)
                .placeholder(R.mipmap.ic_avatar_default)
                .error(R.mipmap.ic_avatar_default)
                .circleCrop().into(binding.ivAvatar);
        binding.tvName.setText(name);
    }

    /**
     * showBindPhone, showChangePassword and hideChangePassword only drive tvChangePassword. They
     * show it with the bind-phone label, show it with the change-password label, or hide it. The
     * presenter decides which one is called.
     */
    @Override
    public void showBindPhone() {
        binding.tvChangePassword.setVisibility(View.VISIBLE);
        binding.tvChangePassword.setText(R.string.me_text_bind_phone);
    }

    @Override
    public void showChangePassword() {
        binding.tvChangePassword.setVisibility(View.VISIBLE);
        binding.tvChangePassword.setText(R.string.me_text_change_password);
    }

    @Override
    public void hideChangePassword() {
        binding.tvChangePassword.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.btnLogout:
                logout();
                break;
            case R.id.tvEasyUse:
                openEasyUseGuide();
                break;
            case R.id.tvUserIntroduce:
                openPdfIntroduction();
                break;
            case R.id.tvVideo:
                openVideo();
                break;
            case R.id.ivAvatar:
                openAccountEdit();
                break;
            case R.id.tvChangePassword:
                openChangePassword();
                break;
            case R.id.tvFeedback:
                openFeedback();
                break;
            case R.id.tvAbout:
                openAbout();
                break;
            case R.id.tvHelp:
                openHelp();
                break;
            case R.id.tvDevice:
                openDevice();
                break;
            case R.id.tvDelete:
                showDeleteAccountDialog();
                break;
            default:
                break;
        }
    }

    private void logout() {
        // Logout handling stays in the presenter; the fragment does no cleanup itself.
        presenter.logout();
    }

    private void openEasyUseGuide() {
        startActivity(ToUseGuideActivity.createIntent(getContext()));
    }

    private void openPdfIntroduction() {
        // Opens the PDF viewer on a bundled document name.
        startActivity(PDFViewPersenter.createIntent(getContext(), "PDF.pdf"));
    }

    private void openVideo() {
        // Opens the web screen on a streamed video, titled with the video label.
        startActivity(WebActivity.newIntent(getContext(), "https://media.example/output/hls/video.m3u8",
                getString(R.string.me_text_video)));
    }

    private void openAccountEdit() {
        startActivity(new Intent(getContext(), AccountEditActivity.class));
    }

    private void openAbout() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    private void openHelp() {
        startActivity(new Intent(getContext(), HelpActivity.class));
    }


    /**
     * Picks the screen from the session's current account. Login type 3 without a phone opens
     * sign-up with type 2 so a phone gets bound first. Type 3 with a phone, or type 2, opens the
     * password change screen. Any other type, or no loaded account, opens nothing.
     */
    private void openChangePassword() {
        AccountSession session = AccountSession.getInstance(getContext());
        Account account = session.getAccountLiveData().getValue();
        if (account == null) {
            return;
        }
        Intent intent = null;
        // ObjectsCompat.equals is used so a null login type matches neither branch instead of
        // failing.
        if (ObjectsCompat.equals(account.getLoginType(), 3)) {
            // Without a bound phone the user has to bind one first
            if (TextUtils.isEmpty(account.getPhone())) {
                intent = new Intent(getContext(), SignUpActivity.class);
                intent.putExtra("type", 2);
            } else {
                intent = new Intent(getContext(), ChangePasswordActivity.class);
            }
        } else if (ObjectsCompat.equals(account.getLoginType(), 2)) {
            intent = new Intent(getContext(), ChangePasswordActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void openDevice() {
        Intent intent = null;
        // Only the Connected and UnConnected states lead anywhere; any other state leaves intent
        // null and nothing opens.
        if (BleDeviceManager2.connectionState == ConnectionState.Connected) {
            intent = new Intent(getContext(), DeviceInfoActivity.class);
        } else if (BleDeviceManager2.connectionState == ConnectionState.UnConnected) {
            Boolean runningRefs = TemperatureSyncManager.getInstance(getContext()).getRunningLiveData().getValue();
            // A null running value counts as not running. While a temperature sync runs, a toast
            // is shown instead of the connect screen.
            if (runningRefs != null && runningRefs) {
                showToastRes(R.string.me_error_not_connect_device);
            } else {
                intent = ConnectActivity.createIntent(getContext());
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void openFeedback() {
        startActivity(new Intent(getContext(), FeedbackActivity.class));
    }

    private void showDeleteAccountDialog() {
        // The confirm button triggers deleteAccount and then closes the dialog; the cancel button
        // only closes it.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.me_text_account_delete_title)
                .setMessage(R.string.me_text_account_delete_msg)
                .setPositiveButton(R.string.me_text_account_delete_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteAccount();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.me_text_account_delete_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Sends a report of type 3 that carries the account's details instead of removing anything
     * locally. Example details: "AccountID=42,email=null,phone=,nickname=x"; null fields are
     * appended as "null" by StringBuilder.
     */
    private void deleteAccount() {
        AccountSession session = AccountSession.getInstance(getContext());
        Account account = session.getAccountLiveData().getValue();
        if (account == null) {
            return;
        }
        // Shown before the request; both callbacks dismiss it, so the spinner always ends with one
        // of the two toasts.
        showDefaultLoading();
        StringBuilder builder = new StringBuilder();
        builder.append("AccountID=").append(account.getAccountId()).append(",")
                .append("email=").append(account.getEmail()).append(",")
                .append("phone=").append(account.getPhone()).append(",")
                .append("nickname=").append(account.getNickName());
        String phone = account.getPhone();
        // An empty or null phone is replaced by a fixed text, so the report's phone argument is
        // never empty.
        if (TextUtils.isEmpty(phone)) {
            phone = "空";
        }
        DataRepository.getInstance(getContext()).submitReport(getActivity(), 3, "账号注销", phone, builder.toString(), new ResultCallback<BaseResponeOldModel>() {
            @Override
            public void onSuccess(BaseResponeOldModel model) {
                // Posts to the main thread before dismissing the loader and showing the toast,
                // because both touch views.
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showToastRes(R.string.me_text_account_delete_success_msg);
                    }
                });
            }

            @Override
            public void onError(NetworkError error) {
                // The failure path mirrors success, differing only in the message shown.
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showToastRes(R.string.me_text_account_delete_fail_msg);
                    }
                });
            }
        });
    }
}
