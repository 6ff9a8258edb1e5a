/*
 * A Robolectric test that puts ProductFragment in a plain AppCompatActivity, checks that its list
 * holds two products, and taps the second one. The tap has to start an ACTION_VIEW intent for that
 * product's shop page.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The product tab: two product images, each opening its shop page in the browser. */
@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

    @Test
    public void eachProductOpensItsShopPage() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, and idling the main looper then lets the
        // list get its adapter.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProductFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        ListView list = host.findViewById(R.id.lvProduct);
        assertEquals(2, list.getAdapter().getCount());

        // Taps position 1, the second product, passing its freshly inflated row as the clicked
        // view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URI identifies the second product by its id query parameter.
        assertEquals(Uri.parse("https://item.shop.example/item.htm?id=product2"), intent.getData());
    }
}
