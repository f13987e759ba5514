/*
 * Tests the shake screen through Robolectric's sensor shadow. addAccelerometer is called before
 * launch so that an accelerometer exists, and shake sends one reading with the given force on x
 * and 9.8 on y. A force of 3 wins nothing, while 25 wins 1 to 10 gold, shown in a dialog and kept
 * in the account's current and total gold and its history. Another shake wins nothing while the
 * dialog stays open, and without sign-in the server's message is shown as a toast.
 */
package com.norbemex.haiyan.edu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /** The phone's part: the accelerometer reports a movement. */
    public static void shake(float force) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The reading is x = force, y = 9.8, z = 0, so only the x value differs between a weak and
        // a strong shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{force, 9.8f, 0}).build());
    }

    public static void addAccelerometer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void aShakeWinsGoldThatTheAccountKeeps() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000111");
        addAccelerometer();
        ShakeActivity screen = AppHost.launch(ShakeActivity.class);
        shake(3);
        AppHost.waitFor(() -> true);
        assertEquals(0, me.currentYp);

        shake(25);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The amount is read from the account, and the dialog text must name that same number.
        int won = me.currentYp;
        assertTrue(won >= 1 && won <= 10);
        Dialog win = ShadowDialog.getLatestDialog();
        assertEquals("恭喜你获得" + won + "个金币\n明天再来摇一摇吧", ((TextView) win.findViewById(R.id.txtWinPrize)).getText().toString());
        // The total equals the single win, and the history holds exactly one entry.
        assertEquals(won, me.totalYp);
        assertEquals(1, me.history.size());

        shake(25);
        AppHost.waitFor(() -> true);
        // A third shake while the dialog is still open leaves the balance at won. Only after the
        // back button closes the dialog does a shake add a second history entry.
        assertEquals(won, me.currentYp);
        win.findViewById(R.id.btnBack1).performClick();
        shake(25);
        AppHost.waitFor(() -> me.history.size() == 2);
    }

    @Test
    public void aShakeWithoutASessionShowsTheServersReason() throws Exception {
        addAccelerometer();
        AppHost.launch(ShakeActivity.class);
        shake(25);
        // With no account signed in, the strong shake produces the server's sign-in message as a
        // toast.
        AppHost.waitForToast("请先登录");
    }
}
