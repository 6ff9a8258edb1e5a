/*
 * First step of password recovery: the user picks a region dial code, enters a username, asks for
 * an SMS code and submits it. The activity only collects input and hands it to
 * ForgotPassword1Presenter. A region choice sets the phone code, tvSms requests a code and btNext
 * verifies it, while the presenter writes back through setSmsText and setUsername. Both input
 * fields show their right icon only while they hold text, and the username icon clears its field.
 */
package com.brirotro.zalnolia.app.login;

import ui.base.PresenterActivity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentForgotPass1Binding;
import com.brirotro.zalnolia.presenter.ForgotPassword1Presenter;

import app.mvp.ForgotPassword1Presenting;
import app.mvp.ForgotPassword1View;

import util.temperature.TemperatureUtils;

public class ForgotPassword1Activity extends PresenterActivity<ContentForgotPass1Binding, ForgotPassword1Presenting> implements ForgotPassword1View, View.OnClickListener {

    /**
     * Spinner positions index TemperatureUtils.regionCodes, so the mobile_aire array and
     * regionCodes must list regions in the same order, and regionCodes needs at least as many
     * entries.
     */
    @Override
    public void loadData() {
        super.loadData();
        String[] items = getResources().getStringArray(R.array.mobile_aire);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spArea.setAdapter(arrayAdapter);
        binding.spArea.setSelection(0);
    }

    @Override
    public void initViews() {
        // Clearing sets the text to empty, which the watcher below sees as length 0, so it hides
        // the icon.
        binding.livUsername.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUsername();
            }
        });
        binding.livUsername.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                binding.livUsername.updateRightIcon(editable.length() > 0);
            }
        });
        // The SMS field's icon follows its content in the same way, but no click action is
        // attached to it here.
        binding.livSms.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                binding.livSms.updateRightIcon(editable.length() > 0);
            }
        });
        binding.tvSms.setOnClickListener(this);
        binding.btNext.setOnClickListener(this);
        // Example: choosing the third entry (position 2) sends regionCodes[2] to the presenter.
        binding.spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.setPhoneCode(TemperatureUtils.regionCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void clearUsername() {
        binding.livUsername.setText("");
    }

    @Override
    public void initData() {

    }

    @Override
    public ForgotPassword1Presenting createPresenter() {
        return new ForgotPassword1Presenter(this);
    }

    @Override
    public void setSmsText(CharSequence text) {
        binding.tvSms.setText(text);
    }

    @Override
    public void setUsername(CharSequence text) {
        binding.livUsername.setText(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_forgot_pass1;
    }

    /**
     * The username is trimmed but not checked here; an empty value still goes to the presenter.
     */
    private void requestSmsCode() {
        String username = binding.livUsername.getText().toString().trim();
        presenter.sendVerificationCode(username);
    }

    /**
     * The username is sent again with the code, both trimmed, so the presenter receives the pair
     * together.
     */
    private void submitSmsCode() {
        String username = binding.livUsername.getText().toString().trim();
        String sms = binding.livSms.getText().toString().trim();
        presenter.verifyCode(username, sms);
    }

    @Override
    public void onClick(View view) {
        // Only tvSms and btNext use this listener; any other id is ignored.
        switch (view.getId()) {
            case R.id.tvSms:
                requestSmsCode();
                break;
            case R.id.btNext:
                submitSmsCode();
                break;
        }
    }
}
