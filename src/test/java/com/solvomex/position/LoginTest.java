/*
 * Tests the login screen against the stub server. submit fills both fields, clears old toasts,
 * clicks login and returns the toast that the click showed at once. The field checks run in a
 * fixed order, each with its own message, and the agreement box must be ticked before anything is
 * sent. A server refusal and an unreachable server each end in a toast and leave the screen open.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The login screen, its field checks and its error paths. */
public class LoginTest extends AppTest {

    private static final String PHONE = "13800000002";

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String submit(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_edt)).setText(password);
        // Cleared so that the returned text comes from this click alone; if the click shows no
        // toast, the latest toast is null.
        ShadowToast.reset();
        login.findViewById(R.id.tvLogin).performClick();
        // Only toasts shown during the click itself are returned; server answers come later, so
        // callers poll for them.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginOpensMainAndWrongPasswordClearsThePassword() {
        server.registerUser(PHONE, PASSWORD);
        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);

        submit(login, PHONE, "wrong99");
        // The refusal arrives after a network round trip, so the test polls for it.
        waitUntil("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login clears only the password and keeps the number.
        assertEquals("", ((EditText) login.findViewById(R.id.pwd_edt)).getText().toString());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.account_edt)).getText().toString());
        assertFalse(login.isFinishing());

        submit(login, PHONE, PASSWORD);
        // A successful login starts the main screen and closes the login screen.
        waitUntil("main opened", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void fieldChecksInOrderThenAgreement() {
        server.registerUser(PHONE, PASSWORD);
        LoginActivity login = open();
        assertEquals(login.getString(R.string.username_not_null), submit(login, "", PASSWORD));
        assertEquals(login.getString(R.string.password_not_null), submit(login, PHONE, ""));
        // Five characters is too short for both fields, and the username length is reported first.
        assertEquals(login.getString(R.string.username_length_not_short_six), submit(login, "12345", "12345"));
        assertEquals(login.getString(R.string.password_length_not_short_six), submit(login, "123456", "12345"));
        assertEquals(login.getString(R.string.confirm_password_length_not_long_32), submit(login, "123456", "abcdefgh123456789"));
        // A six-character username passes the length checks but is not a phone number; this
        // content check comes after the password's length checks.
        assertEquals(login.getString(R.string.username_only_input_phone_number), submit(login, "123456", "abc12!"));
        assertEquals(login.getString(R.string.password_only_input_char_and_number), submit(login, PHONE, "abc12!"));
        // Every field check passes, but the agreement box is not ticked.
        assertEquals("请阅读并同意《用户协议》《隐私政策》", submit(login, PHONE, PASSWORD));
        // Gives any request that was sent a second to finish before checking that nothing started.
        idle(1000);
        assertNull("nothing sent before the agreement", shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void unreachableServerAsksToRetry() {
        // With the server stopped, the login request cannot connect at all.
        server.stop();
        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        submit(login, PHONE, PASSWORD);
        waitUntil("retry toast", () -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }
}
