/*
 * Runs both registration and account update, chosen by presenter.getType(). Type 1 shows the
 * inline privacy links and calls register on OK; type 2 calls updateAccount; any other type
 * submits nothing, and every type other than 1 hides the protocol link. Sending an SMS code and
 * submitting both need the privacy checkbox ticked, and while it is unticked a text-only agreement
 * dialog appears instead. At start a non-cancelable agreement dialog appears whose cancel button
 * exits through AppManager. The spinner position maps to a region code for the presenter, which
 * updates the SMS button label through setSmsButtonText and ends the screen through onFinished or
 * navigateToMain.
 */
package com.brirotro.zalnolia.app.login;

import manager.AppManager;
import ui.base.PresenterActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.mvp.SignUpPresenting;
import app.mvp.SignUpView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.MainActivity;
import com.brirotro.zalnolia.app.WebActivity;
import com.brirotro.zalnolia.databinding.ContentSignUpBinding;
import com.brirotro.zalnolia.presenter.SignUpPersenter;

import util.temperature.TemperatureUtils;

public class SignUpActivity extends PresenterActivity<ContentSignUpBinding, SignUpPresenting> implements View.OnClickListener, SignUpView {
    /**
     * False means masked. togglePasswordVisibility flips it and updatePasswordInputType applies it
     * to the field.
     */
    private boolean passwordVisible = false;
    /**
     * The text-only agreement dialog, null until first shown; it lets showUserAgreementDialog skip
     * a duplicate and lets dismissPrivacyDialog close it.
     */
    protected AlertDialog dialog = null;
    /**
     * Written only by the checkbox listener; unlike sign-in, ticking registers nothing with the
     * presenter.
     */
    private boolean mPrivacyChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the activity stack, so that cancelling the privacy dialog (exitApp) closes it too.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate.
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_sign_up;
    }

    @Override
    public void initViews() {
        // Reads presenter.getType(), so the presenter must already exist when initViews runs.
        initPrivacyText();
        // Applies the masked type before the user can type anything.
        updatePasswordInputType();
        // The entries come from mobile_aire, and their order must match
        // TemperatureUtils.regionCodes because the selection listener indexes that array by
        // position.
        String [] subjectsArr = getResources().getStringArray(R.array.mobile_aire);
        ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, subjectsArr);
        subjectsAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        binding.spArea.setAdapter(subjectsAdapter);
        binding.spArea.setSelection(0);
       showPrivateAgreementDialog();
    }

    @Override
    public void initData() {
        binding.tvSms.setOnClickListener(this);
        binding.btOk.setOnClickListener(this);
        binding.tvProtol.setOnClickListener(this);
        binding.livUsername.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUsername();
            }
        });
        binding.livUsername.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.livUsername.updateRightIcon(s.length() > 0);
            }
        });
        // On the password field the right icon toggles visibility instead of clearing the text.
        binding.livPass.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        binding.livPass.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visibility icon appears only while the password has text.
                binding.livPass.updateRightIcon(s.length() > 0);
            }
        });

        binding.spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position-to-array mapping as initViews relies on; a longer entry
                // array than regionCodes throws ArrayIndexOutOfBoundsException.
                presenter.setPhoneCode(TemperatureUtils.regionCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        binding.cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrivacyChecked = isChecked;
            }
        });
    }

    /**
     * For type 1, fills tvPrivacy with the two links and returns early. For any other type it only
     * hides tvProtol and leaves tvPrivacy unset.
     */
    public void initPrivacyText() {
        if (presenter.getType() == 1) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            binding.tvPrivacy.setLinksClickable(true);
            binding.tvPrivacy.setClickable(true);
            binding.tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            binding.tvPrivacy.setText(appendPrivacyLinks(builder));
            return;
        }

        binding.tvProtol.setVisibility(View.GONE);
    }

    /**
     * Dialog text: an intro string, the two links, then a closing string.
     */
    private SpannableStringBuilder buildPrivacyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getText(R.string.privacy_policy_content_1));

        appendPrivacyLinks(builder);
        builder.append(getText(R.string.privacy_policy_content_5));
        return builder;
    }

    @Override
    public void onFinished() {
        close();
    }

    /**
     * Appends link, separator, link to the caller's builder and returns it. Each link is
     * underlined, blue, and opens a WebActivity page.
     */
    private SpannableStringBuilder appendPrivacyLinks(SpannableStringBuilder builder) {
        appendSpans(builder, getText(R.string.privacy_policy_content_2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                new UnderlineSpan(),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(WebActivity.createIntent(SignUpActivity.this, "https://www.vendor.example/cn/privacy-0"));
                    }
                }, new ForegroundColorSpan(Color.BLUE));

        builder.append(getText(R.string.privacy_policy_content_3));
        appendSpans(builder, getText(R.string.privacy_policy_content_4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                new UnderlineSpan(),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(WebActivity.createIntent(SignUpActivity.this, "https://www.vendor.example/cn/privacy"));
                    }
                }, new ForegroundColorSpan(Color.BLUE));
        return builder;
    }

    /**
     * Spans run from the pre-append length to the new length; for example, with length 10 and a
     * 3-character text, each span covers [10, 13). A null array appends the text with no spans.
     */
    private SpannableStringBuilder appendSpans(SpannableStringBuilder builder, CharSequence text, int span_flag, Object... spans) {
        int start = builder.length();
        builder.append(text);
        if (spans != null) {
            for (Object span : spans) {
                builder.setSpan(span, start, builder.length(), span_flag);
            }
        }
        return builder;
    }

    /**
     * Returns early if the box's flag is set or the last dialog is still showing, so repeated taps
     * don't stack dialogs. Agree only dismisses; disagree also unticks the box.
     */
    private void showUserAgreementDialog() {
        if (mPrivacyChecked) {
            return;
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_tv_dialog_text, null);

        TextView tv = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
        tv.setText(buildPrivacyText());
        tv.setLinksClickable(true);
        tv.setClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_policy_user_agreement)
                .setView(dialogView)
                .setPositiveButton(R.string.privacy_confirm_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissPrivacyDialog();
                    }
                })
                .setNegativeButton(R.string.privacy_confirm_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissPrivacyDialog();
                        // Uncheck privacy policy box only when user doesn't agree it.
                        binding.cbPrivacy.setChecked(false);
                    }
                })
                .show();
    }

    /**
     * Non-cancelable, so the user must choose. Agree only closes the dialog, while cancel closes
     * it and calls AppManager.exitApp.
     */
    private void showPrivateAgreementDialog() {
        if (mPrivacyChecked) {
            return;
        }


        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_private_agreement, null);
        TextView tvContent = dialogView.findViewById(R.id.tvContent);
        TextView btnAgree = dialogView.findViewById(R.id.btnAgree);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        tvContent.setText(buildPrivacySpannable());
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        // The buttons are views in the custom layout, so each listener has to dismiss the dialog
        // itself.
        alertDialog.show();
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AppManager.getInstance().exitApp();
            }
        });
    }

    /**
     * The ranges [42, 49) and [49, 56) are fixed offsets into app_privacy_content. They must match
     * the resource text, and a string shorter than 56 characters makes setSpan throw
     * IndexOutOfBoundsException.
     */
    private SpannableString buildPrivacySpannable() {
        String txt = getString(R.string.app_privacy_content);
        SpannableString spannableStringBuilder = new SpannableString(txt);
        ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#0490FA"));
        spannableStringBuilder.setSpan(color, 42, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(WebActivity.createIntent(SignUpActivity.this, "https://www.vendor.example/cn/privacy"));
            }
        }, 42, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A separate instance, because reusing a span object would move it rather than add a
        // second range.
        ForegroundColorSpan color2 = new ForegroundColorSpan(Color.parseColor("#0490FA"));
        spannableStringBuilder.setSpan(color2, 49, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(WebActivity.createIntent(SignUpActivity.this, "https://www.vendor.example/cn/privacy-0"));
            }
        }, 49, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Safe to call with no dialog yet or one already closed.
     */
    private void dismissPrivacyDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Each tap flips the flag and reapplies the type; starting from false, one tap gives 145 and
     * the next gives 129 again.
     */
    public void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        updatePasswordInputType();
    }

    public void clearUsername() {
        binding.livUsername.setText("");
    }

    @Override
    public SignUpPresenting createPresenter() {
        return new SignUpPersenter(this);
    }

    public void updatePasswordInputType() {
        // 129: masked text password, 145: visible password
        if (!passwordVisible) {
            binding.livPass.setInputType(129);
        } else {
            binding.livPass.setInputType(145);
        }
    }

    @Override
    public void setSmsButtonText(CharSequence txt) {
        binding.tvSms.setText(txt);
    }

    @Override
    public void navigateToMain() {
        Intent intent = MainActivity.createIntent(this, true);
        // The platform honors FLAG_ACTIVITY_CLEAR_TASK only when FLAG_ACTIVITY_NEW_TASK is also
        // set on the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        close();
    }

    @Override
    public void onClick(View v) {
        // SMS and OK are gated by the checkbox; the protocol link is not.
        switch (v.getId()) {
            case R.id.tvSms:
                if (!binding.cbPrivacy.isChecked()) {
                    showUserAgreementDialog();
                } else {
                    // The trimmed username is what gets sent as the phone number.
                    presenter.sendSmsCode(binding.livUsername.getText().toString().trim());
                }

                break;
            case R.id.btOk:
                if (!binding.cbPrivacy.isChecked()) {
                    showUserAgreementDialog();
                    // Breaking here skips both submission paths while the box is unticked.
                    break;
                }
                // Type decides the call; any type other than 1 or 2 submits nothing.
                if (presenter.getType() == 1) {
                    presenter.register(
                            binding.livUsername.getText().toString().trim(),
                            binding.livPass.getText().toString().trim(),
                            binding.livSms.getText().toString().trim());
                } else if (presenter.getType() == 2) {
                    presenter.updateAccount(
                            binding.livUsername.getText().toString().trim(),
                            binding.livPass.getText().toString().trim(),
                            binding.livSms.getText().toString().trim());
                }

                break;
            case R.id.tvProtol:
                openPrivacyPolicy();
                break;
        }
    }

    /**
     * Opens the same page as the first inline link, without touching the checkbox.
     */
    private void openPrivacyPolicy() {
        startActivity(WebActivity.createIntent(this, "https://www.vendor.example/cn/privacy-0"));
    }
}
