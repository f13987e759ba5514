package com.norbemex.haiyan.edu.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Android host's part under Robolectric: it creates the activity each screen starts, lets
 * background work finish, and reads what a screen shows.
 */
public class AppHost {

    public static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <A extends Activity> A launch(Class<A> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next intent the app starts an activity with, waiting for background work to start it. */
    public static Intent nextIntent() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** Creates the activity the app asked to start next, as the system would. */
    public static <A extends Activity> A next(Class<A> expected) throws Exception {
        Intent intent = nextIntent();
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent + ", not " + expected.getName());
        }
        return launch(expected, intent);
    }

    private static final List<Runnable> held = new ArrayList<Runnable>();

    /** From now on the background work screens start waits for runHeldWork, as on a slow network. */
    public static void holdBackgroundWork() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /**
     * Runs the held background work on this thread, and lets later work run as usual. The results
     * reach the screens when the main looper idles.
     */
    public static void runHeldWork() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
    }

    /** Waits until a toast shows this text. */
    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether a screen still shows its progress dialog, as it does until its background load ends. */
    public static boolean loading() {
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Every text the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    /** Draws the screen into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
