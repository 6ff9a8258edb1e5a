/*
 * Shows the app's about screen. onCreate loads the layout, sets up the toolbar, registers this
 * activity as click listener on the terms and privacy rows and fills in the version label. Taps on
 * those rows reach onClick, which opens the matching PDF viewer activity by view id.
 */
package com.brirotro.zalnolia.app.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotro.zalnolia.R;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout termsLayout;
    private LinearLayout privacyLayout;
    private TextView versionText;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
        setSupportActionBar(toolbar);

        // Set up the toolbar.
        getSupportActionBar().a(true);
        getSupportActionBar().b(false);
    }
    /**
     * Builds the label from the version string resource and this package's versionName. If the
     * package lookup throws NameNotFoundException, the trace is printed and the label ends with an
     * empty version.
     */
    private String getVersionName() {
        String versionName = "";

        String myPkgName = this.getPackageName();

        PackageInfo packInfo = null;
        try {
            packInfo = this.getPackageManager().getPackageInfo(myPkgName, PackageManager.GET_ACTIVITIES);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getString(R.string.version) + " " + versionName;
    }

    @Override
    public void onClick(View view) {
        // Both rows share this listener, so the view id decides which screen opens; any other id
        // is ignored.
        switch (view.getId()){
            case R.id.terms_of_use:
                startActivity(new Intent(this, TermsActivity.class));
                break;
            case R.id.privacy_policy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Toolbar setup must follow setContentView, because it finds the toolbar in the inflated
        // layout.
        setupToolbar();

        termsLayout = (LinearLayout) findViewById(R.id.terms_of_use);
        termsLayout.setOnClickListener(this);
        privacyLayout = (LinearLayout) findViewById(R.id.privacy_policy);
        privacyLayout.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.app_version_text);
        versionText.setText(getVersionName());
    }
}
