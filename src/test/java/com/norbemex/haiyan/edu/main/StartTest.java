/*
 * Robolectric tests of app start: the splash screen's handling of back and its move to login, and
 * the application's crash handler. The crash test installs its own default handler before calling
 * the application's onCreate, then expects the crash to reach that handler after being logged. It
 * restores the earlier handler in finally so later tests keep it.
 */
package com.norbemex.haiyan.edu.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.util.DateTimeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    @Test
    public void splashIgnoresBackThenOpensLogin() throws Exception {
        LauncherActivity splash = AppHost.launch(LauncherActivity.class);
        // Back on the splash must not finish it; the splash is expected to finish on its own
        // later, so the test polls isFinishing.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        AppHost.waitFor(splash::isFinishing);
        LoginActivity login = AppHost.next(LoginActivity.class);
        assertTrue(AppHost.texts(login.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void aCrashIsLoggedToAFileAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            NorbemexApplication app = (NorbemexApplication) RuntimeEnvironment.getApplication();
            // Called by hand after the test's handler is set, so the default handler read on the
            // next line is the one onCreate installs.
            app.onCreate();
            IllegalStateException crash = new IllegalStateException("boom in test");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The application's handler must pass on the very same throwable it received.
            assertSame(crash, handedOn[0]);
            Context context = app;
            // The log file name joins the app's exception log directory, a fixed prefix and
            // today's date, so the file is expected under the day the crash was handled.
            File log = new File(ConstantUtil.getAppExceptionLogPath(context) + "AppException_" + DateTimeUtil.getNowDate() + ".log");
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("boom in test"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
