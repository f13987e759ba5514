/*
 * Robolectric tests of registration and password reset by SMS code against the replacement server.
 * sendCode types the phone, asks for a code and polls the server until it has recorded one for
 * that phone. fill then sets all four registration fields in one go. Outcomes are read from
 * toasts, from the next started activity and from the server's account records.
 */
package com.norbemex.haiyan.edu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.bookshelf.BookshelfActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * Overwrites all four fields on each call, so later calls fully replace earlier input.
     */
    private static void fill(RegisterActivity register, String phone, String password, String again, String code) {
        ((EditText) register.findViewById(R.id.edtPnumber)).setText(phone);
        ((EditText) register.findViewById(R.id.edtPsw)).setText(password);
        ((EditText) register.findViewById(R.id.edtPsw2)).setText(again);
        ((EditText) register.findViewById(R.id.edtVerify)).setText(code);
    }

    private String sendCode(RegisterActivity register, String phone) throws Exception {
        ((EditText) register.findViewById(R.id.edtPnumber)).setText(phone);
        register.findViewById(R.id.btnVerify).performClick();
        // The code is sent in the background, so the test polls the server's record instead of
        // reading it right after the click.
        AppHost.waitFor(() -> platform.server.lastCode(phone) != null);
        return platform.server.lastCode(phone);
    }

    @Test
    public void registeringWithTheSmsCodeLogsTheNewAccountIn() throws Exception {
        RegisterActivity register = AppHost.launch(RegisterActivity.class);
        String code = sendCode(register, "13900000011");
        // The password holds < and &, and the final assertion requires the server to store it
        // exactly as typed.
        fill(register, "13900000011", "s<cret&1", "s<cret&1", code);
        register.findViewById(R.id.btnRegister).performClick();
        AppHost.waitForToast("注册成功");

        // After registering, the app opens the login screen, which is expected to log the new
        // account in by itself and move on to the shelf.
        AppHost.next(LoginActivity.class);
        AppHost.waitForToast("登录成功");
        AppHost.next(BookshelfActivity.class);
        assertEquals("s<cret&1", platform.server.account("13900000011").password);
    }

    @Test
    public void mismatchedPasswordsAndAWrongCodeAreRefused() throws Exception {
        RegisterActivity register = AppHost.launch(RegisterActivity.class);
        // With the phone field still empty, asking for a code is refused with a toast.
        register.findViewById(R.id.btnVerify).performClick();
        AppHost.waitForToast("请输入手机号码");

        String code = sendCode(register, "13900000012");
        fill(register, "13900000012", "secret", "other", code);
        register.findViewById(R.id.btnRegister).performClick();
        AppHost.waitForToast("前后密码不相同");

        // Picks a code that surely differs from the one sent: 000000, or 111111 if 000000 was the
        // real code.
        fill(register, "13900000012", "secret", "secret", code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btnRegister).performClick();
        AppHost.waitForToast("注册失败：验证码错误");
        // A refused registration must leave no account on the server.
        assertNull(platform.server.account("13900000012"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        platform.register("13900000013", "old-pw");
        ForgetPswActivity forget = AppHost.launch(ForgetPswActivity.class);
        ((EditText) forget.findViewById(R.id.edtPnumber)).setText("13900000013");
        forget.findViewById(R.id.btnVerify).performClick();
        // The reset reuses the same code request as registration, so the test again polls the
        // server until a code is recorded.
        AppHost.waitFor(() -> platform.server.lastCode("13900000013") != null);
        ((EditText) forget.findViewById(R.id.edtVerify)).setText(platform.server.lastCode("13900000013"));
        ((EditText) forget.findViewById(R.id.edtPsw)).setText("new-pw");
        ((EditText) forget.findViewById(R.id.edtConfirmPsw)).setText("new-pw");
        forget.findViewById(R.id.btn_updaterPwd).performClick();
        AppHost.waitForToast("修改密码成功");

        // Both logins go through the app's own request: the new password succeeds and the old one
        // gets the server's password error code.
        assertEquals("登录成功", platform.login("13900000013", "new-pw").getMsg());
        assertEquals("E_PASSWORD", platform.login("13900000013", "old-pw").getErrorCode());
    }
}
