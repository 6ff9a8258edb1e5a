/*
 * Runs the sign-in screen. It hands login and WeChat login to the presenter only while the privacy
 * checkbox is ticked, and opens the sign-up or forgot-password screens. At start it renders two
 * inline privacy links and shows a non-cancelable agreement dialog. While the box is unticked, the
 * login and WeChat buttons show a second, text-only agreement dialog instead. The presenter gets
 * the region code from the area spinner and the trimmed username and password, and it calls back
 * through showLastInputPhone and navigateToMain. mPrivacyChecked mirrors the checkbox, and both
 * dialog methods return early once it is true.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.mvp.LoginInPresenting;
import app.mvp.LoginInView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.MainActivity;
import com.brirotro.zalnolia.app.WebActivity;
import com.brirotro.zalnolia.databinding.ContentSignInBinding;
import com.brirotro.zalnolia.presenter.LoginInPresenter;

import util.temperature.TemperatureUtils;

public class SignInActivity extends PresenterActivity<ContentSignInBinding, LoginInPresenting> implements View.OnClickListener
        , LoginInView {
    /**
     * The text-only agreement dialog. It stays null until first shown and is replaced each time
     * showUserAgreementDialog builds a new one, so dismissPrivacyDialog always acts on the latest
     * instance.
     */
    protected AlertDialog dialog = null;
    /**
     * Written only by the checkbox listener and false by default, so the startup dialog appears
     * unless the box has already been ticked.
     */
    private boolean mPrivacyChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the activity stack, so that cancelling the privacy dialog (exitApp) closes it too.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_sign_in;
    }

    @Override
    public void initViews() {
        initPrivacyText();
        // INVISIBLE hides the spinner but keeps its space in the layout, unlike GONE.
        binding.spArea.setVisibility(View.INVISIBLE);

        // Starts unticked so that login and WeChat login are blocked until the user agrees; if the
        // change listener is already attached, this also resets mPrivacyChecked.
        binding.cbPrivacy.setChecked(false);
       showPrivateAgreementDialog();
    }

    @Override
    public void initData() {
        // The right-hand icon clears the field; the watcher below shows that icon only while the
        // text is non-empty.
        binding.livUsername.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUsername();
            }
        });
        binding.btLogin.setOnClickListener(this);
        binding.tvRegiste.setOnClickListener(this);
        binding.tvFogot.setOnClickListener(this);
        binding.tvWeChatLogin.setOnClickListener(this);
        binding.livUsername.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the icon when the length is above 0 and hides it when the field empties,
                // including after clearUsername.
                binding.livUsername.updateRightIcon(s.length() > 0);
            }
        });

        binding.spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes regionCodes directly, so the spinner entries must follow that
                // array's order and count, or this throws ArrayIndexOutOfBoundsException.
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

                // Registers only on a tick; unticking does not undo it, and every later tick calls
                // registerWxCallback again.
                if (mPrivacyChecked) {
                    presenter.registerWxCallback();
                }
            }
        });
    }

    /**
     * Puts only the two links into tvPrivacy, without the intro and closing text of
     * buildPrivacyText; LinkMovementMethod is what lets the ClickableSpans respond to taps.
     */
    public void initPrivacyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        binding.tvPrivacy.setLinksClickable(true);
        binding.tvPrivacy.setClickable(true);
        binding.tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvPrivacy.setText(appendPrivacyLinks(builder));
    }

    /**
     * Appends link, separator, link to the given builder and returns that same builder, so callers
     * can add text before and after. Each link gets an underline, a blue color and a ClickableSpan
     * that opens a WebActivity page.
     */
    private SpannableStringBuilder appendPrivacyLinks(SpannableStringBuilder builder) {
        appendSpans(builder, getText(R.string.privacy_policy_content_2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                new UnderlineSpan(),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(WebActivity.createIntent(SignInActivity.this, "https://www.vendor.example/cn/privacy-0"));
                    }
                }, new ForegroundColorSpan(Color.BLUE));

        builder.append(getText(R.string.privacy_policy_content_3));
        appendSpans(builder, getText(R.string.privacy_policy_content_4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                new UnderlineSpan(),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(WebActivity.createIntent(SignInActivity.this, "https://www.vendor.example/cn/privacy"));
                    }
                }, new ForegroundColorSpan(Color.BLUE));
        return builder;
    }

    /**
     * Takes the length before appending so that each span covers exactly the new text; for
     * example, with length 5 and a 4-character text, every span covers [5, 9). A null spans array
     * only appends the text, and EXCLUSIVE_EXCLUSIVE stops later appends from stretching the
     * spans.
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
     * Dialog version of the privacy text: an intro string, the two links, then a closing string.
     */
    private SpannableStringBuilder buildPrivacyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getText(R.string.privacy_policy_content_1));

        appendPrivacyLinks(builder);
        builder.append(getText(R.string.privacy_policy_content_5));

        return builder;
    }

    /**
     * Returns without building anything if the flag is set or the previous dialog is still on
     * screen, so repeated taps don't stack dialogs. Both buttons dismiss the dialog, and only the
     * negative one also clears the checkbox.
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
                        // Agreeing only closes the dialog; the box is left as it was, so the user
                        // must still tick it before login goes ahead.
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
     * The null and isShowing checks let this run safely before any dialog exists or after it has
     * closed.
     */
    private void dismissPrivacyDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void clearUsername() {
        binding.livUsername.setText("");
    }

    public void navigateToForgotPassword(String phone) {
        Intent intent = new Intent(this, ForgotPassword1Activity.class);
        // A null or empty phone leaves the "phone" extra out entirely rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("phone", phone);
        }
        startActivity(intent);
    }

    public void navigateToSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    @Override
    public LoginInPresenting createPresenter() {
        return new LoginInPresenter(this);
    }

    @Override
    public void showLastInputPhone(String txt) {
        binding.livUsername.setText(txt);
    }

    @Override
    public void navigateToMain() {
        startActivity(MainActivity.createIntent(this, true));
        close();
    }

    @Override
    public void onClick(View v) {
        // Login and WeChat login share one gate: with the box unticked they show the agreement
        // dialog instead of calling the presenter. Inputs are trimmed, so surrounding spaces never
        // reach the presenter.
        switch (v.getId()) {
            case R.id.btLogin:
                if (!binding.cbPrivacy.isChecked()) {
                    showUserAgreementDialog();
                } else {
                    presenter.onLoginClick(
                            binding.livUsername.getText().toString().trim(),
                            binding.livPass.getText().toString().trim());
                }

                break;
            case R.id.tvFogot:
                // Passes the trimmed username, which goes on as the phone extra when it is not
                // empty.
                navigateToForgotPassword(binding.livUsername.getText().toString().trim());
                break;
            case R.id.tvRegiste:
                navigateToSignUp();
                break;
            case R.id.tvWeChatLogin:
                if (!binding.cbPrivacy.isChecked()) {
                    showUserAgreementDialog();
                } else {
                    presenter.onWeChatLoginClick();
                }
                break;
        }
    }

    /**
     * setCancelable(false) means back and outside taps do nothing, so the user has to choose.
     * Agree only dismisses the dialog; cancel dismisses it and calls AppManager.exitApp.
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
        // Shown before the listeners are attached. The buttons are plain views in the custom
        // layout, not AlertDialog buttons, so each one must dismiss the dialog itself.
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
     * Colors and links two hard-coded character ranges of app_privacy_content, [42, 49) and [49,
     * 56). The links land on the intended words only while the text keeps that layout, and a
     * string shorter than 56 characters makes setSpan throw IndexOutOfBoundsException.
     */
    private SpannableString buildPrivacySpannable() {
        String txt = getString(R.string.app_privacy_content);
        SpannableString spannableStringBuilder = new SpannableString(txt);
        ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#0490FA"));
        spannableStringBuilder.setSpan(color, 42, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(WebActivity.createIntent(SignInActivity.this, "https://www.vendor.example/cn/privacy"));
            }
        }, 42, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A second instance is needed because setting the same span object again moves it instead
        // of adding a second range.
        ForegroundColorSpan color2 = new ForegroundColorSpan(Color.parseColor("#0490FA"));
        spannableStringBuilder.setSpan(color2, 49, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(WebActivity.createIntent(SignInActivity.this, "https://www.vendor.example/cn/privacy-0"));
            }
        }, 49, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Balances the addActivity call in onCreate and detaches the username watcher set in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
        binding.livUsername.removeTextWatcher();
    }
}
