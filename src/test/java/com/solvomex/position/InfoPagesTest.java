/*
 * Opens each information page from the "me" tab of the logged-in main screen and checks what it
 * shows and does. Feedback runs its field checks in order, then shows a loading dialog and a
 * thanks toast. About shows the version and copies the customer QQ number, and the two agreement
 * pages show their titles and load their URLs. Share shows a QR code of the download link and,
 * after its own dialog and a permission grant, saves one image and offers it through a chooser.
 * meTab is the shared entry, and next brings up the activity that a click started.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.momo.momodingwei.R;
import com.solvomex.position.activity.AboutActivity;
import com.solvomex.position.activity.FeedbackActivity;
import com.solvomex.position.activity.ProtocolActivity;
import com.solvomex.position.activity.ShareActivity;
import com.solvomex.position.net.net.CacheUtils;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Feedback, about, agreement pages and share app, each opened from the "me" tab. */
public class InfoPagesTest extends AppTest {

    private MainActivity meTab() {
        // Every test logs in as the same fixed number, and the last click switches the main screen
        // to the "me" tab.
        loginAs("13800001401");
        MainActivity main = openMainScreen();
        main.findViewById(R.id.menuMe).performClick();
        return main;
    }

    @Test
    public void feedbackChecksThenThanks() {
        MainActivity main = meTab();
        main.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        EditText phone = feedback.findViewById(R.id.etPhone);
        EditText content = feedback.findViewById(R.id.etContent);

        // The first check is the empty number; each later step fixes one field, so each toast
        // names the next failing check.
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入你的手机号码", latestToast());
        // Seven digits fails the number format check.
        phone.setText("1380000");
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入正确的手机号码", latestToast());
        phone.setText("13800001401");
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入你的意见描述", latestToast());

        content.setText("希望增加夜间模式");
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertTrue(dialogTexts().contains("加载中..."));
        // Advances the main looper 700 ms; the thanks toast and the closing of the loading dialog
        // come only after that.
        idle(700);
        assertEquals("感谢您的意见反馈", latestToast());
        assertEquals("", dialogTexts());
        // Both fields are cleared on success, and joining them checks both at once.
        assertEquals("", phone.getText().toString() + content.getText());
    }

    @Test
    public void aboutShowsVersionAndCopiesQq() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.about).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        // The expected version comes from the package info, so the check holds whatever version is
        // built.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("V " + version, ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
        TextView qq = about.findViewById(R.id.tvQQ);
        assertEquals("客服QQ：10001", qq.getText().toString());

        // The click copies the bare number, without its label, and confirms with a toast.
        qq.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", latestToast());
    }

    @Test
    public void agreementPagesLoadAndClose() {
        MainActivity main = meTab();
        main.findViewById(R.id.protocolRelative).performClick();
        ProtocolActivity user = next(main, ProtocolActivity.class);
        assertEquals("用户协议", ((TextView) user.findViewById(R.id.toolbar_title)).getText().toString());
        // The user agreement loads a bundled asset page.
        assertEquals("file:///android_asset/protocol.html",
                shadowOf((WebView) user.findViewById(R.id.webView)).getLastLoadedUrl());
        user.findViewById(R.id.bt_ok).performClick();
        assertTrue(user.isFinishing());

        main.findViewById(R.id.privacyRelative).performClick();
        ProtocolActivity privacy = next(main, ProtocolActivity.class);
        assertEquals("隐私协议", ((TextView) privacy.findViewById(R.id.toolbar_title)).getText().toString());
        String url = shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl();
        // The privacy page loads a remote page with query parameters; only its start and the qq
        // parameter at the end are checked, not the value of n.
        assertTrue(url, url.startsWith("http://privacy.example/phonelocation.html?n="));
        assertTrue(url, url.endsWith("&qq=10001"));
    }

    @Test
    public void shareAppShowsQrCodeAndSharesAfterPermission() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.shareApp).performClick();
        ShareActivity share = next(main, ShareActivity.class);
        ImageView qr = share.findViewById(R.id.ivQrCode);
        // The image is not set at once, so the test waits until the ImageView holds a
        // BitmapDrawable.
        waitUntil("QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the shown bitmap's ARGB pixels with ZXing, so the link can be compared with
        // app_download_url from the login config.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(CacheUtils.getLoginData().getConfig("app_download_url", ""), link);

        ByteArrayOutputStream gallery = new ByteArrayOutputStream(); // the device's media store
        // With the next insert id set to 1, the saved image's Uri is known in advance as
        // EXTERNAL_CONTENT_URI/1, and whatever the app writes there goes into gallery.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(1);
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(app.getContentResolver()).registerOutputStream(saved, gallery);
        share.findViewById(R.id.tvShare).performClick();
        // The app's own explanation dialog comes first; its button leads to the system permission
        // request.
        clickInDialog("授权");
        String[] asked = shadowOf(share).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.length];
        share.onRequestPermissionsResult(shadowOf(share).getLastRequestedPermission().requestCode, asked, granted);
        // Runs the queued main-looper work that saves the image and starts the chooser.
        idle(0);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // If no chooser started, the latest toast is shown as the failure message.
        assertNotNull(latestToast(), chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Exactly one insert proves a single grant saved the image only once.
        assertEquals("one grant saves one image", 1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertTrue(gallery.size() > 0);
    }
}
