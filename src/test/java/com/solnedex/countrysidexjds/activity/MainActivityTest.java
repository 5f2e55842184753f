/*
 * Robolectric tests of MainActivity as the host of the app's web pages. They cover the login page
 * and its "wst" bridge, showing the bottom bar only on admin pages and recovering from load
 * errors, and tab switching with highlighting. They also check the javascript: calls that answer
 * the page (version name, push client id, saved login), the dialer, APK download and a
 * signature-checked install, and the double back press. setUp builds a fresh activity for each
 * test. lastUrl idles the main looper first, so loads the activity queued there have happened
 * before the web view's last URL is read.
 */
package com.solnedex.countrysidexjds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnedex.countrysidexjds.R;
import com.solnedex.countrysidexjds.service.MyGTIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The server base that every expected page URL starts with.
     */
    static final String APP_URL = "http://www.app-server.example:8090/xjdscountrysideapp";

    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(R.id.webview);
    }

    private String lastUrl() {
        // Runs queued main-thread work so loads posted by the activity are applied before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void loadsLoginWithBridgeAndFollowsPages() {
        assertEquals(APP_URL + "/home/login", lastUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("wst"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, APP_URL + "/admin/main", null);
        lastUrl();
        assertEquals(View.VISIBLE, visibility(R.id.bottom_bar));
        client.onPageStarted(webView, APP_URL + "/home/login", null);
        lastUrl();
        assertEquals(View.GONE, visibility(R.id.bottom_bar));

        // Forces the picture-preview state, so the error handler's switch back to the page can be
        // observed.
        activity.findViewById(R.id.webviewLayout).setVisibility(View.GONE);
        activity.findViewById(R.id.imageLayout).setVisibility(View.VISIBLE);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", APP_URL + "/home/login");
        // The blank page is checked before idling, so it must be loaded within the error callback
        // itself; the layout switch is only checked after idling.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        lastUrl();
        assertEquals(View.VISIBLE, visibility(R.id.webviewLayout));
        assertEquals(View.GONE, visibility(R.id.imageLayout));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachTabLoadsItsPageAndIsTheOneHighlighted() {
        int[] tabs = {R.id.ll_homepage, R.id.ll_infomgmt, R.id.ll_mywork, R.id.ll_settings};
        int[] texts = {R.id.tv_homepage, R.id.tv_infomgmt, R.id.tv_mywork, R.id.tv_settings};
        int[] images = {R.id.img_homepage, R.id.img_infomgmt, R.id.img_mywork, R.id.img_settings};
        int[] plain = {R.drawable.homepage, R.drawable.infomgmt, R.drawable.mywork, R.drawable.settings};
        int[] selected = {R.drawable.homepage_select, R.drawable.infomgmt_select,
                R.drawable.mywork_select, R.drawable.settings_select};
        String[] pages = {"main", "main2", "main3", "main4"};
        int on = activity.getResources().getColor(R.color.bottom_text_selected);
        int off = activity.getResources().getColor(R.color.bottom_text_nor);
        // Going from the last tab to the first means that, after the first click, each click moves
        // the highlight away from the tab checked just before. Example, i = 1: ll_infomgmt loads
        // /admin/main2, only tv_infomgmt has the selected color and fake bold, and only
        // img_infomgmt shows infomgmt_select.
        for (int i = 3; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(APP_URL + "/admin/" + pages[i], lastUrl());
            for (int j = 0; j < 4; j++) {
                TextView text = activity.findViewById(texts[j]);
                ImageView image = activity.findViewById(images[j]);
                assertEquals(i == j ? on : off, text.getCurrentTextColor());
                assertEquals(i == j, text.getPaint().isFakeBoldText());
                // Drawables are compared by constant state, because each getDrawable call makes a
                // new object, while ones from the same resource share a constant state.
                assertSame(activity.getDrawable(i == j ? selected[j] : plain[j]).getConstantState(),
                        image.getDrawable().getConstantState());
            }
        }
    }

    @Test
    public void startFunctionGivesTheVersionName() {
        activity.startFunction();
        // The version name reaches the page as the single argument of javacalljswithargs.
        assertEquals("javascript:javacalljswithargs('1.2')", lastUrl());
    }

    @Test
    public void pushClientIdReachesThePageAndIsKept() {
        // Setting up the activity has already asked for MyGTIntentService to start; running that
        // start delivers the intent's clientId extra to onReceiveClientId.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyGTIntentService.class.getName(), started.getComponent().getClassName());
        MyGTIntentService service = Robolectric.buildService(MyGTIntentService.class, started)
                .create().startCommand(0, 1).get();
        String clientId = started.getStringExtra("clientId");
        // The id is expected as 32 lowercase hex digits.
        assertTrue(clientId.matches("[0-9a-f]{32}"));
        activity.getClientIdForGeTui();
        assertEquals("javascript:javacallGetClientId('" + clientId + "')", lastUrl());

        // A later id reported by the service does not replace the one kept: a new activity still
        // passes the first id to the page.
        service.onReceiveClientId(service, "another");
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        later.getClientIdForGeTui();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:javacallGetClientId('" + clientId + "')",
                shadowOf((WebView) later.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void makeCallOpensTheDialer() {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        activity.makeCall("10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
    }

    @Test
    public void loginIsRememberedWithItsPasswordOnlyWhenAsked() {
        // The arguments are the remember flag, the user name and the password. With flag "1" the
        // saved password is filled back; with "0" only the name comes back and the password is
        // empty.
        activity.setUsernameNPassword("1", "alice", "secret");
        activity.saveUsernameNPassword();
        activity.getUsernameNPassword();
        assertEquals("javascript:javacallFillLoginForm('1','alice','secret')", lastUrl());

        activity.setUsernameNPassword("0", "bob", "secret");
        activity.saveUsernameNPassword();
        activity.getUsernameNPassword();
        assertEquals("javascript:javacallFillLoginForm('0','bob','')", lastUrl());
    }

    /** FileProvider keeps its roots in a static map, and each test has folders of its own. */
    static void forgetFileProviderRoots() throws Exception {
        // Reads the support library FileProvider's private static cache. Clearing it makes the
        // next URI lookup build its roots from this test's folders, not from an earlier test's.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Copies the rows of DownloadManager's query, whose Robolectric cursor cannot move to its last row. */
    @Implements(DownloadManager.class)
    public static class ShadowFinishedDownload extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            Cursor found = super.query(query);
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_LOCAL_URI});
            // Walks every row from before the first one and keeps only the local URI column, in a
            // MatrixCursor that can move to any row.
            while (found.moveToNext()) {
                cursor.addRow(new Object[]{found.getString(found.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))});
            }
            return cursor;
        }
    }

    @Test
    @Config(shadows = ShadowFinishedDownload.class)
    public void downloadedApkOpensTheInstallerOnlyWhenSignedLikeTheApp() throws Exception {
        forgetFileProviderRoots();
        // As on a device, the public folders sit inside external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        activity.downloadApk(APP_URL + "/app.apk");
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        Uri destination = shadowOf(downloads.getRequest(0)).getDestination();
        // The APK is saved as xjds/xjds-countryside.apk under the public Download folder.
        assertTrue(destination.getPath(), destination.getPath().endsWith("/Download/xjds/xjds-countryside.apk"));

        // A later download record of the app; only download 0 completes.
        manager.enqueue(new DownloadManager.Request(Uri.parse(APP_URL + "/other.apk"))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "xjds/other.apk"));

        String path = destination.getPath();
        // The installed app is signed "0a0b". The first broadcast offers an archive signed "0c0d"
        // and must start nothing; the second matches and must start the installer.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature("0a0b")};
        for (String signature : new String[]{"0c0d", "0a0b"}) {
            PackageInfo archive = new PackageInfo();
            archive.packageName = activity.getPackageName();
            archive.signatures = new Signature[]{new Signature(signature)};
            shadowOf(activity.getPackageManager()).setPackageArchiveInfo(path, archive);
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the app's FileProvider authority with read
        // permission granted, not a file path.
        assertEquals("com.solnedex.countrysidexjds.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/xjds/xjds-countryside.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Exactly one activity was started, so the mismatched archive did not open the installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyToastsAndOnlyASecondPressWithinTwoSecondsLeaves() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is expected to return false and show the toast.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Exactly two seconds already counts as too late: the second press shows the toast again,
        // and the activity neither finishes nor starts anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
