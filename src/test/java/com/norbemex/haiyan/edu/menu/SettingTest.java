/*
 * Robolectric tests of the settings screen: the check box image, clearing the cache, avatar
 * upload, logout and feedback. shownImage reports which drawable resource the box's ImageView was
 * created from, so the tests compare resource ids rather than a checked state. The avatar tests
 * reuse PersonalDataTest's helpers to return a photo to the screen.
 */
package com.norbemex.haiyan.edu.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.user.PersonalDataTest;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The check box is an ImageView, so its state is read through the resource its current
     * drawable came from.
     */
    private static int shownImage(SettingActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.check_box)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSwitchFlipsAndClearingTheCacheOnlyShowsItsMessage() throws Exception {
        platform.signIn("13900000041");
        SettingActivity screen = AppHost.launch(SettingActivity.class);
        // The nickname comes from the server; an account with no name is expected to show the last
        // four digits of its phone number.
        AppHost.waitFor(() -> ((TextView) screen.findViewById(R.id.tv_nickname)).getText().toString().equals("昵称：0041"));
        // A fresh screen starts with the checked image, and each click swaps between the two
        // images.
        assertEquals(R.drawable.listview_item_checkbox_bg_checked, shownImage(screen));
        screen.findViewById(R.id.check_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.listview_item_checkbox_bg_normal, shownImage(screen));

        screen.findViewById(R.id.clearCache).performClick();
        // Runs a full second of scheduled looper time, since the cache message is expected only
        // after a delay; the switch image must be left as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.listview_item_checkbox_bg_normal, shownImage(screen));

        screen.findViewById(R.id.check_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.listview_item_checkbox_bg_checked, shownImage(screen));
    }

    @Test
    public void aHeadUploadLeavesTheSwitchAsItIs() throws Exception {
        platform.signIn("13900000044");
        SettingActivity screen = AppHost.launch(SettingActivity.class);
        // Switches the box to normal before the upload, so the final assertion shows the upload
        // did not reset it.
        screen.findViewById(R.id.check_box).performClick();
        screen.findViewById(R.id.rl_update_headicon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalPhoto).performClick();
        // The two bytes are arbitrary photo content handed back as the chosen picture.
        PersonalDataTest.takePhoto(screen, new byte[]{7, 8});
        AppHost.waitForToast("保存头像成功！");
        // Idles once more after the toast so any follow-up work from the save has run before the
        // image is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.listview_item_checkbox_bg_normal, shownImage(screen));
    }

    @Test
    public void aCameraPhotoUploadsWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        platform.signIn("13900000045");
        // The helper gets an activity that is already set up, so it can recreate the screen while
        // the camera is away; the server's photo for the account must end up non-empty.
        PersonalDataTest.cameraReturnsToARecreatedScreen(Robolectric.buildActivity(SettingActivity.class).setup());
        AppHost.waitForToast("保存头像成功！");
        assertFalse(platform.server.account("13900000045").photo.isEmpty());
    }

    @Test
    public void logoutFromSettingsReturnsToTheLoginScreen() throws Exception {
        platform.signIn("13900000042");
        SettingActivity screen = AppHost.launch(SettingActivity.class);
        screen.findViewById(R.id.ly_logout).performClick();
        AppHost.waitForToast("注销成功");
        // The default here is true, so the assertion only passes if the flag was actually written
        // as false.
        assertFalse(SharedPreferencesUtil.getBoolean(context, "USER_HAS_LOGIN", true));
        AppHost.next(LoginActivity.class);
    }

    @Test
    public void feedbackFromSettingsReachesThePlatform() throws Exception {
        platform.signIn("13900000043");
        SettingActivity settings = AppHost.launch(SettingActivity.class);
        settings.findViewById(R.id.lyFeedBack).performClick();
        SettingFeedBackActivity feedback = AppHost.next(SettingFeedBackActivity.class);

        // An empty content field is refused with a toast before anything is sent.
        feedback.findViewById(R.id.btnSubmit).performClick();
        AppHost.waitForToast("请输入反馈内容");
        ((EditText) feedback.findViewById(R.id.edtContent)).setText("希望增加更多课程");
        feedback.findViewById(R.id.btnSubmit).performClick();
        AppHost.waitForToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // The server stores feedback as phone, colon, space and text; index 0 is this test's only
        // entry.
        assertEquals("13900000043: 希望增加更多课程", platform.server.feedback.get(0));
    }
}
