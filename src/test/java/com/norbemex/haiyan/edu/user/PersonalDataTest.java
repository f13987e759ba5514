/*
 * Drives the personal data screen under Robolectric, with each test signing in its own account
 * through the platform rule. The nickname is read from the screen and changed through a dialog.
 * The head photo flows play the camera, crop and gallery steps by writing bytes to each request's
 * EXTRA_OUTPUT file and returning RESULT_OK. Each result is checked on both the account's photo
 * and the local file the shared preferences point to.
 */
package com.norbemex.haiyan.edu.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.main.LoginActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import platform.PlatformServer;

/**
 * Each test signs in a different number, so checks on one account's name, photo or login state do
 * not depend on the other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the whole label text, so callers compare against the prefixed form rather than the
     * bare name.
     */
    private static String nickname(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_nickname)).getText().toString();
    }

    /** Plays the device's part: the camera or gallery writes the photo where the intent names it. */
    public static ShadowActivity.IntentForResult takePhoto(Activity screen, byte[] photo) throws Exception {
        // Needs a started-for-result request that carries EXTRA_OUTPUT; the gallery pick in these
        // tests carries one too, so the same helper answers it.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), photo);
        // The result Intent is empty, so the screen has to read the image from the output file it
        // named; receiveResult matches request.intent to find the request code.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        return request;
    }

    /** Opens the camera from the head dialog; the system recreates the screen meanwhile, and the new one gets the photo. */
    public static <A extends Activity> A cameraReturnsToARecreatedScreen(ActivityController<A> controller) throws Exception {
        controller.get().findViewById(R.id.rl_update_headicon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3});
        A screen = controller.recreate().get();
        // The request was recorded on the old instance, so the result goes straight to
        // onActivityResult with request code 0 instead of through receiveResult.
        shadowOf(screen).callOnActivityResult(0, Activity.RESULT_OK, new Intent());
        // Answers the follow-up request the new instance starts, which is the crop step in the
        // camera flow.
        takePhoto(screen, new byte[]{4, 5, 6});
        return screen;
    }

    @Test
    public void theNicknameShowsAndChanges() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000031");
        PersonalDataActivity screen = AppHost.launch(PersonalDataActivity.class);
        // Waits because the profile is filled in after launch; the expected name is the last four
        // digits of the signed-in number.
        AppHost.waitFor(() -> nickname(screen).equals("昵称：0031"));
        assertEquals("手机号码：13900000031", ((TextView) screen.findViewById(R.id.tv_contact)).getText().toString());

        screen.findViewById(R.id.ly_nickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing OK with the field empty must leave the dialog usable, since the same dialog
        // object is filled in and confirmed again below.
        dialog.findViewById(R.id.btnOk).performClick();
        AppHost.waitForToast("请输入新昵称！");
        ((EditText) dialog.findViewById(R.id.edtMessage)).setText("小明");
        dialog.findViewById(R.id.btnOk).performClick();
        AppHost.waitForToast("设置昵称成功！");
        AppHost.waitFor(() -> nickname(screen).equals("昵称：小明"));
        assertEquals("小明", me.name);
    }

    @Test
    public void aHeadPhotoFromTheCameraOrTheGalleryIsUploaded() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000032");
        PersonalDataActivity screen = AppHost.launch(PersonalDataActivity.class);

        screen.findViewById(R.id.rl_update_headicon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        // The camera flow starts two requests in turn, capture then crop, and only the cropped
        // bytes 4,5,6 end up in the file the preference names.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto(screen, new byte[]{1, 2, 3}).intent.getAction());
        assertEquals("com.android.camera.action.CROP", takePhoto(screen, new byte[]{4, 5, 6}).intent.getAction());
        AppHost.waitForToast("保存头像成功！");
        String cameraPhoto = me.photo;
        assertFalse(cameraPhoto.isEmpty());
        String cameraSaved = SharedPreferencesUtil.getString(context, "USER_LOGIN_HEAD_ICON_PATH", "");
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(cameraSaved).toPath()));

        screen.findViewById(R.id.rl_update_headicon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalPhoto).performClick();
        Intent pick = takePhoto(screen, new byte[]{7, 8}).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Waiting on the preference works only because each save lands at a new path; the gallery
        // flow has no crop step, so the picked bytes 7,8 are saved as they are.
        AppHost.waitFor(() -> !cameraSaved.equals(SharedPreferencesUtil.getString(context, "USER_LOGIN_HEAD_ICON_PATH", "")));
        assertNotEquals(cameraPhoto, me.photo);
        String saved = SharedPreferencesUtil.getString(context, "USER_LOGIN_HEAD_ICON_PATH", "");
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void aCameraPhotoUploadsWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000034");
        cameraReturnsToARecreatedScreen(Robolectric.buildActivity(PersonalDataActivity.class).setup());
        AppHost.waitForToast("保存头像成功！");
        assertFalse(me.photo.isEmpty());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        platform.signIn("13900000033");
        ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        // Work is held before logout is tapped, so it runs only after the screen has been
        // destroyed.
        AppHost.holdBackgroundWork();
        controller.get().findViewById(R.id.ly_logout).performClick();
        controller.pause().stop().destroy();
        // The latest dialog must not still be showing once the screen is destroyed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppHost.runHeldWork();
        AppHost.waitForToast("注销成功");
        // The reply still has to report success and open the login screen, even though the screen
        // that asked for it is gone.
        AppHost.next(LoginActivity.class);
        // The default passed is true, so this fails unless the flag was explicitly stored as
        // false.
        assertFalse(SharedPreferencesUtil.getBoolean(context, "USER_HAS_LOGIN", true));
    }
}
