/*
 * Opens the settings screen as a logged-in user and checks the account label, the save-history
 * toggle kept in preferences, the screen each entry opens, logout, and the rate-app entry with and
 * without a store. clickOpens clicks a view and reports the class of the activity it started, or
 * null if none. The store test relies on that null, then registers a resolver for the market
 * intent and checks the same click opens it.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.AboutActivity;
import com.solvomex.position.activity.FeedbackActivity;
import com.solvomex.position.activity.LoginActivity;
import com.solvomex.position.activity.ProtocolActivity;
import com.solvomex.position.activity.SettingActivity;
import com.solvomex.position.activity.ShareActivity;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings screen (SettingActivity + SettingFragment, started by the host). */
public class SettingsTest extends AppTest {

    private static final String PHONE = "13800001901";

    private SettingActivity openSettings() {
        loginAs(PHONE);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity hands back each intent once, so every call reports only what its own
     * click started.
     */
    private static String clickOpens(SettingActivity setting, int id) {
        setting.findViewById(id).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void settingsEntriesAndLogout() {
        SettingActivity setting = openSettings();
        assertEquals("账号：" + PHONE, ((TextView) setting.findViewById(R.id.tvName)).getText().toString());
        // Each click flips the stored flag; each get passes the opposite of the expected value as
        // default, so a key that was never written fails the assertion.
        setting.findViewById(R.id.radioButton).performClick();
        assertEquals(true, SharePreferenceUtils.get("is_save_history", false));
        setting.findViewById(R.id.radioButton).performClick();
        assertEquals(false, SharePreferenceUtils.get("is_save_history", true));

        assertEquals(FeedbackActivity.class.getName(), clickOpens(setting, R.id.feedback));
        assertEquals(ShareActivity.class.getName(), clickOpens(setting, R.id.share));
        assertEquals(AboutActivity.class.getName(), clickOpens(setting, R.id.aboutRelative));
        assertEquals(ProtocolActivity.class.getName(), clickOpens(setting, R.id.protocolRelative));

        setting.findViewById(R.id.tvLogout).performClick();
        // The title and the positive button both read 退出, which is why the button is clicked by
        // its role.
        assertEquals("退出 | 确定退出登录？ | 取消 | 退出 | ", dialogTexts());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // not the title "退出"
        idle(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the cached credentials, leaving an empty user name.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
    }

    @Test
    public void rateAppOpensTheStoreOrSaysThereIsNone() {
        SettingActivity setting = openSettings();
        // No app resolves the market intent yet, so nothing starts and a toast is shown instead.
        assertEquals(null, clickOpens(setting, R.id.comment));
        assertEquals("未安装应用市场", latestToast());

        // Registers a resolver for exactly this market URI with the package manager shadow, so the
        // same click now finds a store activity.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        setting.findViewById(R.id.comment).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        // Only action and data are compared, so flags, extras or a chosen component on the started
        // intent don't affect the result.
        assertEquals(market.getAction() + " " + market.getData(), started.getAction() + " " + started.getData());
    }
}
