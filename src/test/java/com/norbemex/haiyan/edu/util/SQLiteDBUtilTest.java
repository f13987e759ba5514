/*
 * Tests the request cache and bookshelf tables of the shared SQLiteDBUtil instance under
 * Robolectric. A request row is first added as temporary and becomes a cached entry only through
 * cacheRequestTemp, which takes a lifetime in seconds. Random UUID parameters and account ids keep
 * rows from different tests apart in the one database.
 */
package com.norbemex.haiyan.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.norbemex.haiyan.edu.request.UIShowRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDBUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the parameter varies between requests, so it alone tells the rows apart.
     */
    private static UIShowRequest request(String parameter) {
        UIShowRequest request = new UIShowRequest();
        request.setCommand("ui_show");
        request.setAction("hyan_emall_book_list");
        request.setParameter(parameter);
        return request;
    }

    @Test
    public void tempRowCountsAsCachedOnlyOncePromoted() {
        SQLiteDBUtil db = SQLiteDBUtil.getInstance(context);
        UIShowRequest request = request("page=" + UUID.randomUUID());
        // The template data paths go in as one string joined with |; the time argument is what the
        // expiry tests backdate.
        db.addRequestTemp(UUID.randomUUID().toString(), request, "/x/g.csv", "/x/a.csv", "/x/1.csv|/x/2.csv",
                DateTimeUtil.getNowTime(), 0);
        assertFalse(db.requestAlreadyCache(request));
        // A temporary row already answers getTemplateDataPath, but not getGeneralPath or
        // requestAlreadyCache.
        assertEquals("", db.getGeneralPath(request));
        assertEquals("/x/1.csv|/x/2.csv", db.getTemplateDataPath(request));

        db.cacheRequestTemp(request, 3600);
        assertTrue(db.requestAlreadyCache(request));
        assertEquals("/x/g.csv", db.getGeneralPath(request));
        // getTemplateDataName keeps only the file names: /x/1.csv|/x/2.csv gives 1.csv|2.csv.
        assertEquals("1.csv|2.csv", db.getTemplateDataName(request));
    }

    @Test
    public void expiredCacheIsReportedAndDeletedUnlessAsked() {
        SQLiteDBUtil db = SQLiteDBUtil.getInstance(context);
        UIShowRequest request = request("page=" + UUID.randomUUID());
        // The row is backdated 7200 seconds against a 3600-second lifetime, so the entry is an
        // hour past expiry.
        db.addRequestTemp(UUID.randomUUID().toString(), request, "/x/g.csv", "/x/a.csv", "/x/1.csv",
                DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), -7200), 0);
        db.cacheRequestTemp(request, 3600);

        // With the third argument false the expired entry still counts, and with it true it does
        // not. The one-argument form treats it as gone, after which its general path reads empty.
        assertTrue(db.requestAlreadyCache(request, false, false));
        assertFalse(db.requestAlreadyCache(request, false, true));
        assertFalse(db.requestAlreadyCache(request));
        assertEquals("", db.getGeneralPath(request));
    }

    @Test
    public void expiredAndTempRowsLoseEveryDataFile() throws Exception {
        SQLiteDBUtil db = SQLiteDBUtil.getInstance(context);
        File dir = Files.createTempDirectory("csv").toFile();
        // Both kinds of cleanup must remove every file a row names, including each |-joined
        // template data file.
        for (String kind : new String[]{"expired", "temp"}) {
            UIShowRequest request = request("page=" + UUID.randomUUID());
            File[] files = {new File(dir, kind + "_g.csv"), new File(dir, kind + "_a.csv"), new File(dir, kind + "_1.csv"), new File(dir, kind + "_2.csv")};
            for (File file : files) {
                file.createNewFile();
            }
            db.addRequestTemp(UUID.randomUUID().toString(), request, files[0].getPath(), files[1].getPath(),
                    files[2].getPath() + "|" + files[3].getPath(), DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), -7200), 0);
            if (kind.equals("expired")) {
                db.cacheRequestTemp(request, 3600);
                db.delExpiredRequestCache();
            } else {
                db.delTempRequestCache();
            }
            for (File file : files) {
                assertFalse(file.getPath(), file.exists());
            }
        }
    }

    @Test
    public void bookshelfRowsAreKeptPerAccount() {
        SQLiteDBUtil db = SQLiteDBUtil.getInstance(context);
        String alice = UUID.randomUUID().toString();
        String bob = UUID.randomUUID().toString();
        db.addBookShelfInfo(alice, "T1", "http://h/1.png", "语文", "1", "1", "yw", "语文");
        // A second add for the same account and book replaces the first, so one row remains,
        // carrying the later grade half order value 2.
        db.addBookShelfInfo(alice, "T1", "http://h/1.png", "语文", "1", "2", "yw", "语文");
        db.addBookShelfInfo(bob, "T2", "http://h/2.png", "数学", "3", "1", "sx", "数学");

        assertEquals(1, db.getBookShelfList(alice).size());
        assertEquals("2", db.getBookInfo(alice, "T1").getGradeHalfOrderNo());
        // The second account never added T1, so its lookup is null even though the first account
        // has that book.
        assertNull(db.getBookInfo(bob, "T1"));

        db.delBookShelfInfo(alice, "T1");
        assertTrue(db.getBookShelfList(alice).isEmpty());
        // Deleting one account's book leaves the other account's row in place.
        assertEquals(1, db.getBookShelfList(bob).size());
    }
}
