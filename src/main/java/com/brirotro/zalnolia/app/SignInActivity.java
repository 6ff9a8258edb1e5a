/*
 * Signs a user in with email and password, asking the server when a network is available and
 * otherwise matching the typed credentials against users stored on the device. A click on the
 * sign-in button checks the email, keeps the credentials in pendingUser and passes a SyncRequest
 * that wraps the handler to the repository. The result comes back to the handler as a message
 * code. Success stores the auth token and user and opens the profile chooser; a rejection falls
 * back to the local lookup in handleSignInResult. The forgot-password link opens a dialog whose
 * reset request reports to the same handler, and its result is shown in a second dialog.
 */
package com.brirotro.zalnolia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotro.zalnolia.R;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in and reset results reach this screen through the handler field, not through
 * onSyncMessage.
 */
public class SignInActivity extends AppCompatActivity implements
        View.OnClickListener,
        SyncListener {

    private static final String TAG = SignInActivity.class.getSimpleName();

    private EditText passwordField;
    private EditText emailField;
    private TextView backView;
    private Button signInButton;
    private TextView forgotPasswordView;


    private ProgressBar progressBar;

    private UserRepository userRepository;
    private SyncManager accountService;
    private SessionManager session;

    /**
     * Set by validateInput from the password field. It is read when the server accepts the
     * sign-in, so the saved user carries the password typed in this session.
     */
    private String password;
    /**
     * Holds the credentials from the last sign-in click, so case 276 can try them against local
     * storage after the server rejects them.
     */
    private DeviceUser pendingUser;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. Every
     * message first hides the progress bar and re-enables the button, so the screen is reset for
     * any code, including unknown ones.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.INVISIBLE);
            signInButton.setClickable(true);
            switch (msg.what) {
                case 273: // password reset succeeded
                    showResetPasswordResult(true, (JSONObject) msg.obj);
                    break;
                case 274: // password reset failed, user not found
                    // Wraps the not-found text under a "message" key, so showResetPasswordResult
                    // can display it the same way as a server message.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("message", getString(R.string.user_not_found));
                        showResetPasswordResult(false, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 275: // sign in succeeded
                    SyncMessage syncMessage = (SyncMessage) msg.obj;
                    Log.d(TAG, syncMessage.getHeaders().keySet().toString());
                    // The response must carry an Authorization header. Its first value becomes the
                    // session auth token before the user is built from the body.
                    session.setAuthToken(syncMessage.getHeaders().get("Authorization").get(0));
                    // action sign in
                    JSONObject result = syncMessage.getBody();
                    DeviceUser deviceUser = new DeviceUser(result);
                    // Attaches the password typed in this session before saving, because the user
                    // is otherwise built only from the response body.
                    deviceUser.setPassword(password);
                    // store user to local
                    if (userRepository.saveUser(deviceUser) && session.saveCurrentUserId(deviceUser.getUserId())) {
                        // go to ChooseProfileActivity page
                        Intent intent = new Intent(SignInActivity.this, ChooseProfileActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SignInActivity.this, R.string.sign_in_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 276: // sign in failed, try the locally stored user
                    // Passes networkError as false, so a failed local match reports a sign-in
                    // error rather than a network problem.
                    handleSignInResult(pendingUser, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resolves a sign-in locally: findUserId returns -1 when nothing matches. A match that is also
     * stored as the current user opens ChooseProfileActivity and finishes this screen. Otherwise
     * it resets the progress bar and button itself, because the offline path reaches here without
     * the handler. It then shows check_network when networkError is true and sign_in_error when it
     * is false.
     */
    private void handleSignInResult(DeviceUser user, boolean networkError) {
        int userId = userRepository.findUserId(user);
        if (userId != -1 && session.saveCurrentUserId(userId)) {
            Intent intent = new Intent(SignInActivity.this, ChooseProfileActivity.class);
            startActivity(intent);
            finish();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            signInButton.setClickable(true);
            int msg = networkError ? R.string.check_network : R.string.sign_in_error;
            Toast.makeText(SignInActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void showResetPasswordDialog(String msg) {
        final EditText inputEmail = new EditText(this);
        inputEmail.setHint(getString(R.string.email));
        int paddingDp = 15;
        // setPadding takes pixels, so the 15 dp padding is converted first and then applied to all
        // four sides.
        int paddingPx = TemperatureConverter.dpToPx(this, paddingDp);
        inputEmail.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        inputEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        AlertDialog.Builder dialog = new AlertDialog.Builder(SignInActivity.this);
        dialog.setTitle(R.string.reset_password);
        dialog.setMessage(msg);
        dialog.setView(inputEmail);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String modifyEmail = inputEmail.getText().toString();
                // An empty or malformed address shows a toast and returns. The AlertDialog button
                // has already dismissed the dialog, so the user must open it again.
                if (modifyEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(modifyEmail).matches()) {
                    Toast.makeText(SignInActivity.this, R.string.enter_email_valid, Toast.LENGTH_LONG).show();
                    return;
                }
                if (accountService.isNetworkAvailable()) {
                    // Routes the reset result to the handler, where code 273 shows success and 274
                    // shows the not-found message.
                    SyncRequest syncRequest = new SyncRequest(handler, null, SignInActivity.this, true, false);
                    accountService.requestPasswordReset(modifyEmail, syncRequest);
                } else {
                    Toast.makeText(SignInActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    private void showResetPasswordResult(boolean isOk, JSONObject result) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SignInActivity.this);
        dialog.setTitle(isOk ? R.string.reset_password : R.string.reset_password_fail);
        // A null result can only fall back to the fixed success text. Otherwise optString returns
        // an empty string when the response has no "message" key.
        if (isOk || result == null) {
            dialog.setMessage(R.string.reset_pwd_ok_msg);
        } else {
            dialog.setMessage(result.optString("message"));
        }
        dialog.setNegativeButton(R.string.alert_confirm, null);
        dialog.show();
    }

    /**
     * Only the email is checked. The password is copied into the field as typed, even when empty,
     * and is never validated here.
     */
    private boolean validateInput() {
        boolean valid = true;
        String email = emailField.getText().toString();
        password = passwordField.getText().toString();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.enter_email_valid));
            valid = false;
        } else {
            emailField.setError(null);
        }
        return valid;
    }

    /**
     * Returns false for every message; results are handled through the handler instead.
     */
    @Override
    public boolean onSyncMessage(SyncMessage msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                String email = emailField.getText().toString();
                // This local password shadows the field. validateInput then stores the same text
                // into the field on the next line.
                String password = passwordField.getText().toString();
                if (!validateInput()) return;
                pendingUser = new DeviceUser(email, password);
                if (accountService.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The button stays disabled until the handler receives a result and turns it
                    // back on.
                    v.setClickable(false);
                    SyncRequest syncRequest = new SyncRequest(handler, null, this, true, true);
                    userRepository.signIn(pendingUser, syncRequest);
                } else {
                    // Offline sign-in goes straight to the local lookup with networkError true, so
                    // a miss tells the user to check the network.
                    handleSignInResult(pendingUser, true);
                }
                break;
            case R.id.forgot_password_text_view:
                showResetPasswordDialog(getString(R.string.reset_password_hint));
                break;
            case R.id.back_tv:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_sign_in);
        TemperatureConverter.setupActivity(this);

        backView = (TextView) findViewById(R.id.back_tv);
        signInButton = (Button) findViewById(R.id.sign_in_button);
        passwordField = (EditText) findViewById(R.id.password_edit_text);
        emailField = (EditText) findViewById(R.id.email_edit_text);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password_text_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_sign_in);
        userRepository = UserRepositoryProvider.getInstance();
        accountService = SyncManagerProvider.getInstance();
        session = SessionManager.getInstance();
        signInButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDownKey = false;
        // Back opens MainActivity and finishes this screen. Returning true stops the default back
        // handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            isDownKey = true;
        } else {
            isDownKey = super.onKeyDown(keyCode, event);
        }
        return isDownKey;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Unlike the back key, home starts MainActivity without finishing this screen, and the
            // item is still passed to super.
            case android.R.id.home:
                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
