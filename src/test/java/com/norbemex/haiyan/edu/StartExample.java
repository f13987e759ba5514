package com.norbemex.haiyan.edu;

import com.norbemex.haiyan.edu.main.LauncherActivity;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone would: the replacement platform server runs, the splash passes and
 * the login screen shows. Run with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Rule
    public PlatformRule platform = new PlatformRule();

    @Test
    public void start() throws Exception {
        LauncherActivity splash = AppHost.launch(LauncherActivity.class);
        AppHost.waitFor(splash::isFinishing);
        LoginActivity login = AppHost.next(LoginActivity.class);
        System.out.println("Shown screen: " + login.getClass().getName());
        System.out.println(AppHost.texts(login.getWindow().getDecorView()));
        File png = AppHost.screenshot(login, new File("target/start-login.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
