package com.brirotro.zalnolia.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;

import androidx.databinding.DataBindingUtil;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens and list items get their views through DataBindingUtil, which reaches the app's mapper
 * and the hand-written Impl classes over the processed layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme));

    @Test
    public void inflatingALayoutGivesItsBindingWithTheBoundViews() {
        ActivityMainBinding main = DataBindingUtil.inflate(inflater, R.layout.activity_main, null, false);
        assertTrue(main instanceof ActivityMainBindingImpl);
        assertEquals(R.id.container, main.container.getId());
        assertSame(main.bnv, main.getRoot().findViewById(R.id.bnv));
        // The mapper's tag is consumed: the root carries the binding instead.
        assertNull(main.getRoot().getTag());
        assertSame(main, DataBindingUtil.getBinding(main.getRoot()));

        ContentSignInBinding signIn = DataBindingUtil.inflate(inflater, R.layout.content_sign_in, null, false);
        assertSame(signIn.livUsername, signIn.getRoot().findViewById(R.id.livUsername));
        assertSame(signIn.btLogin, signIn.getRoot().findViewById(R.id.btLogin));

        // A root view with an id is itself a field.
        ContentConnectBinding connect = DataBindingUtil.inflate(inflater, R.layout.content_connect, null, false);
        assertSame(connect.getRoot(), connect.flConnect);
    }

    @Test
    public void aListItemInflatedPlainlyIsBoundLater() {
        // List items inflate their layout themselves and bind the view in the holder.
        View view = inflater.inflate(R.layout.item_member, null, false);
        ItemMemberBinding item = DataBindingUtil.bind(view);
        assertSame(view.findViewById(R.id.tvName), item.tvName);
        assertSame(view.findViewById(R.id.swipeItemLayout), item.swipeItemLayout);
    }
}
