/*
 * Registers a new account, then signs in with it, and opens CreateProfileActivity once a current
 * user id is stored. A click on the sign-up button validates the form and either sends a sign-up
 * request or signs in directly. It signs in directly when this screen already created an account
 * for the same email. Both requests report to one handler: code 100 saves the new user locally and
 * starts the sign-in, and code 275 stores the token and the current user id. signedUpUser and
 * signedUpEmail persist between clicks, so a retry after a failed sign-in does not register the
 * same email again.
 */
package com.brirotro.zalnolia.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.about.TermsAndConditionsActivity;
import com.brirotro.zalnolia.app.ftue.CreateProfileActivity;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.data.UserRepository;
import com.brirotro.zalnolia.data.UserRepositoryProvider;
import com.brirotro.zalnolia.model.DeviceUser;
import com.brirotro.zalnolia.network.SyncManager;
import com.brirotro.zalnolia.network.SyncManagerProvider;
import com.brirotro.zalnolia.network.message.SyncMessage;
import com.brirotro.zalnolia.network.message.listener.SyncListener;
import com.brirotro.zalnolia.network.request.callback.SyncRequest;
import com.brirotro.zalnolia.session.SessionManager;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, SyncListener {

    private EditText emailField, passwordField, confirmPasswordField;
    private ProgressBar progressBar;
    private Button signUpButton;
    private TextView backView;

    private UserRepository userRepository;

    /**
     * Set in onClick just before the sign-up request and read in case 100. The saved user
     * therefore carries the password that was sent.
     */
    private String password;
    private SyncManager accountService;
    /**
     * Set only after the new user is saved locally in case 100, and cleared when a new sign-up
     * starts.
     */
    private DeviceUser signedUpUser;
    /**
     * The email of the last sign-up request; a later click is compared against it to decide
     * between signing in and signing up.
     */
    private String signedUpEmail;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result first hides the progress bar and re-enables the button, whatever the
            // code.
            progressBar.setVisibility(View.INVISIBLE);
            signUpButton.setClickable(true);
            switch (msg.what) {
                case 100: // sign up succeeded
                    // For code 100, msg.obj must be the DeviceUser the sign-up produced.
                    DeviceUser deviceUser = (DeviceUser) msg.obj;
                    deviceUser.setPassword(password);
                    if (userRepository.saveUser(deviceUser)) {
                        // store user to local
                        signedUpUser = deviceUser;
                        // Offline here, the account is still saved and signedUpUser is set, so the
                        // next click with the same email signs in instead of registering.
                        if (accountService.isNetworkAvailable()) {
                            // sign in with the new account
                            SyncRequest syncRequest = new SyncRequest(handler, null, SignUpActivity.this, true, true);
                            userRepository.signIn(deviceUser, syncRequest);
                        } else {
                            Toast.makeText(SignUpActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 101: // sign up failed
                    Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_SHORT).show();
                    break;
                case 275: // sign in succeeded
                    SyncMessage syncMessage = (SyncMessage) msg.obj;
                    // The first Authorization header value becomes the session auth token.
                    SessionManager.getInstance().setAuthToken(syncMessage.getHeaders().get("Authorization").get(0));
                    // action sign in
                    JSONObject result = syncMessage.getBody();
                    DeviceUser deviceUser1 = new DeviceUser(result);
                    // Only the user id from the response is recorded; the local record is the one
                    // saved in case 100.
                    if (SessionManager.getInstance().saveCurrentUserId(deviceUser1.getUserId())) {
                        // go to CreateProfileActivity page
                        Intent intent = new Intent(SignUpActivity.this, CreateProfileActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SignUpActivity.this, R.string.sign_in_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 276: // sign in failed
                    Toast.makeText(SignUpActivity.this, R.string.sign_in_error, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Checks all three fields independently, so every error is shown at once. The password length
     * must be 6 to 20 inclusive: "abc" (3) fails, "abcdef" (6) passes, a 21-character password
     * fails.
     */
    private boolean validateForm() {
        boolean valid = true;
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.enter_email_valid));
            valid = false;
        } else {
            emailField.setError(null);
        }
        if (password.isEmpty() || password.length() < 6 || password.length() > 20) {
            passwordField.setError(getString(R.string.password_length_error));
            valid = false;
        } else {
            passwordField.setError(null);
        }
        // The comparison is exact and case-sensitive, and it is flagged even when the password
        // itself failed its own check.
        if (!confirmPassword.equals(password)) {
            confirmPasswordField.setError(getString(R.string.confirm_password_error));
            valid = false;
        } else {
            confirmPasswordField.setError(null);
        }
        return valid;
    }

    @Override
    public boolean onSyncMessage(SyncMessage msg) {
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sign_up_button:
                if (!validateForm()) return;
                if (accountService.isNetworkAvailable()) {
                    String email = emailField.getText().toString();
                    password = passwordField.getText().toString();
                    DeviceUser pendingUser = new DeviceUser(email, password);
                    SyncRequest syncRequest = new SyncRequest(handler, null, this, true, true);
                    progressBar.setVisibility(View.VISIBLE);
                    v.setClickable(false);
                    // An account already exists for this email, so only the sign-in is repeated.
                    if (signedUpUser != null && email.equals(signedUpEmail)) {
                        // account already created, sign in with it
                        userRepository.signIn(signedUpUser, syncRequest);
                    } else {
                        // Clears the earlier account before registering, so a changed email never
                        // signs in with the old user.
                        signedUpUser = null;
                        signedUpEmail = email;
                        userRepository.signUp(pendingUser, syncRequest);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.back_tv:
                // Returns to the terms screen with both extras set to true, as the back key does.
                Intent intent = new Intent(this, TermsAndConditionsActivity.class);
                intent.putExtra("isChoosed",true);
                intent.putExtra("isShowImage",true);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_sign_up);
        TemperatureConverter.setupActivity(this);
        backView = (TextView) findViewById(R.id.back_tv);
        emailField = (EditText) findViewById(R.id.email_edit_text);
        passwordField = (EditText) findViewById(R.id.password_edit_text);
        confirmPasswordField = (EditText) findViewById(R.id.re_enter_password_edit_text);
        signUpButton = (Button) findViewById(R.id.sign_up_button);
        progressBar = (ProgressBar) findViewById(R.id.pb_sign_up);
        signUpButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        userRepository = UserRepositoryProvider.getInstance();
        accountService = SyncManagerProvider.getInstance();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDownKey = false;
        // Back reopens the terms screen with the same extras as the back text and finishes this
        // one. Returning true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, TermsAndConditionsActivity.class);
            intent.putExtra("isChoosed",true);
            intent.putExtra("isShowImage",true);
            startActivity(intent);
            finish();
            isDownKey = true;
        } else {
            isDownKey = super.onKeyDown(keyCode, event);
        }
        return isDownKey;
    }

}
