/*
 * Tests the register screen reached through the login screen's link: field validation order, the
 * agreement checkbox, the privacy dialog that comes before the server call, and an optional SMS
 * code. submit fills all three fields and clicks register, returning the latest toast; it clears
 * the toast record first, so null means the click raised none. A submit that passes validation
 * only opens the privacy dialog, and agreeAndWait accepts it and waits for the server's toast. The
 * SMS test turns the code field on through the stored preference before the screen opens.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.LoginActivity;
import com.solvomex.position.activity.RegisterActivity;
import com.solvomex.position.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The register screen, reached from the login screen. */
public class RegisterTest extends AppTest {

    private static final String PHONE = "13800000003";

    /**
     * Opening the screen by clicking through a real login screen also checks that the link starts
     * RegisterActivity.
     */
    private RegisterActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        return next(login, RegisterActivity.class);
    }

    private static void type(RegisterActivity register, int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private static String submit(RegisterActivity register, String phone, String password, String confirm) {
        type(register, R.id.account_edt, phone);
        type(register, R.id.pwd_edt, password);
        type(register, R.id.con_edt, confirm);
        // Clearing first keeps a toast left by an earlier submit from being taken for this click's
        // result.
        ShadowToast.reset();
        register.findViewById(R.id.tvRegister).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Agrees in the privacy dialog the register button opens and waits for the server's answer. */
    private static String agreeAndWait() {
        assertTrue(dialogTexts().contains("隐私政策"));
        latestDialog().findViewById(R.id.bt_ok).performClick();
        // The wait ends at the first toast after submit cleared the record, which is the server's
        // answer.
        waitUntil("register answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerThroughPrivacyDialogThenClose() {
        RegisterActivity register = open();
        assertEquals(View.GONE, register.findViewById(R.id.cvCode).getVisibility());
        ((CheckBox) register.findViewById(R.id.cbAgreement)).setChecked(true);
        submit(register, PHONE, PASSWORD, PASSWORD);
        assertEquals("注册成功!", agreeAndWait());
        assertTrue(register.isFinishing());
        // registerUser returns false for a taken number, so false proves the account was created.
        assertFalse("account exists on the server", server.registerUser(PHONE, "other1"));
    }

    @Test
    public void fieldChecksInOrderThenAgreementThenServerRefusal() {
        // Registered beforehand so the final, fully valid submit is refused as a duplicate.
        server.registerUser(PHONE, PASSWORD);
        RegisterActivity r = open();
        assertEquals(r.getString(R.string.username_not_null), submit(r, "", PASSWORD, PASSWORD));
        assertEquals(r.getString(R.string.password_not_null), submit(r, PHONE, "", PASSWORD));
        assertEquals(r.getString(R.string.confirm_password_not_null), submit(r, PHONE, PASSWORD, ""));
        assertEquals(r.getString(R.string.password_length_not_short_six), submit(r, PHONE, "12345", PASSWORD));
        assertEquals(r.getString(R.string.confirm_password_length_not_long_32), submit(r, PHONE, "abcdefgh123456789", PASSWORD));
        assertEquals(r.getString(R.string.confirm_password_length_not_short_six), submit(r, PHONE, PASSWORD, "12345"));
        assertEquals(r.getString(R.string.confirm_password_length_not_long_32), submit(r, PHONE, PASSWORD, "abcdefgh123456789"));
        // Both the number and the password break rules here; the number's message wins, so the
        // phone check runs before the character check.
        assertEquals(r.getString(R.string.username_only_input_phone_number), submit(r, "12345", "abc12!", "abc12!"));
        assertEquals(r.getString(R.string.password_only_input_char_and_number), submit(r, PHONE, "abc12!", "abc12!"));
        assertEquals(r.getString(R.string.confirm_password_only_input_char_and_number), submit(r, PHONE, PASSWORD, "abc12!"));
        // Every field is valid on its own, so only the mismatch between the two passwords is left
        // to report.
        assertEquals(r.getString(R.string.password_compare_fail), submit(r, PHONE, PASSWORD, "abc124"));
        // All fields are valid but the box is unticked, so the agreement toast shows and no dialog
        // opens.
        assertEquals("请阅读并同意《用户协议》《隐私政策》", submit(r, PHONE, PASSWORD, PASSWORD));
        assertEquals("no privacy dialog before the agreement", "", dialogTexts());

        ((CheckBox) r.findViewById(R.id.cbAgreement)).setChecked(true);
        submit(r, PHONE, PASSWORD, PASSWORD);
        assertEquals("该账号已注册", agreeAndWait());
        // A refused registration leaves the screen open for another try.
        assertFalse(r.isFinishing());
    }

    @Test
    public void smsCodeSentWithCountdownAndRequired() {
        SharePreferenceUtils.put("need_sms_verification_code", true); // as the splash stores the config
        RegisterActivity r = open();
        assertEquals(View.VISIBLE, r.findViewById(R.id.cvCode).getVisibility());
        TextView getCode = r.findViewById(R.id.tvGetSmsCode);

        type(r, R.id.account_edt, "12345");
        getCode.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.account_edt, PHONE);
        getCode.performClick();
        waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown starts at 90 s: after 30 s of looper time it reads 60s, and after 90 s in
        // total it shows the retry text and accepts clicks again.
        assertEquals("90s", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        idle(30000);
        assertEquals("60s", getCode.getText().toString());
        idle(60000);
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        ((CheckBox) r.findViewById(R.id.cbAgreement)).setChecked(true);
        // Password and confirmation are empty as well, yet the code message wins, so the SMS code
        // is checked before the password fields.
        assertEquals(r.getString(R.string.sms_not_null), submit(r, PHONE, "", ""));
        // Picks a code that cannot match the one sent: 111111 if the server happened to send
        // 000000, otherwise 000000.
        type(r, R.id.etSmsCode, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        submit(r, PHONE, PASSWORD, PASSWORD);
        assertEquals("验证码错误", agreeAndWait());

        type(r, R.id.etSmsCode, server.lastSmsCode(PHONE));
        submit(r, PHONE, PASSWORD, PASSWORD);
        assertEquals("注册成功!", agreeAndWait());
        assertTrue(r.isFinishing());
    }
}
