/*
 * Robolectric tests of the bookshelf screen, run against the platform server that PlatformRule
 * provides. The first test signs in and downloads four textbooks through the search results. It
 * then checks that the shelf lays books out three to a row, that edit mode shows the delete
 * buttons, and that deleting a book removes its database entry, its cover and its data files. The
 * second test checks the side menu and that a guest who taps an account entry is sent to log in,
 * then signs in as another user and opens the account screen.
 */
package com.norbemex.haiyan.edu.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.search.SearchResultActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.support.Textbooks;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so the row
     * reflects the adapter's current data even if the list hasn't been laid out.
     */
    private static View row(BookshelfActivity shelf, int position) {
        ListView list = shelf.findViewById(R.id.listBookShelf);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void booksStandThreeToARowAndADeletedBookLeavesNoFiles() throws Exception {
        // Four books with three per row give two rows, as asserted after the shelf opens.
        platform.signIn("13900000061");
        SearchResultActivity results = Textbooks.results("");
        for (int i = 0; i < 4; i++) {
            Textbooks.download(results, i);
        }
        // getTemplateDataPath takes a request for T101's download and returns "|"-separated paths.
        // The pipe is escaped in the split because split takes a regex.
        UIShowRequest book = new UIShowRequest();
        book.setCommand("ui_show");
        book.setAction("hyan_tmat_download_book");
        book.setParameter("textbook_uid=T101");
        SQLiteDBUtil db = SQLiteDBUtil.getInstance(results);
        String[] csvFiles = db.getTemplateDataPath(book).split("\\|");
        String cover = db.getImageCachePath(db.getBookInfo("13900000061", "T101").getIcon());
        // The files are confirmed to exist before the delete, so the later assertFalse checks
        // prove the delete removed them rather than that they never existed.
        assertTrue(NorbemexFileUtil.fileListIsExists(csvFiles) && NorbemexFileUtil.fileIsExists(cover));
        // T302's cover file is deleted before the shelf opens; the shelf is still expected to show
        // two rows.
        new File(db.getImageCachePath(db.getBookInfo("13900000061", "T302").getIcon())).delete();

        BookshelfActivity shelf = AppHost.launch(BookshelfActivity.class);
        assertEquals(2, ((ListView) shelf.findViewById(R.id.listBookShelf)).getAdapter().getCount());
        assertEquals("语文一年级上册", text(row(shelf, 0), R.id.txtBookName1));
        // Row 0 holds the first three books, and this checks the third slot's tag. The expected
        // text contains a full-width space.
        assertEquals("三年级　下学期", text(row(shelf, 0), R.id.txtBookTag3));
        // Row 1 holds only the fourth book. Its second slot is GONE, while its third is INVISIBLE,
        // which keeps that slot's layout space.
        View last = row(shelf, 1);
        assertEquals("英语三年级上册", text(last, R.id.txtBookName1));
        assertEquals(View.GONE, last.findViewById(R.id.txtBookName2).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.ly3).getVisibility());
        // The delete buttons stay hidden until edit mode is on.
        assertEquals(View.GONE, row(shelf, 0).findViewById(R.id.imgBookDel1).getVisibility());

        // The control button switches the shelf to edit mode, and its text changes to "完成". Idling
        // the main looper runs the posted UI work before the rows are rebuilt.
        shelf.findViewById(R.id.txtControlBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("完成", text(shelf.getWindow().getDecorView(), R.id.txtControlBtn));
        View first = row(shelf, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgBookDel1).getVisibility());
        // Tapping delete only opens a confirmation dialog; the book is deleted after OK is
        // pressed.
        first.findViewById(R.id.imgBookDel1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("是否确认删除"));
        confirm.findViewById(R.id.btnOk).performClick();
        // The delete runs while the loading indicator shows, so the test waits for it to end
        // before reading the rows.
        AppHost.waitFor(() -> !AppHost.loading());
        // With T101 gone, the next book moves into the first slot.
        assertEquals("数学一年级上册", text(row(shelf, 0), R.id.txtBookName1));

        assertNull(db.getBookInfo("13900000061", "T101"));
        // Three of the four downloaded books remain in the database for this user.
        assertEquals(3, db.getBookShelfList("13900000061").size());
        // The cover and every CSV path read before the delete must now be gone.
        assertFalse(NorbemexFileUtil.fileIsExists(cover));
        for (String csv : csvFiles) {
            assertFalse(csv, NorbemexFileUtil.fileIsExists(csv));
        }
    }

    @Test
    public void theMenuSlidesAndGuestsAreAskedToLogIn() throws Exception {
        // No one is signed in, so the shelf runs as a guest.
        BookshelfActivity shelf = AppHost.launch(BookshelfActivity.class);
        View menu = shelf.findViewById(R.id.lyMenu);
        shelf.findViewById(R.id.btnMenu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Tapping the shelf entry inside the open menu closes the menu.
        shelf.findViewById(R.id.lyShujia).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // This entry needs an account, so a guest gets the login prompt, and OK opens
        // LoginActivity.
        shelf.findViewById(R.id.lyYao).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("您还未登录，请先登录！"));
        prompt.findViewById(R.id.btnOk).performClick();
        AppHost.next(LoginActivity.class);

        platform.signIn("13900000062");
        BookshelfActivity userShelf = AppHost.launch(BookshelfActivity.class);
        // The user name arrives by background work, so the test waits for it. The expected "0062"
        // matches the last four digits of the signed-in number.
        AppHost.waitFor(() -> text(userShelf.getWindow().getDecorView(), R.id.tv_username).equals("0062"));
        userShelf.findViewById(R.id.lyYp).performClick();
        AppHost.next(com.norbemex.haiyan.edu.menu.AccountActivity.class);
        // For this user, the item at position 0 of the shelf list is a map with one entry.
        assertEquals(1, ((HashMap<?, ?>) ((ListView) userShelf.findViewById(R.id.listBookShelf)).getAdapter().getItem(0)).size());
    }
}
