/*
 * Robolectric tests of the login screen: a successful login, empty and wrong input, guest entry
 * and the double back press that exits. Logins run against the replacement server started by
 * PlatformRule. type fills both fields and presses login, and each test then waits, through
 * AppHost, for a toast or for the next started activity.
 */
package com.norbemex.haiyan.edu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookshelf.BookshelfActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * The same application context that PlatformRule writes the session through, so the preference
     * reads below see one store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets both fields before every click, so each call replaces any earlier input.
     */
    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edtMsisdn)).setText(phone);
        ((EditText) login.findViewById(R.id.edtPsw)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginOpensTheShelfAndALaterStartSkipsTheLoginScreen() throws Exception {
        platform.register("13900000001", "secret");
        platform.server.account("13900000001").name = "小明";
        LoginActivity login = AppHost.launch(LoginActivity.class);
        type(login, "13900000001", "secret");
        AppHost.waitForToast("登录成功");

        AppHost.next(BookshelfActivity.class);
        // After a login, the session sits in shared preferences: the flag, the server's uid, the
        // account, the name and the phone.
        assertTrue(SharedPreferencesUtil.getBoolean(context, "USER_HAS_LOGIN", false));
        assertEquals(platform.server.account("13900000001").uid, SharedPreferencesUtil.getString(context, "USER_ACCOUNT_UID", ""));
        assertEquals("13900000001", SharedPreferencesUtil.getString(context, "USER_LOGIN_ACCOUNT", ""));
        assertEquals("小明", SharedPreferencesUtil.getString(context, "USER_NAME", ""));
        assertEquals("13900000001", SharedPreferencesUtil.getString(context, "USER_MSISDN", ""));
        // The password entry must read as the empty default, so a stored password would fail this
        // test.
        assertEquals("", SharedPreferencesUtil.getString(context, "USER_LOGIN_PASSWORD", ""));

        // With the saved session, a second launch is expected to go straight to the shelf without
        // typing anything.
        AppHost.launch(LoginActivity.class);
        AppHost.next(BookshelfActivity.class);
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersReason() throws Exception {
        platform.register("13900000002", "secret");
        LoginActivity login = AppHost.launch(LoginActivity.class);
        // A password of one space is expected to be refused like an empty field, with no request
        // reaching the server.
        type(login, "13900000002", " ");
        AppHost.waitForToast("账号和密码不能为空");

        type(login, "13900000002", "guess");
        // The toast carries the server's reason after the fixed failure prefix; the login flag
        // read with a false default must stay false.
        AppHost.waitForToast("登录失败：密码错误");
        assertFalse(SharedPreferencesUtil.getBoolean(context, "USER_HAS_LOGIN", false));
    }

    @Test
    public void aGuestEntersTheShelfAsGuest() throws Exception {
        LoginActivity login = AppHost.launch(LoginActivity.class);
        login.findViewById(R.id.btnVistor).performClick();
        BookshelfActivity shelf = AppHost.next(BookshelfActivity.class);
        assertEquals("游客", ((TextView) shelf.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void backTwiceQuicklyExits() throws Exception {
        LoginActivity login = AppHost.launch(LoginActivity.class);
        // The first press only shows the toast and keeps the screen open; a second press soon
        // after finishes it.
        login.onBackPressed();
        AppHost.waitForToast("再按一下返回键退出程序");
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
