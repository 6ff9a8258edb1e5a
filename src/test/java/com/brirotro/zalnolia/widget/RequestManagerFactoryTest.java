/*
 * Builds an avatar request through the factory from the application context and checks that the
 * placeholder and error resources set in the chain can be read back from the resulting builder. No
 * target is given, so only the builder's state is checked.
 */
package com.brirotro.zalnolia.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Avatars load through Glide's app module: the factory's managers and builders keep the app's types. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerFactoryTest {

    @Test
    public void avatarRequestCarriesItsPlaceholderAndError() {
        // Each chained call, the final dontAnimateRequest included, yields an
        // ImageRequestBuilder<Drawable>, so the ids set earlier in the chain are still readable at
        // the end.
        ImageRequestBuilder<Drawable> request = RequestManagerFactory
                .withContext(ApplicationProvider.getApplicationContext())
                .loadString("http://127.0.0.1/api/profile/1/profilePic")
                .placeholderRes(R.mipmap.ic_avatar_default)
                .errorResource(R.mipmap.ic_avatar_default)
                .dontAnimateRequest();
        assertEquals(R.mipmap.ic_avatar_default, request.getPlaceholderId());
        assertEquals(R.mipmap.ic_avatar_default, request.getErrorId());
    }
}
