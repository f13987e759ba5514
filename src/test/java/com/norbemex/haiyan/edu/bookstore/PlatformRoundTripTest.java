/*
 * Calls the app's request, parsing and caching utilities directly against the platform server,
 * with no screen involved. The tests cover login with right and wrong passwords, a service that
 * moves and whose new address the application remembers, and ui_show requests whose CSV files are
 * downloaded and recorded in SQLite. They also check that a failed download is not treated as
 * cached, and that an uploaded photo becomes the user's picture, downloaded again and compared
 * byte for byte.
 */
package com.norbemex.haiyan.edu.bookstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norbemex.haiyan.edu.info.TextBookInfo;
import com.norbemex.haiyan.edu.info.UserInfo;
import com.norbemex.haiyan.edu.main.NorbemexApplication;
import com.norbemex.haiyan.edu.request.UIShowRequest;
import com.norbemex.haiyan.edu.request.UserInfoGetRequest;
import com.norbemex.haiyan.edu.request.UserInfoSetRequest;
import com.norbemex.haiyan.edu.response.LoginResponse;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.util.NetworkUtil;
import com.norbemex.haiyan.edu.util.NorbemexFileUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformRoundTripTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginSucceedsWithTheRightPasswordOnly() {
        platform.register("13800001111", "secret");
        LoginResponse ok = platform.login("13800001111", "secret");
        assertEquals("登录成功", ok.getMsg());
        // A successful login carries a non-empty account uid. A wrong password instead returns an
        // error code and message.
        assertFalse(ok.getUserAccountUid().isEmpty());

        LoginResponse wrong = platform.login("13800001111", "guess");
        assertEquals("E_PASSWORD", wrong.getErrorCode());
        assertEquals("密码错误", wrong.getErrorString());
    }

    @Test
    public void aRedirectIsFollowedOnceAndRemembered() {
        platform.register("13800002222", "pw");
        assertEquals("登录成功", platform.login("13800002222", "pw").getMsg());
        // After the server moves user_login, the next login must still succeed. The application's
        // service map, under the key "user_login|", must then hold the new service2 address.
        platform.server.moveService("user_login");

        assertEquals("登录成功", platform.login("13800002222", "pw").getMsg());
        String remembered = ((NorbemexApplication) context).getServiceUrl().get("user_login|");
        assertTrue(remembered, remembered.contains("/service2/user_login.aspx"));
    }

    @Test
    public void uiShowFilesAreStoredCachedAndReadBack() {
        UIShowRequest request = new UIShowRequest();
        request.setCommand("ui_show");
        request.setAction("hyan_tmat_search_book");
        request.setParameter("course_id=chinese|english&grade=3");
        UIShowResponse response = XMLHandlerUtil.getUIShowResponse(CsvUtil.getResponse(context, request));
        // A complete download sets DOWNLOAD_RESULT to "Y". The template data file then parses to
        // two textbooks, and SQLite maps this request to that same file path.
        CsvUtil.downloadCsvFile(context, request, response, true);

        assertEquals("Y", CsvUtil.getCSVFilePath(CsvUtil.DOWNLOAD_RESULT));
        ArrayList<TextBookInfo> books = NorbemexFileUtil.readSearchResultInfo(CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEDATA_PATH));
        assertEquals(2, books.size());
        assertEquals("语文三年级下册", books.get(0).getTextbookName());
        assertEquals("2", books.get(0).getGradeHalfOrderNo());
        assertEquals(CsvUtil.getCSVFilePath(CsvUtil.TEMPLATEDATA_PATH),
                SQLiteDBUtil.getInstance(context).getTemplateDataPath(request));
    }

    @Test
    public void filesThatFailToDownloadAreNeverCached() {
        UIShowRequest request = new UIShowRequest();
        request.setCommand("ui_show");
        request.setAction("hyan_emall_book_list");
        UIShowResponse response = XMLHandlerUtil.getUIShowResponse(CsvUtil.getResponse(context, request));
        // Adding a URL the server does not serve makes the download fail, so the result becomes
        // "N".
        response.getTemplateDataCsvList().add(platform.server.dnsUrl().replace(PlatformServer.DNS_PATH, "/files/missing.csv"));
        CsvUtil.downloadCsvFile(context, request, response, true);
        assertEquals("N", CsvUtil.getCSVFilePath(CsvUtil.DOWNLOAD_RESULT));

        // Although cacheRequestTemp is called for 60, requestAlreadyCache must still report false
        // for a request whose files failed.
        SQLiteDBUtil.getInstance(context).cacheRequestTemp(request, 60);
        assertFalse(SQLiteDBUtil.getInstance(context).requestAlreadyCache(request));
    }

    @Test
    public void anUploadedPhotoBecomesTheUsersHead() throws Exception {
        platform.signIn("13800003333");

        File photo = File.createTempFile("head", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        UserInfoSetRequest set = new UserInfoSetRequest();
        // The service URL for the set request becomes its upload address by replacing ".aspx" with
        // "_upload.aspx". The upload returns a receipt that must not be empty.
        String url = NetworkUtil.getServiceUrl(context, set.getTransCode(), "");
        String receipt = XMLHandlerUtil.getUploadResultResponse(
                NetworkUtil.uploadFile(context, url.replace(".aspx", "_upload.aspx"), photo.getPath())).getUploadReceipt();
        assertFalse(receipt.isEmpty());

        set.setUploadReceipt(receipt);
        set.setPhotoFileName(photo.getName());
        // An empty error code in the base response means the set request carrying the receipt and
        // file name was accepted.
        assertEquals("", XMLHandlerUtil.getBaseResponse(CsvUtil.getResponse(context, set)).getErrorCode());
        UserInfoGetRequest get = new UserInfoGetRequest();
        get.setTransCode("user_info_get");
        UserInfo info = XMLHandlerUtil.getUserInfo(CsvUtil.getResponse(context, get));
        File dir = Files.createTempDirectory("dl").toFile();
        // The directory is passed with a trailing slash, and the file name is given separately.
        // The bytes read back must equal the five bytes uploaded.
        assertTrue(NetworkUtil.downloadFile(context, info.getPhotoRawUrl(), dir.getPath() + "/", "h.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(new File(dir, "h.jpg").toPath()));
    }
}
