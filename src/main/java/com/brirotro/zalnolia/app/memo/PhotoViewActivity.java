/*
 * Displays one image in binding.iv, taken from the first available of three extras: a "uri", a
 * "url" string, or a serialized Profile. handleExtras stores all three, and loadData checks them
 * in that order. The profile's avatar is loaded with the session token as an Authorization header,
 * with the default avatar as placeholder and on error. When none of the three is set, nothing is
 * loaded.
 */
package com.brirotro.zalnolia.app.memo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentPhotoViewBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import ui.base.DataBindingActivity;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import manager.AppManager;
import app.session.AccountSession;

public class PhotoViewActivity extends DataBindingActivity<ContentPhotoViewBinding> {

    /**
     * Set by createIntentFromUri, and checked before url and profile.
     */
    private Uri uri;
    private String url;
    private Profile profile;

    public static Intent createIntentFromUri(Context context, Uri uri) {
        Intent i = new Intent(context, PhotoViewActivity.class);
        i.putExtra("uri", uri);
        return i;
    }

    public static Intent createIntentFromProfile(Context context, Profile profile) {
        Intent i = new Intent(context, PhotoViewActivity.class);
        i.putExtra("profile", profile);
        return i;
    }

    @Override
    public void loadData() {

        RequestBuilder builder;

        // If a caller sets several sources, only the first one in this order is used.
        if (uri != null) {
            builder = RequestManagerFactory.withFragmentActivity(this).load(uri);
        } else if (!TextUtils.isEmpty(url)) {
            builder = RequestManagerFactory.withFragmentActivity(this).loadString(url);
        } else if (profile != null) {
            // The avatar URL requires the account's authorization header
            GlideUrl glideUrl = new GlideUrl(profile.getHeadUrl(), new LazyHeaders.Builder()
                    .addHeader("Authorization", AccountSession.getToken())
                    .build());
            // Both the placeholder and the error image are the default avatar, so a failed or slow
            // load still shows a face.
            builder = RequestManagerFactory.withFragmentActivity(this).loadObject(glideUrl)
                    .placeholderRes(R.mipmap.ic_avatar_default)
                    .errorResource(R.mipmap.ic_avatar_default)
                    .dontAnimateRequest();
        } else {
            // With no source at all, the ImageView keeps whatever its layout gives it.
            return;
        }

        builder.into(binding.iv);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.content_photo_view;
    }

    @Override
    public void handleExtras(Bundle bundle) {

        // Each getter returns null when its extra is absent, which is how loadData tells the
        // sources apart.
        uri = bundle.getParcelable("uri");
        url = bundle.getString("url");
        profile = (Profile)bundle.getSerializable("profile");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
