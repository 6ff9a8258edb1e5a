// Stand-in for the support library's AppCompatActivity (android.support.v7, which no registry here
// serves and which can't sit beside androidx), for the served uCrop 2.2.0 whose UCropActivity is
// built on it: an androidx FragmentActivity that gets the AppCompat toolbar and views through an
// AppCompatDelegate, with the members UCropActivity calls.
package android.support.v7.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The delegate is created with no AppCompatCallback, whereas the support library's
            // AppCompatActivity passes itself, so action-mode start and finish callbacks never
            // reach this activity.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    public void setSupportActionBar(android.support.v7.widget.Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * Wraps the delegate's bar in a new ActionBar on each call, so two calls never return the same
     * object, unlike the support library, which returns its single bar.
     */
    public ActionBar getSupportActionBar() {
        androidx.appcompat.app.ActionBar bar = getDelegate().getSupportActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
