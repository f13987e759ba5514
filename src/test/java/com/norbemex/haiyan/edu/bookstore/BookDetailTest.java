/*
 * Robolectric tests of the store's book detail screen for book B01, run against the platform
 * server that PlatformRule provides. One test holds background work back, so that buying happens
 * before the detail has loaded; the order then gets no picture. The other test lets the detail
 * load and checks the texts, the image pager and its page counter, and the image browser launch.
 * It also checks the login prompt when a guest buys, and that a signed-in purchase passes the
 * first detail image to the order screen.
 */
package com.norbemex.haiyan.edu.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.widget.NorbemexImageBrowser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /** The detail of store book B01, opened as the store list opens it. */
    static Intent detailOfB01() {
        // The prices are passed as strings. "25.0" is expected to show as "¥25", and "50.0" with
        // "5.0" as "50金币可抵扣5元", so the trailing ".0" does not appear.
        return new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("cmd", "ui_show").putExtra("action", "hyan_emall_book_detail")
                .putExtra("action_parameter", "book_uid=B01").putExtra("book_uid", "B01")
                .putExtra("book_name", "小学语文同步练习").putExtra("book_price", "25.0")
                .putExtra("discount_yp", "50.0").putExtra("discount_price", "5.0");
    }

    private static String text(BookDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingBeforeTheDetailHasLoadedOpensTheOrderWithoutAPicture() throws Exception {
        platform.signIn("13900000092");
        // With background work held back, the detail request does not finish, so no image is known
        // when the user buys.
        AppHost.holdBackgroundWork();
        BookDetailActivity detail = AppHost.launch(BookDetailActivity.class, detailOfB01());
        // A signed-in user goes straight to the order screen, and with no detail loaded the
        // imageUrl extra is null.
        detail.findViewById(R.id.iv_goumai).performClick();
        assertNull(AppHost.next(OrderActivity.class).getIntent().getStringExtra("imageUrl"));
    }

    @Test
    public void theDetailShowsItsImagesAndTextsAndBuyingAsksAGuestToLogIn() throws Exception {
        BookDetailActivity detail = AppHost.launch(BookDetailActivity.class, detailOfB01());
        // The description comes from the background detail request, so the test waits for it. The
        // title and prices checked next come from the intent extras.
        AppHost.waitFor(() -> text(detail, R.id.tv_bookdec).equals("一年级上册同步练习"));
        assertEquals("小学语文同步练习", text(detail, R.id.tv_tab_title));
        assertEquals("¥25", text(detail, R.id.tv_book_price));
        assertEquals("50金币可抵扣5元", text(detail, R.id.tv_book_discount));
        ViewPager pager = detail.findViewById(R.id.vp_book);
        // The pager has three images. The page label is the current index plus one over the count:
        // item 2 gives "3/3".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", text(detail, R.id.tv_page));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(detail, R.id.tv_page));
        // After loading, the content area holds two child views.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ly_imageConten)).getChildCount());

        // A click on the pager opens the image browser with all three image URLs.
        pager.performClick();
        Intent browser = AppHost.nextIntent();
        assertEquals(NorbemexImageBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(3, browser.getStringArrayExtra("IMAGE_LIST").length);

        // A guest who taps buy gets the login prompt, and OK opens LoginActivity.
        detail.findViewById(R.id.iv_goumai).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("您还未登录，请先登录！"));
        prompt.findViewById(R.id.btnOk).performClick();
        AppHost.next(LoginActivity.class);

        // After signing in, the same screen opens the order with imageUrl set to the first image,
        // the same URL the browser received first.
        platform.signIn("13900000091");
        detail.findViewById(R.id.iv_goumai).performClick();
        OrderActivity order = AppHost.next(OrderActivity.class);
        assertEquals(browser.getStringArrayExtra("IMAGE_LIST")[0], order.getIntent().getStringExtra("imageUrl"));
    }
}
