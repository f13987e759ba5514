/*
 * Drives the book store screen under Robolectric against the server that PlatformRule starts,
 * reading rows through the adapter that the refresh list wraps. The first test loads a second page
 * with a pull up, goes back to the first page with a pull down, then stops the server and checks
 * that a new launch still shows eight books. The second test searches and taps a result. The
 * helpers list, books and book all look the list up again on each call, so they read whatever
 * adapter it holds at that moment.
 */
package com.norbemex.haiyan.edu.bookstore;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.info.BookStoreListInfo;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.widget.NorbemexRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    private static NorbemexRefreshListView list(BookStoreActivity store) {
        return store.findViewById(R.id.lv_boook_store);
    }

    private static int books(BookStoreActivity store) {
        // The list's own adapter is a HeaderViewListAdapter. Counting its wrapped adapter gives
        // the books alone, without any header or footer rows.
        return ((HeaderViewListAdapter) list(store).getAdapter()).getWrappedAdapter().getCount();
    }

    private static String book(BookStoreActivity store, int index) {
        return ((BookStoreListInfo) ((HeaderViewListAdapter) list(store).getAdapter()).getWrappedAdapter().getItem(index)).getBookName();
    }

    /** Drags a finger over the list from one height to another, as a person pulls it. */
    private static void pull(NorbemexRefreshListView list, float fromY, float toY) {
        // A screen tall enough to show the whole list, so both its ends are in view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        // Layout after measure gives the list real bounds and placed children before any touch
        // arrives, so it can tell whether its top or bottom edge is reached.
        list.layout(0, 0, 480, 8000);
        // All three events share the down time t, so they form one gesture, with the move at t+100
        // ms and the lift at t+200 ms.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, toY, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void theListPagesOnPullUpReloadsOnPullDownAndIsCachedForTheNextVisit() throws Exception {
        BookStoreActivity store = AppHost.launch(BookStoreActivity.class);
        // The wait also needs loading to have ended, so the first title is not read from a list
        // that is still filling.
        AppHost.waitFor(() -> books(store) == 8 && !AppHost.loading());
        assertEquals("小学语文同步练习", book(store, 0));

        // Background work is held across the pull, so right after it the count is still 8. The
        // extra rows appear only once the held work runs: 8 plus 4 gives 12.
        AppHost.holdBackgroundWork();
        pull(list(store), 600, 200);
        AppHost.runHeldWork();
        assertEquals(8, books(store));
        AppHost.waitFor(() -> books(store) == 12 && !AppHost.loading());
        assertEquals("科学小实验", book(store, 11));

        // Dragging from 100 down to 500 pulls the list down. It drops back to the first 8 books,
        // so a reload replaces the pages that were loaded instead of adding to them.
        pull(list(store), 100, 500);
        AppHost.waitFor(() -> books(store) == 8 && !AppHost.loading());

        // With the server stopped, the new screen is checked without any wait, so its 8 rows must
        // come from what the earlier visit stored.
        platform.server.stop();
        BookStoreActivity again = AppHost.launch(BookStoreActivity.class);
        assertEquals(8, books(again));
    }

    @Test
    public void aSearchReplacesTheListAndATapOpensThatBooksDetail() throws Exception {
        BookStoreActivity store = AppHost.launch(BookStoreActivity.class);
        AppHost.waitFor(() -> books(store) == 8 && !AppHost.loading());
        ((EditText) store.findViewById(R.id.et_search)).setText("英语");
        store.findViewById(R.id.iv_search).performClick();
        AppHost.waitFor(() -> books(store) == 2 && !AppHost.loading());
        assertEquals("英语单词卡片", book(store, 1));

        ListView list = list(store);
        // Position 2 is counted in the header adapter, where header rows come first. The detail
        // screen must receive the uid parameter of book B09 and its price as the string "29.0".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        BookDetailActivity detail = AppHost.next(BookDetailActivity.class);
        assertEquals("book_uid=B09", detail.getIntent().getStringExtra("action_parameter"));
        assertEquals("29.0", detail.getIntent().getStringExtra("book_price"));
    }
}
