/*
 * Hosts CommodityFragment in a bare FragmentActivity and checks three things: its list of detail
 * images, that tapping the book picture starts the image browser, and that the buy button starts
 * the order screen.
 */
package com.norbemex.haiyan.edu.bookstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.widget.NorbemexImageBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommodityFragmentTest {

    @Test
    public void theFragmentShowsItsDetailImagesInAHostActivity() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommodityFragment fragment = new CommodityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the pending transaction now makes the fragment create its view; without this,
        // getView would still return null below.
        host.getSupportFragmentManager().executePendingTransactions();

        ListView details = fragment.getView().findViewById(R.id.lv_xiangqing);
        assertEquals(9, details.getAdapter().getCount());
        View row = details.getAdapter().getView(8, null, details);
        // Row index 8, the ninth and last, must use quest9 as its background. This is checked
        // through the resource id the shadow records for the drawable.
        assertEquals(R.drawable.quest9, shadowOf(row.findViewById(R.id.iv_iamge).getBackground()).getCreatedFromResId());
        fragment.getView().findViewById(R.id.iv_book).performClick();
        // Each click is followed by one nextIntent call, so every started screen is matched to the
        // click that caused it.
        Intent browser = AppHost.nextIntent();
        assertEquals(NorbemexImageBrowser.class.getName(), browser.getComponent().getClassName());
        fragment.getView().findViewById(R.id.iv_goumai).performClick();
        assertEquals(OrderActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
    }
}
