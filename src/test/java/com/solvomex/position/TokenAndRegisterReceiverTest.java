/*
 * Checks two app-wide reactions: registering again with WeChat when WeChat broadcasts its refresh
 * action, and the login-expired toast MainActivity shows when the server no longer knows the saved
 * token. For the first, a com.tencent.mm package signed with WECHAT_CERT is installed on the
 * shadow package manager, and lastRegistration reads what the app broadcasts back. For the second,
 * restarting StubServer drops every token it issued before.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The WeChat re-registration receiver and the token-expired notice. */
public class TokenAndRegisterReceiverTest extends AppTest {

    /** WeChat's public signing certificate, as the WeChat SDK checks it before registering with it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Walks every broadcast the application has sent and keeps the content of the last register
     * broadcast, so only the newest registration counts; it returns null if none was sent.
     */
    private String lastRegistration() {
        String content = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())) {
                content = intent.getStringExtra("_mmessage_content");
            }
        }
        return content;
    }

    @Test
    public void weChatRefreshRegistersTheAppWithTheLoginConfigId() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        // Without an installed com.tencent.mm carrying this signature, the SDK's check fails and
        // no register broadcast is sent.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");

        app.sendBroadcast(refresh); // before any login: no crash, registered with an empty id
        // Lets the receiver run before the broadcasts are read.
        idle(0);
        // Before login the app id is empty, so the content ends right after appid=.
        assertEquals("weixin://registerapp?appid=", lastRegistration());
        loginAs("13800000004");
        app.sendBroadcast(refresh);
        idle(0);
        // The same refresh sent after login carries the id from the logged-in config.
        assertEquals("weixin://registerapp?appid=wx0000000000000000", lastRegistration());
    }

    @Test
    public void expiredTokenShowsLoginExpiredOnMain() throws Exception {
        loginAs("13800000005");
        server.stop(); // a restarted server knows no token of before
        // Started on DEFAULT_PORT again, so the app's requests still reach it.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        hostLocationService();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The notice follows network work, so the toast is polled for rather than checked once.
        waitUntil("login-expired notice", () -> ShadowToast.showedToast("登录失效，请退出重新登录！"));
    }
}
