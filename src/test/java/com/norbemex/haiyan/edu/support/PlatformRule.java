package com.norbemex.haiyan.edu.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.norbemex.haiyan.edu.bookstore.CsvUtil;
import com.norbemex.haiyan.edu.request.LoginRequest;
import com.norbemex.haiyan.edu.request.RegisterRequest;
import com.norbemex.haiyan.edu.request.VerifiRequest;
import com.norbemex.haiyan.edu.response.LoginResponse;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.util.XMLHandlerUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import platform.PlatformServer;

/**
 * Starts the replacement platform server for one test, points the app's DNS setting at it and
 * does the device's part: external storage reads as mounted.
 */
public class PlatformRule extends ExternalResource {

    public PlatformServer server;

    @Override
    protected void before() throws Throwable {
        // Each test's app gets its own database, as a fresh install would.
        Field instance = SQLiteDBUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new PlatformServer();
        ConstantUtil.DNS_SERVICE_URL = server.dnsUrl();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void after() {
        // The background work the test's screens started ends within the test, so none of its
        // results reaches the next test's main looper.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Registers an account through the app's own requests, with the code the server sent. */
    public void register(String phone, String password) {
        Context context = RuntimeEnvironment.getApplication();
        VerifiRequest verify = new VerifiRequest();
        verify.setTransCode("send_verification_code");
        verify.setMsisdn(phone);
        CsvUtil.getResponse(context, verify);
        RegisterRequest register = new RegisterRequest();
        register.setTransCode("user_register");
        register.setUser_account(phone);
        register.setUser_password(password);
        register.setVerification_code(server.lastCode(phone));
        assertEquals("", XMLHandlerUtil.getRegisterResponse(CsvUtil.getResponse(context, register)).getErrorCode());
    }

    public LoginResponse login(String phone, String password) {
        LoginRequest login = new LoginRequest();
        login.setUser_account(phone);
        login.setUser_password(password);
        return XMLHandlerUtil.getLoginResponse(CsvUtil.getResponse(RuntimeEnvironment.getApplication(), login));
    }

    /** A registered account whose session the app holds, as after the login screen. */
    public PlatformServer.Account signIn(String phone) {
        register(phone, "pw123");
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.putBoolean(context, "USER_HAS_LOGIN", true);
        SharedPreferencesUtil.putString(context, "USER_ACCOUNT_UID", login(phone, "pw123").getUserAccountUid());
        SharedPreferencesUtil.putString(context, "USER_LOGIN_ACCOUNT", phone);
        return server.account(phone);
    }
}
