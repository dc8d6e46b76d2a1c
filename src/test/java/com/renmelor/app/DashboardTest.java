/*
 * Robolectric tests for MainActivity's WebView dashboard and for Updater, run against the
 * ShopServer that Backend.up starts. Each test starts MainActivity from an intent that may carry a
 * link. It then checks the shadow WebView's last loaded URL, the client's shouldOverrideUrlLoading
 * answer, the activities started and the DownloadManager request count. setUp signs a user in and
 * sets the server's versionCode to 9, so an update is on offer by default. The update tests rely
 * on an offered version being remembered and reset that memory by clearing the "ott_updater"
 * preferences. The last test calls MainActivity's static link helpers directly.
 */
package com.renmelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renmelor.app.data.Store;
import com.renmelor.app.ui.AuthActivity;
import com.renmelor.app.util.Updater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.ShopServer;

/** MainActivity's dashboard: start links, in-page links, delivered links, pop-ups, bridge, back, updates. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * What a start with no link loads; the ?ext= expectation is built on it.
     */
    static final String DASH = "https://media-portal.example/reseller/dashboard";

    @Before public void setUp() {
        // The server starts once per run, so static server state such as VERSION carries across
        // tests and is reset here.
        Backend.up();
        // Cleared because the update tests use pendingLink as a flag that their Updater callback
        // sets.
        Store.pendingLink = "";
        Store.setUser("Asha", "asha@example.com");
        // 9 is above the bridge's own versionCode of 8, so each start offers an update unless one
        // was already declined.
        ShopServer.VERSION.put("versionCode", 9);
    }

    /**
     * Removes and returns the next started intent in launch order, or null when none is left.
     */
    private static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    private static ActivityController<MainActivity> start(String link) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (link != null) i.setData(Uri.parse(link));
        // setup runs the lifecycle through resume, so the WebView has loaded its first URL before
        // any assertion.
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    private static ShadowWebView web(MainActivity a) { return shadowOf((WebView) a.findViewById(R.id.web)); }

    private static String loaded(MainActivity a) { return web(a).getLastLoadedUrl(); }

    /**
     * Asks the WebView client directly: false means the WebView loads the URL itself, and true
     * means the app handled it, for example by starting an activity or a download.
     */
    private static boolean inPage(MainActivity a, String url) {
        WebView w = a.findViewById(R.id.web);
        return web(a).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    private static int downloads() {
        // The count is a running total within one test, so each later check includes the earlier
        // downloads.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test public void startRoutesByLinkAndSession() {
        assertEquals(DASH, loaded(start(null).get()));
        // http and www are normalised to https without www, and the inbox link is cut to
        // "/inbox/abcd".
        assertEquals("https://media-portal.example/inbox/abcd", loaded(start("http://www.media-portal.example/inbox/abcd/more").get()));
        assertEquals("https://media-portal.example/webapp/orders?x=1", loaded(start("https://media-portal.example/webapp/orders?x=1").get()));
        // "/blog/new" is not an in-app path, so it opens inside the dashboard as an encoded ext
        // parameter.
        assertEquals(DASH + "?ext=" + Uri.encode("https://media-portal.example/blog/new"), loaded(start("https://media-portal.example/blog/new").get()));

        // An .apk link is downloaded instead of loaded, and the screen shows the dashboard.
        MainActivity apk = start("https://media-portal.example/files/app.apk").get();
        assertEquals(1, downloads());
        assertEquals(DASH, loaded(apk));

        // A wa-ok link carrying a token is passed to AuthActivity with its data unchanged.
        start("ott24x7rs://wa-ok/abcdefgh12");
        Intent wa = next();
        assertEquals(AuthActivity.class.getName(), wa.getComponent().getClassName());
        assertEquals("ott24x7rs://wa-ok/abcdefgh12", wa.getDataString());

        // Without a session, MainActivity finishes and opens AuthActivity.
        Store.logout();
        MainActivity signedOut = start(null).get();
        assertTrue(signedOut.isFinishing());
        assertEquals(AuthActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test public void linksInsideThePage() {
        MainActivity a = start(null).get();
        // In-app paths of the site stay in the WebView; foreign https, upi and intent links are
        // handed out as started activities.
        assertFalse(inPage(a, "https://media-portal.example/reseller/orders"));
        assertTrue(inPage(a, "https://example.org/help"));
        assertEquals("https://example.org/help", next().getDataString());
        assertTrue(inPage(a, "upi://pay?pa=x@upi"));
        assertEquals("upi://pay?pa=x@upi", next().getDataString());
        assertTrue(inPage(a, "intent://scan#Intent;scheme=tez;end"));
        assertEquals("tez", next().getScheme());
        // An intent link that names a component of its own is opened as a browser would open it.
        assertTrue(inPage(a, "intent://x#Intent;component=com.renmelor.app/.ui.AuthActivity;end"));
        Intent named = next();
        // A null component together with CATEGORY_BROWSABLE is what that browser-style opening
        // amounts to.
        assertNull(named.getComponent());
        assertTrue(named.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(inPage(a, "https://media-portal.example/dl/new.apk"));
        assertEquals(1, downloads());
        // An https app/wa-ok link reaches AuthActivity just like the custom-scheme one.
        assertTrue(inPage(a, "https://media-portal.example/app/wa-ok/abcdefgh12"));
        assertEquals(AuthActivity.class.getName(), next().getComponent().getClassName());

        // A new activity is used for each case, because logout and close end the activity they run
        // in.
        MainActivity b = start(null).get();
        assertTrue(inPage(b, "renmelor://logout"));
        assertFalse(Store.loggedIn());
        assertEquals(AuthActivity.class.getName(), next().getComponent().getClassName());

        // The user is signed in again before each start, since a start without a session finishes
        // at once.
        Store.setUser("Asha", "asha@example.com");
        MainActivity c = start(null).get();
        assertTrue(inPage(c, "ott24x7rs://switch"));
        assertFalse(Store.loggedIn());

        Store.setUser("Asha", "asha@example.com");
        MainActivity d = start(null).get();
        assertTrue(inPage(d, "renmelor://close"));
        assertTrue(d.isFinishing());
        // about:blank is left to the WebView even after the activity has started finishing.
        assertFalse(inPage(d, "about:blank"));
    }

    @Test public void linksDeliveredWhileRunning() {
        ActivityController<MainActivity> c = start(null);
        // Links delivered to a running activity through onNewIntent follow the same rules as links
        // at start.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://media-portal.example/inbox/zyxw")));
        assertEquals("https://media-portal.example/inbox/zyxw", loaded(c.get()));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://media-portal.example/account/keys")));
        assertEquals("https://media-portal.example/account/keys", loaded(c.get()));
        // The .APK suffix matches regardless of case.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://media-portal.example/a/b.APK")));
        assertEquals(1, downloads());
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renmelor://wa-ok/abcdefgh12")));
        assertEquals(AuthActivity.class.getName(), next().getComponent().getClassName());
        // A wa-ok link also finishes the dashboard after opening AuthActivity.
        assertTrue(c.get().isFinishing());
    }

    @Test public void popUpsGoThroughTheSameHandling() {
        MainActivity a = start(null).get();
        WebView w = a.findViewById(R.id.web);
        // With an anchor URL under the tap, onCreateWindow returns false and loads that URL in the
        // main WebView instead of opening a window.
        web(a).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://media-portal.example/reseller/api"));
        assertFalse(web(a).getWebChromeClient().onCreateWindow(w, false, true, null));
        assertEquals("https://media-portal.example/reseller/api", loaded(a));

        // Without a hit-test URL, a child WebView is handed back through the transport message,
        // and the child's first navigation is loaded in the main WebView.
        web(a).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = w.new WebViewTransport();
        msg.obj = transport;
        assertTrue(web(a).getWebChromeClient().onCreateWindow(w, false, false, msg));
        WebView child = transport.getWebView();
        WebViewClient childClient = shadowOf(child).getWebViewClient();
        assertTrue(childClient.shouldOverrideUrlLoading(child, "https://media-portal.example/webapp/topup"));
        assertEquals("https://media-portal.example/webapp/topup", loaded(a));
    }

    @Test public void theBridge() {
        MainActivity a = start(null).get();
        // The bridge is registered under the JavaScript name OTTApp.
        MainActivity.OttBridge bridge = (MainActivity.OttBridge) web(a).getJavascriptInterface("OTTApp");
        assertEquals(8, bridge.versionCode());
        assertEquals("1.0.7", bridge.versionName());
        assertFalse(bridge.isPlayDistribution());
        // Outside Play distribution these purchase calls produce nothing visible: the activity
        // doesn't finish and no activity is started.
        bridge.startPlayPurchase("plan", "base", false);
        bridge.recoverPlayPurchases();
        // The main looper is run before each check, so work the bridge queued there has happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertNull(next());

        // openBrowser offers an outward page of ours to another app's browser, never to this app.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App"));
        // A browser that takes https links is registered, so openBrowser has a target other than
        // this app.
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_BROWSABLE); f.addCategory(Intent.CATEGORY_DEFAULT); f.addDataScheme("https");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App"), f);
        bridge.openBrowser("https://media-portal.example/webapp");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("in-app pages stay in the app", next());
        // The http outward page is sent as https to the registered browser's package.
        bridge.openBrowser("http://media-portal.example/blog/offer");
        shadowOf(Looper.getMainLooper()).idle();
        Intent out = next();
        assertEquals("org.mozilla.firefox", out.getComponent().getPackageName());
        assertEquals("https://media-portal.example/blog/offer", out.getDataString());

        bridge.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Store.loggedIn());
        assertEquals(AuthActivity.class.getName(), next().getComponent().getClassName());

        Store.setUser("Asha", "asha@example.com");
        MainActivity b = start(null).get();
        ((MainActivity.OttBridge) web(b).getJavascriptInterface("OTTApp")).closeApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }

    @Test public void backAsksThePageThenHistory() {
        MainActivity a = start(null).get();
        // Back first evaluates window.__ottBack in the page; a "1" reply means the page handled
        // it, so no history step is taken.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(web(a).getLastEvaluatedJavascript().contains("window.__ottBack"));
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertEquals(0, web(a).getGoBackInvocations());

        web(a).setCanGoBack(true);
        a.getOnBackPressedDispatcher().onBackPressed();
        // A "0" reply with history available goes back one page, and the task is not moved.
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(shadowOf(a).isTaskMovedToBack());

        web(a).setCanGoBack(false);
        a.getOnBackPressedDispatcher().onBackPressed();
        // With neither, the task moves to the back and the activity is not finished.
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    private static Dialog updateSheet() {
        // The sheet appears only after the server's version reply arrives, so the test runs the
        // looper until a dialog is showing.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test public void updatePromptDownloadsAndIsNotOfferedAgain() {
        start(null);
        Dialog d = updateSheet();
        assertEquals("Version 1.0.8 is ready", ((TextView) d.findViewById(R.id.updTitle)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.updBody)).getText().toString().startsWith("Faster checkout and wallet top-ups."));
        // Download closes the sheet, queues one download and names the file in a toast.
        d.findViewById(R.id.updDownload).performClick();
        assertFalse(d.isShowing());
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("Downloading RenmeLor-Reseller.apk", ShadowToast.getTextOfLatestToast());

        // That versionCode is remembered: the next start offers nothing.
        ShadowDialog.reset();
        MainActivity again = start(null).get();
        // Once this callback has run, the check is finished, so a null dialog then means nothing
        // was offered rather than not yet.
        Updater.check(again, () -> Store.pendingLink = "checked");
        Backend.waitFor(() -> "checked".equals(Store.pendingLink));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test public void laterOrCancelRemembersAndOldVersionsShowNothing() {
        MainActivity a = start(null).get();
        // Later is remembered in the same way as Download.
        updateSheet().findViewById(R.id.updLater).performClick();
        ShadowDialog.reset();
        Updater.check(a, () -> Store.pendingLink = "checked");
        Backend.waitFor(() -> "checked".equals(Store.pendingLink));
        assertNull(ShadowDialog.getLatestDialog());

        // A newer versionCode is offered again, and cancelling that sheet is remembered too.
        ShopServer.VERSION.put("versionCode", 10);
        Updater.check(a);
        updateSheet().cancel();
        ShadowDialog.reset();
        Store.pendingLink = "";
        Updater.check(a, () -> Store.pendingLink = "checked");
        Backend.waitFor(() -> "checked".equals(Store.pendingLink));
        assertNull(ShadowDialog.getLatestDialog());

        // With the memory cleared, versionCode 8 equals the app's own version and shows nothing.
        ShopServer.VERSION.put("versionCode", 8);
        a.getSharedPreferences("ott_updater", 0).edit().clear().commit();
        Store.pendingLink = "";
        Updater.check(a, () -> Store.pendingLink = "checked");
        Backend.waitFor(() -> "checked".equals(Store.pendingLink));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test public void downloadFlow() {
        MainActivity a = start(null).get();
        // A blank URL only shows a toast; for a real link the file name is the path's last segment
        // without the query.
        Updater.openDownload(a, "  ");
        assertEquals("Could not open download", ShadowToast.getTextOfLatestToast());
        Updater.openDownload(a, "http://media-portal.example/get/App-2.apk?x=1");
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("Downloading App-2.apk", ShadowToast.getTextOfLatestToast());
    }

    @Test public void linkRules() {
        // An eight-character token passes and the URI comes back unchanged; the five-character
        // "short" token, other paths, foreign hosts and the ftp scheme give null.
        assertEquals("ott24x7rs://wa-ok/abcdefgh", String.valueOf(MainActivity.waLoginUri("ott24x7rs://wa-ok/abcdefgh")));
        assertNull(MainActivity.waLoginUri("ott24x7rs://wa-ok/short"));
        assertNull(MainActivity.waLoginUri("ott24x7rs://close/abcdefgh12"));
        assertEquals("https://www.media-portal.example/app/wa-ok/abcdefgh", String.valueOf(MainActivity.waLoginUri("https://www.media-portal.example/app/wa-ok/abcdefgh")));
        assertNull(MainActivity.waLoginUri("https://evil.example/app/wa-ok/abcdefgh"));
        assertNull(MainActivity.waLoginUri("ftp://media-portal.example/app/wa-ok/abcdefgh"));
        assertNull(MainActivity.waLoginUri("https://media-portal.example/inbox/abcdefgh"));

        // A three-character segment is rejected, while "abcd" passes in the start test; other
        // hosts, dot segments and null also give null.
        assertNull(MainActivity.inboxLink("https://media-portal.example/inbox/abc"));
        assertNull(MainActivity.inboxLink("https://other.example/inbox/abcd"));
        assertNull(MainActivity.inboxLink("https://media-portal.example/inbox/../abcd"));
        assertNull(MainActivity.inboxLink((String) null));

        // siteWebUrl moves to https without www, keeps the query and fragment, and adds a root
        // slash; user info, dot segments, .APK paths and other hosts give null.
        assertEquals("https://media-portal.example/x?a=1#top", MainActivity.siteWebUrl("http://www.media-portal.example/x?a=1#top"));
        assertEquals("https://media-portal.example/", MainActivity.siteWebUrl("https://media-portal.example"));
        assertNull(MainActivity.siteWebUrl("https://user@media-portal.example/x"));
        assertNull(MainActivity.siteWebUrl("https://media-portal.example/a/../b"));
        assertNull(MainActivity.siteWebUrl("https://media-portal.example/app.APK"));
        assertNull(MainActivity.siteWebUrl("https://other.example/x"));

        // Paths match on whole segments: "/webapp" and "/plans/netflix" stay in the app, while
        // "/webapps" does not.
        for (String in : new String[]{"/", "/webapp", "/inbox/x", "/cart/", "/account", "/plans", "/plans/netflix", "/product/4", "/reseller/dashboard"})
            assertTrue(in, MainActivity.keepsInApp("https://media-portal.example" + in));
        for (String out : new String[]{"/blog", "/webapps", "/terms"})
            assertFalse(out, MainActivity.keepsInApp("https://media-portal.example" + out));
        assertFalse(MainActivity.keepsInApp(""));

        // Returns the URL only for pages of the site that keepsInApp does not keep.
        assertEquals("https://media-portal.example/terms", MainActivity.browserOfferUrl("https://media-portal.example/terms"));
        assertNull(MainActivity.browserOfferUrl("https://media-portal.example/webapp/x"));
        assertNull(MainActivity.browserOfferUrl("https://other.example/terms"));

        // Checks the path's ending regardless of case, ignores the query, and returns false for
        // null.
        assertTrue(Updater.isApkUrl(Uri.parse("https://x.example/a/B.Apk?v=1")));
        assertFalse(Updater.isApkUrl(Uri.parse("https://x.example/apk/page")));
        assertFalse(Updater.isApkUrl(null));
    }
}
