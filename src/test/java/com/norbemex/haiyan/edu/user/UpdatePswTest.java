/*
 * Checks the password change screen against the rule's signed-in account, whose password starts as
 * pw123. It covers the local checks on empty and mismatched input, the server's refusal of a wrong
 * old password, and a change whose reply is handled after the app was left and resumed.
 */
package com.norbemex.haiyan.edu.user;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePswTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * Every field is set on each call, so text from an earlier submit never carries over.
     */
    private static void submit(UpdatePswActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.edtOldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.edtPsw)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edtConfirmPsw)).setText(again);
        screen.findViewById(R.id.btn_updaterPwd).performClick();
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndMatchingNewOnes() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000021");
        UpdatePswActivity screen = AppHost.launch(UpdatePswActivity.class);
        submit(screen, "", "new-pw", "new-pw");
        AppHost.waitForToast("原密码和新密码不能为空！");
        submit(screen, "pw123", "new-pw", "other");
        AppHost.waitForToast("两次输入的新密码不一致！");
        submit(screen, "wrong", "new-pw", "new-pw");
        AppHost.waitForToast("修改密码失败：原密码错误");
        // A refused change leaves the account's password as it was.
        assertEquals("pw123", me.password);

        // The new password holds < and &, which have meaning in XML and query strings, and must
        // reach the account unchanged.
        submit(screen, "pw123", "new<pw&1", "new<pw&1");
        AppHost.waitForToast("修改密码成功");
        assertEquals("new<pw&1", me.password);
    }

    @Test
    public void leavingTheAppAndComingBackDuringTheChangeStillReportsIt() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000022");
        ActivityController<UpdatePswActivity> controller = Robolectric.buildActivity(UpdatePswActivity.class).setup();
        // Work is held so the change completes only after the screen has gone through stop and
        // restart.
        AppHost.holdBackgroundWork();
        submit(controller.get(), "pw123", "new-pw", "new-pw");
        controller.pause().stop().restart().start().resume();
        AppHost.runHeldWork();
        AppHost.waitForToast("修改密码成功");
        assertEquals("new-pw", me.password);
    }
}
