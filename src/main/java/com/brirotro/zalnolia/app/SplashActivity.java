/*
 * Splash screen that waits two seconds and then routes the user: to the welcome screen on first
 * launch, to sign-in when no account id is stored or its lookup fails, and otherwise to the main
 * screen after the account is loaded into the session. The routing state lives in default shared
 * preferences under firstEnter and accountId. loadData schedules the routing only when this
 * activity is the task root or has no intent, while a launcher intent arriving on a running task
 * just closes it. The activity registers with AppManager in onCreate and leaves it in onDestroy.
 */
package com.brirotro.zalnolia.app;

import manager.AppManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import ui.base.DataBindingActivity;

import app.callback4.SimpleCallback;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.SignInActivity;
import com.brirotro.zalnolia.app.welcome.WelcomeActivity;
import com.brirotro.zalnolia.databinding.ActivitySplashBinding;
import com.brirotro.zalnolia.model.Account;

import app.error.NetworkError;

import app.api.DataRepository;

import app.session.AccountSession;

public class SplashActivity extends DataBindingActivity<ActivitySplashBinding> {
    /**
     * The flag is cleared before WelcomeActivity starts, so later launches take the account path;
     * unlike goToMain and goToSignIn, this branch does not close the splash.
     */
    private void checkFirstEnter() {
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("firstEnter", true)) {
            // first enter
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("firstEnter", false)
                    .apply();
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            int accountId = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("accountId", -1);
            // -1 is the default for a missing id, and any negative value counts as signed out; 0
            // is treated as a real id.
            if (accountId < 0) {
                goToSignIn();
            } else {
                // The lookup is asynchronous: a null account or a network error leads to sign-in,
                // and a found account is put into AccountSession before the main screen opens.
                DataRepository.getInstance(this)
                        .getAccount(this, accountId, new SimpleCallback<Account>(this) {
                            @Override
                            public void handleValue(Account data) {
                                if (data == null) {
                                    goToSignIn();
                                } else {
                                    AccountSession.getInstance(SplashActivity.this)
                                            .onSignIn(data);
                                    goToMain();
                                }
                            }

                            @Override
                            public void handleResult(NetworkError error) {
                                goToSignIn();
                            }
                        });
            }
        }
    }

    /**
     * Builds the same MAIN action and LAUNCHER category pair that loadData checks for.
     */
    public static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    private void goToMain() {
        // needPair is passed as false on this route.
        startActivity(MainActivity.createIntent(this, false));
        close();
    }

    private void goToSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
        close();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // A fresh launch makes this activity the task root; the Handler is bound to the current
        // thread's looper and runs checkFirstEnter after 2000 ms.
        if (isTaskRoot() || intent == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkFirstEnter();
                }
            }, 2000);
            return;
        }
        // A launcher intent on an already running task only closes this extra splash
        String action = intent.getAction();
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
            close();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void handleExtras(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so AppManager holds the splash only while it
        // exists.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

}
