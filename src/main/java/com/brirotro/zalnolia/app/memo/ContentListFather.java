/*
 * Hosts one fragment chosen at run time. createIntent puts the fragment's class name in the
 * "fname" extra, and handleExtras reads that name, an optional "args" bundle and an optional
 * "layoutID". loadData then instantiates the named fragment into R.id.flList. getLayoutId returns
 * whatever handleExtras stored, so the layout depends on handleExtras having run first.
 */
package com.brirotro.zalnolia.app.memo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brirotro.zalnolia.R;

import ui.base.BaseActivity;

public class ContentListFather extends BaseActivity {

    private String fragmentName;
    private Bundle fragmentArgs;
    /**
     * Stays 0 until handleExtras sets it; getLayoutId returns it unchanged.
     */
    private int layoutId = 0;

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        Intent i = new Intent(context, ContentListFather.class);
        i.putExtra("fname", fragmentClass.getName());
        return i;
    }

    @Override
    public void loadData() {

        // Hosts the fragment whose class name was passed in the "fname" extra
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is built by reflection from its class name; fragmentArgs is null when no
        // "args" extra was given.
        ft.replace(R.id.flList, Fragment.instantiate(this, fragmentName, fragmentArgs));
        ft.commit();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        // Falls back to content_list_father when the caller gives no "layoutID", as with
        // createIntent.
        layoutId = bundle.getInt("layoutID", R.layout.content_list_father);
        fragmentName = bundle.getString("fname");
        fragmentArgs = bundle.getBundle("args");
    }
}
