/*
 * Robolectric tests of textbook search: how ticked boxes build the search parameter, the
 * coming-soon dialog, a failed results load, and downloading a book onto the shelf. The Textbooks
 * helper opens a results screen from an intent, reads its adapter and downloads a row. The last
 * test hands each screen's result back up the chain by hand, from results to search to shelf, as
 * the system would when they finish.
 */
package com.norbemex.haiyan.edu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookshelf.BookshelfActivity;
import com.norbemex.haiyan.edu.bookshelf.UnitListActivity;
import com.norbemex.haiyan.edu.info.TextBookInfo;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.support.Textbooks;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * Rows of the results adapter are maps keyed by field name, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static String title(SearchResultActivity results, int position) {
        return (String) ((HashMap<String, Object>) Textbooks.list(results).getItem(position)).get("title");
    }

    @Test
    public void tickedCourseGradeAndTermFilterTheResults() throws Exception {
        SearchActivity search = AppHost.launch(SearchActivity.class);
        ((CheckBox) search.findViewById(R.id.cbChinese)).setChecked(true);
        ((CheckBox) search.findViewById(R.id.cbMaths)).setChecked(true);
        ((CheckBox) search.findViewById(R.id.cbGradeThree)).setChecked(true);
        ((CheckBox) search.findViewById(R.id.cbHalfGradeFirst)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        // Search opens its results for a result, so the intent is taken from the activity's
        // started-for-result record.
        ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        // Ticked courses are joined by a bar and grade and term follow as key=value pairs joined
        // by &: Chinese and Maths, grade three and the first term give
        // course_id=chinese|maths&grade=3&half_grade=1.
        assertEquals("course_id=chinese|maths&grade=3&half_grade=1", opened.intent.getStringExtra("parameter"));

        SearchResultActivity results = Textbooks.results(opened.intent);
        // Only one book on the server matches all three filters.
        assertEquals(1, Textbooks.list(results).getCount());
        assertEquals("数学三年级上册", title(results, 0));
    }

    @Test
    public void comingSoonCoursesAndAFailedLoadAreTold() throws Exception {
        SearchActivity search = AppHost.launch(SearchActivity.class);
        // This box stands for a course not yet offered: clicking it must leave it unchecked and
        // show the coming-soon dialog.
        CheckBox rb43 = search.findViewById(R.id.rb43);
        rb43.performClick();
        assertFalse(rb43.isChecked());
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("敬请期待新课程！"));

        // With the server stopped, a results screen opened with an empty parameter is expected to
        // report the failure by toast.
        platform.server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("cmd", "ui_show").putExtra("action", "hyan_tmat_search_book").putExtra("parameter", "");
        AppHost.launch(SearchResultActivity.class, intent);
        AppHost.waitForToast("加载失败");
    }

    @Test
    public void aDownloadedBookJoinsTheShelfAndItsRowOpensTheUnits() throws Exception {
        platform.signIn("13900000051");
        BookshelfActivity shelf = AppHost.launch(BookshelfActivity.class);
        // A signed-in shelf already shows one row before any download.
        assertEquals(1, ((ListView) shelf.findViewById(R.id.listBookShelf)).getAdapter().getCount());
        shelf.findViewById(R.id.lyFenlei).performClick();
        ShadowActivity.IntentForResult searchOpened = shadowOf(shelf).getNextStartedActivityForResult();
        SearchActivity search = AppHost.launch(SearchActivity.class, searchOpened.intent);

        ((CheckBox) search.findViewById(R.id.cbChinese)).setChecked(true);
        ((CheckBox) search.findViewById(R.id.cbGradeOne)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        ShadowActivity.IntentForResult resultsOpened = shadowOf(search).getNextStartedActivityForResult();
        SearchResultActivity results = Textbooks.results(resultsOpened.intent);
        ListView listBook = results.findViewById(R.id.listBook);
        // A row view made before the download, kept so it can be rebound afterward to check that
        // recycled rows update too.
        View recycled = Textbooks.list(results).getView(0, null, listBook);
        Textbooks.download(results, 0);
        // The download stores the book in the database under the account and the book uid, and
        // caches its icon at the path the database gives for it.
        TextBookInfo book = SQLiteDBUtil.getInstance(results).getBookInfo("13900000051", "T101");
        assertEquals("语文一年级上册", book.getTextbookName());
        assertTrue(NorbemexFileUtil.fileIsExists(SQLiteDBUtil.getInstance(results).getImageCachePath(book.getIcon())));
        // A download sets RESULT_OK, which is later passed up to search and then to the shelf.
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());

        // A fresh row for a downloaded book shows the arrow image in place of the download image.
        View row = Textbooks.list(results).getView(0, null, results.findViewById(R.id.listBook));
        assertEquals(R.drawable.arrow_right_gray,
                shadowOf(((android.widget.ImageView) row.findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId());
        // Rebinding the old view must also drop its download click listener, so performClick
        // returns false.
        Textbooks.list(results).getView(0, recycled, listBook);
        assertFalse(recycled.findViewById(R.id.imgDownload).performClick());
        // Clicking a downloaded row opens the unit list for that book's uid.
        listBook.performItemClick(row, 0, 0);
        assertEquals("T101", AppHost.next(UnitListActivity.class).getIntent().getStringExtra("text_book_uid"));

        // Delivers results by hand, results to search and then search to shelf, in the order the
        // screens would finish.
        shadowOf(search).receiveResult(resultsOpened.intent, shadowOf(results).getResultCode(), null);
        shadowOf(shelf).receiveResult(searchOpened.intent, shadowOf(search).getResultCode(), null);
        ListView shelfList = shelf.findViewById(R.id.listBookShelf);
        // The shelf still has one row, and that row's first book name is now the downloaded book.
        assertEquals(1, shelfList.getAdapter().getCount());
        assertEquals("语文一年级上册", ((HashMap<?, ?>) shelfList.getAdapter().getItem(0)).get("book_name1"));
    }
}
