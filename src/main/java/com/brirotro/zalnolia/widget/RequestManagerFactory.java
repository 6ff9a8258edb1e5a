/*
 * Gets Glide request managers for a context, view, fragment or activity and casts each to the
 * app's own manager type. The cast succeeds only when Glide is set up to create that type;
 * otherwise it throws ClassCastException.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class RequestManagerFactory {

    public static ImageRequestManager withContext(
            Context context) {
        return (ImageRequestManager) Glide.with(context);
    }


    public static ImageRequestManager withView(View view) {
        return (ImageRequestManager) Glide.with(view);
    }

    public static ImageRequestManager withFragment(
            Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    public static ImageRequestManager withFragmentActivity(
            FragmentActivity fragmentActivity) {
        return (ImageRequestManager) Glide.with(fragmentActivity);
    }
}
