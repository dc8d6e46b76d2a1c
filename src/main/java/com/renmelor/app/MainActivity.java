package com.renmelor.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;
import com.renmelor.app.ui.AuthActivity;
import com.renmelor.app.util.Updater;

import java.util.List;

/** Full-screen WebView wrapper for the reseller mobile app. */
public class MainActivity extends AppCompatActivity {
    private WebView web;
    private Object playBilling;

    /** Direct WhatsApp login deep link target only (never open arbitrary https). */
    @Nullable
    public static Uri waLoginUri(@Nullable String link) {
        if (link == null || link.isEmpty()) return null;
        try {
            return waLoginUri(Uri.parse(link));
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public static Uri waLoginUri(@Nullable Uri uri) {
        if (uri == null) return null;
        String s = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String h = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        String p = uri.getPath() == null ? "" : uri.getPath();
        if ("renmelor".equals(s) || "ott24x7rs".equals(s)) {
            if ("wa-ok".equals(h) && uri.getLastPathSegment() != null && uri.getLastPathSegment().length() >= 8) {
                return uri;
            }
            return null;
        }
        if (!"https".equals(s) && !"http".equals(s)) return null;
        if (!"media-portal.example".equals(h) && !"www.media-portal.example".equals(h)) return null;
        if (!p.startsWith("/app/wa-ok/") && !p.startsWith("/reseller/app/wa-ok/")) return null;
        String tok = p.substring(p.lastIndexOf('/') + 1);
        if (tok.length() < 8 || tok.contains("..")) return null;
        return uri;
    }

    private void openWaLogin(Uri uri) {
        startActivity(new Intent(this, AuthActivity.class)
                .setData(uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * The inbox URL a launch should open for a deep link, or {@code null} if the intent
     * carries no recognized link. Accepts {@code https://<site>/inbox/&lt;slug&gt;} links on our
     * host and rebuilds the slug as a canonical https URL.
     */
    public static String inboxLink(@Nullable Intent intent) {
        if (intent == null) return null;
        return inboxLink(intent.getData());
    }

    @Nullable
    public static String inboxLink(@Nullable String link) {
        if (link == null || link.isEmpty()) return null;
        try {
            return inboxLink(Uri.parse(link));
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public static String inboxLink(@Nullable Uri uri) {
        if (uri == null) return null;
        String s = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!s.equals("https") && !s.equals("http")) return null;
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        if (!host.equals("media-portal.example") && !host.equals("www.media-portal.example")) return null;
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (!path.startsWith("/inbox/") || path.contains("..")) return null;
        String slug = path.substring("/inbox/".length());
        int slash = slug.indexOf('/');
        if (slash >= 0) slug = slug.substring(0, slash);
        if (slug.length() < 4) return null;
        return "https://media-portal.example/inbox/" + slug;
    }

    /**
     * Maps a {@code /plans/<slug>} or {@code /product/<id>} site link to its {@code /webapp} path.
     * Gated on the build audience.
     */
    @Nullable
    public static String productWebPath(@Nullable String link) {
        if (link == null || link.isEmpty()) return null;
        try {
            return productWebPath(Uri.parse(link));
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public static String productWebPath(@Nullable Uri uri) {
        if (uri == null || !"customer".equals(BuildConfig.FLAVOR)) return null;
        String s = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!s.equals("https") && !s.equals("http")) return null;
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        if (!host.equals("media-portal.example") && !host.equals("www.media-portal.example")) return null;
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);

        if (path.startsWith("/plans/")) {
            String slug = path.substring("/plans/".length());
            int slash = slug.indexOf('/');
            if (slash >= 0) slug = slug.substring(0, slash);
            if (!slug.matches("[A-Za-z0-9][A-Za-z0-9-]{0,160}")) return null;
            return "/webapp?plan=" + Uri.encode(slug);
        }
        if (path.startsWith("/product/")) {
            String id = path.substring("/product/".length());
            int slash = id.indexOf('/');
            if (slash >= 0) id = id.substring(0, slash);
            if (!id.matches("[0-9]{1,9}")) return null;
            return "/webapp?pid=" + id;
        }
        return null;
    }

    @Nullable
    public static String siteWebUrl(@Nullable String link) {
        if (link == null || link.isEmpty()) return null;
        try {
            return siteWebUrl(Uri.parse(link));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Convert a public site URL on our own host into the canonical https site URL, rejecting
     * user info, path traversal, backslashes, APK paths and overlong results.
     */
    @Nullable
    public static String siteWebUrl(@Nullable Uri uri) {
        if (uri == null) return null;
        String s = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!s.equals("https") && !s.equals("http")) return null;
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        if (!ourHost(host) || uri.getUserInfo() != null) return null;
        String path = uri.getEncodedPath();
        if (path == null || path.isEmpty()) path = "/";
        if (!path.startsWith("/") || path.contains("..") || path.contains("\\")) return null;
        String decodedPath = uri.getPath();
        if (decodedPath != null && (decodedPath.contains("..") || decodedPath.contains("\\"))) return null;
        String loweredPath = path.toLowerCase();
        if (loweredPath.endsWith(".apk") || (decodedPath != null && decodedPath.toLowerCase().endsWith(".apk"))) {
            return null;
        }
        String q = uri.getEncodedQuery();
        String frag = uri.getEncodedFragment();
        StringBuilder out = new StringBuilder("https://media-portal.example");
        out.append(path);
        if (q != null && !q.isEmpty()) out.append('?').append(q);
        if (frag != null && !frag.isEmpty()) out.append('#').append(frag);
        if (out.length() > 2000) return null;
        return out.toString();
    }

    private static boolean ourHost(String host) {
        return "media-portal.example".equals(host) || "www.media-portal.example".equals(host);
    }

    /**
     * Returns true when {@code url} is an app surface that should render in the WebView
     * (root, webapp, inbox, cart, account, plans and the reseller area).
     */
    public static boolean keepsInApp(@Nullable String url) {
        if (url == null || url.isEmpty()) return false;
        Uri u;
        try {
            u = Uri.parse(url);
        } catch (Exception ignored) {
            return false;
        }
        String path = u.getPath() == null ? "/" : u.getPath();
        // Strip a trailing slash so /plans/ and /plans match the same rule below.
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (path.isEmpty() || "/".equals(path)) return true;

        // App surfaces — always in-app.
        if ("/webapp".equals(path) || path.startsWith("/webapp/")) return true;
        if ("/inbox".equals(path) || path.startsWith("/inbox/")) return true;
        if ("/cart".equals(path) || path.startsWith("/cart/")) return true;
        if ("/account".equals(path) || path.startsWith("/account/")) return true;
        if ("/plans".equals(path)) return true;

        boolean reseller = "reseller".equals(BuildConfig.FLAVOR);
        if (reseller && ("/reseller".equals(path) || path.startsWith("/reseller/"))) return true;
        return reseller && (path.startsWith("/plans/") || path.startsWith("/product/"));
    }

    /**
     * An outward site URL that should be handed to a real browser, or {@code null} when the
     * URL is not ours or stays in-app.
     */
    @Nullable
    public static String browserOfferUrl(@Nullable String url) {
        String normalized = siteWebUrl(url);
        return (normalized != null && !keepsInApp(normalized)) ? normalized : null;
    }

    /** Map a site URL to the URL the WebView should load. */
    private String urlForSite(String url) {
        return keepsInApp(url) ? url : inAppOffer(url);
    }

    /** Wrap a link in the dashboard's {@code /reseller/dashboard?ext=<url>} parameter. */
    private static String inAppOffer(String url) {
        String base = "https://media-portal.example/reseller/dashboard";
        return base + (BuildConfig.START_PATH.contains("?") ? "&" : "?") + "ext=" + Uri.encode(url);
    }

    /**
     * Hand an outward site URL to a real browser: prefer a known browser package, then any
     * other handler that isn't this app, and finally fall back to an explicit Chrome intent URL.
     */
    private void launchBrowser(@Nullable String url) {
        String safeUrl = browserOfferUrl(url);
        if (safeUrl == null) return;
        Uri uri = Uri.parse(safeUrl);
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, uri);
            view.addCategory(Intent.CATEGORY_BROWSABLE);
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName preferred = null;
            List<ResolveInfo> browsers = getPackageManager()
                    .queryIntentActivities(view, PackageManager.MATCH_ALL);
            for (String pkg : new String[]{
                    "com.android.chrome",
                    "com.sec.android.app.sbrowser",
                    "org.mozilla.firefox",
                    "com.microsoft.emmx",
                    "com.brave.browser",
                    "com.opera.browser",
            }) {
                for (ResolveInfo info : browsers) {
                    if (info.activityInfo != null && pkg.equals(info.activityInfo.packageName)) {
                        preferred = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                        break;
                    }
                }
                if (preferred != null) break;
            }
            if (preferred == null) {
                for (ResolveInfo info : browsers) {
                    if (info.activityInfo != null && !getPackageName().equals(info.activityInfo.packageName)) {
                        preferred = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                        break;
                    }
                }
            }
            if (preferred != null) {
                view.setComponent(preferred);
                startActivity(view);
                return;
            }
        } catch (Exception ignored) {}

        try {
            String path = uri.getEncodedPath() == null || uri.getEncodedPath().isEmpty()
                    ? "/" : uri.getEncodedPath();
            String q = uri.getEncodedQuery();
            String frag = uri.getEncodedFragment();
            String decorated = "intent://"
                    + (uri.getHost() == null ? "media-portal.example" : uri.getHost()) + path
                    + (q == null || q.isEmpty() ? "" : "?" + q)
                    + (frag == null || frag.isEmpty() ? "" : "#" + frag)
                    + "#Intent;scheme=https;"
                    + "package=com.android.chrome;"
                    + "end";
            Intent intent = Intent.parseUri(decorated, Intent.URI_INTENT_SCHEME);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    // Routes launch deep links, then sets up the dashboard WebView.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri intentLink = getIntent() == null ? null : getIntent().getData();
        if (intentLink != null) Store.pendingLink = intentLink.toString();
        Uri waIntent = waLoginUri(intentLink);
        if (waIntent == null) waIntent = waLoginUri(Store.pendingLink);
        if (waIntent != null) {
            openWaLogin(waIntent);
            return;
        }
        String intentInbox = inboxLink(getIntent());
        if (intentInbox == null) intentInbox = inboxLink(Store.pendingLink);
        // No session and not an inbox deep link: go straight to the sign-in screen.
        if (intentInbox == null && !Store.loggedIn()) {
            startActivity(new Intent(MainActivity.this, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Sync the session cookies into the WebView's cookie store.
        Api.syncCookies();

        web = findViewById(R.id.web);
        // No native overscroll bounce/edge-glow.
        web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Append the app marker and version to the default user agent.
        s.setUserAgentString(s.getUserAgentString() + " OTT24x7Reseller/1.0.7");
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);

        // Accept first- and third-party cookies in the WebView.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(web, true);

        // Route window.open / new-window requests through openPopup.
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return openPopup(view, resultMsg);
            }
        });

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handle(request == null ? null : request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(url == null ? null : Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (view == null) return;
                // Disable browser overscroll on the page root so its edges don't bounce.
                view.evaluateJavascript(
                        "(function(){"
                                + "var d=document.documentElement,b=document.body;"
                                + "if(d){d.style.overscrollBehavior='none';d.style.overscrollBehaviorY='none';}"
                                + "if(b){b.style.overscrollBehavior='none';b.style.overscrollBehaviorY='none';}"
                                + "})();", null);
            }
        });

        // Downloads leave the WebView through the updater.
        web.setDownloadListener((dlUrl, ua, cd, mime, len) -> {
            if (dlUrl == null || dlUrl.isEmpty()) return;
            Updater.openDownload(MainActivity.this, dlUrl);
        });

        // JS bridge exposed to the page as window.OTTApp.
        web.addJavascriptInterface(new OttBridge(), "OTTApp");

        String startUrl = intentInbox;
        if (startUrl != null) {
            Store.pendingLink = "";
        } else {
            Uri launchProduct = getIntent() == null ? null : getIntent().getData();
            String productPath = productWebPath(launchProduct);
            if (productPath == null) productPath = productWebPath(Store.pendingLink);
            if (productPath != null) {
                Store.pendingLink = "";
                startUrl = "https://media-portal.example" + productPath;
            } else if (Store.pendingLink != null && !Store.pendingLink.isEmpty()
                    && Updater.isApkUrl(Uri.parse(Store.pendingLink))) {
                // A pending APK link goes to the download flow instead of loading in the WebView;
                // the default start page is kept.
                Updater.openDownload(this, Store.pendingLink);
                Store.pendingLink = "";
            } else {
                String launchSite = siteWebUrl(getIntent() == null ? null : getIntent().getData());
                if (launchSite == null) launchSite = siteWebUrl(Store.pendingLink);
                if (launchSite != null) {
                    Store.pendingLink = "";
                    startUrl = urlForSite(launchSite);
                }
            }
        }
        web.loadUrl(startUrl != null ? startUrl : "https://media-portal.example/reseller/dashboard");
        Updater.check(this);

        // Back: ask the page first (window.__ottBack), then WebView history; otherwise the app
        // is minimised rather than finished.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (web == null) { moveTaskToBack(true); return; }
                web.evaluateJavascript("(function(){try{return window.__ottBack&&window.__ottBack()?1:0;}catch(e){return 0;}})()",
                        result -> {
                            if (isFinishing() || isDestroyed()) return;
                            if ("1".equals(result)) return; // the page handled the back
                            if (web != null && web.canGoBack()) web.goBack();
                            else moveTaskToBack(true);
                        });
            }
        });
    }

    // Routes a deep link delivered to the running activity: APK links go to the download flow,
    // login links to the auth screen, and site links load in the WebView.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Uri link = intent == null ? null : intent.getData();

        if (Updater.isApkUrl(link)) {
            Updater.openDownload(this, link.toString());
            return;
        }

        if (link != null) Store.pendingLink = link.toString();

        Uri waNow = waLoginUri(link);
        if (waNow != null) {
            openWaLogin(waNow);
            return;
        }

        if (link != null && web != null) {
            String inbox = inboxLink(link);
            if (inbox != null) {
                Store.pendingLink = "";
                web.loadUrl(inbox);
                return;
            }
            String productPath = productWebPath(link);
            if (productPath != null) {
                Store.pendingLink = "";
                web.loadUrl("https://media-portal.example" + productPath);
                return;
            }
            String siteUrl = siteWebUrl(link);
            if (siteUrl != null) {
                Store.pendingLink = "";
                web.loadUrl(urlForSite(siteUrl));
                return;
            }
            String s = link.getScheme() == null ? "" : link.getScheme().toLowerCase();
            if (s.equals("http") || s.equals("https")) {
                handle(link);
            }
        }
    }

    @Override
    protected void onDestroy() {
        invokePlayBilling("destroy", new Class[0]);
        playBilling = null;
        super.onDestroy();
    }

    private void invokePlayBilling(String method, Class<?>[] types, Object... args) {
        Object bridge = playBilling;
        if (bridge == null) return;
        try {
            bridge.getClass().getMethod(method, types).invoke(bridge, args);
        } catch (Exception ignored) {
            // Billing is optional; missing or failing methods are ignored.
        }
    }

    /** Opens a popup/child window. A link hit is routed through handle(); otherwise the new window's first navigation is caught in a throwaway WebView. */
    private boolean openPopup(WebView parent, Message resultMsg) {
        WebView.HitTestResult hit = parent == null ? null : parent.getHitTestResult();
        boolean isUrlType = hit != null && (hit.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        String url = hit == null ? null : hit.getExtra();
        if (isUrlType && url != null && !url.isEmpty() && !url.equals("about:blank")) {
            if (!handle(Uri.parse(url)) && web != null) web.loadUrl(url);
            return false;
        }
        if (resultMsg == null) return false;
        // The child WebView never renders; its navigations are forwarded to takePopup.
        WebView child = new WebView(this);
        child.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                takePopup(request == null ? null : request.getUrl());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String popupUrl) {
                takePopup(popupUrl == null ? null : Uri.parse(popupUrl));
                return true;
            }
        });
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(child);
        resultMsg.sendToTarget();
        return true;
    }

    private void takePopup(Uri uri) {
        if (uri == null) return;
        if (!handle(uri) && web != null) web.loadUrl(uri.toString());
    }

    private void logoutToAuth() {
        Store.logout();
        Api.clearCookies();
        startActivity(new Intent(MainActivity.this, AuthActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** Decides whether to keep a URL inside the WebView. Returns true to cancel normal WebView loading. */
    private boolean handle(Uri uri) {
        if (uri == null) return false;
        String s = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String h = uri.getHost() == null ? "" : uri.getHost().toLowerCase();

        Uri wa = waLoginUri(uri);
        if (wa != null) {
            openWaLogin(wa);
            return true;
        }

        // App-only custom-scheme deep links (e.g. renmelor://close).
        if (s.equals("renmelor") || s.equals("ott24x7rs")) {
            if (h.equals("close")) {
                finishAndRemoveTask();
                return true;
            }
            if (h.equals("logout") || h.equals("switch")) {
                logoutToAuth();
                return true;
            }
            return false;
        }

        // HTTP(S): .apk downloads go to the updater, our own host loads in the WebView,
        // everything else is handed to the OS.
        if (s.equals("http") || s.equals("https")) {
            if (Updater.isApkUrl(uri)) {
                Updater.openDownload(this, uri.toString());
                return true;
            }
            if (ourHost(h)) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
            }
            return true;
        }

        // Payment / app deep-links (UPI, PhonePe, Google Pay, Paytm, WhatsApp, Telegram, mailto, tel): hand to the OS.
        if (s.equals("upi") || s.equals("phonepe") || s.equals("gpay") || s.equals("tez")
                || s.equals("paytmmp") || s.equals("bhim") || s.equals("whatsapp")
                || s.equals("intent") || s.equals("tg") || s.equals("mailto") || s.equals("tel")) {
            try {
                Intent it = s.equals("intent")
                        ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, uri);
                // An intent link opens only what a browser may open: no named component or selector.
                if (s.equals("intent")) { it.addCategory(Intent.CATEGORY_BROWSABLE); it.setComponent(null); it.setSelector(null); }
                startActivity(it);
            } catch (Exception ignored) {
            }
            return true;
        }

        // Any other scheme loads normally.
        return false;
    }

    /** No-op in this build. */
    public void openTab(int navId) {
    }

    /** Bridge exposed to the web dashboard as window.OTTApp. */
    public final class OttBridge {
        /** Finish the activity and remove its task from Recents. */
        @JavascriptInterface
        public void closeApp() {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                finishAndRemoveTask();
            });
        }

        /** Wipe the session and return to the sign-in screen. */
        @JavascriptInterface
        public void logout() {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                logoutToAuth();
            });
        }

        /** Clear this device login and return to the secure auth screen. */
        @JavascriptInterface
        public void switchAccount() {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                logoutToAuth();
            });
        }

        /** Installed app version code. */
        @JavascriptInterface
        public int versionCode() {
            return 8;
        }

        @JavascriptInterface
        public String versionName() {
            return "1.0.7";
        }

        @JavascriptInterface
        public boolean isPlayDistribution() {
            return false;
        }

        @JavascriptInterface
        public void startPlayPurchase(String productId, String basePlanId, boolean upgrade) {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                invokePlayBilling("startPurchase",
                        new Class[]{String.class, String.class, boolean.class},
                        productId, basePlanId, upgrade);
            });
        }

        @JavascriptInterface
        public void recoverPlayPurchases() {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                invokePlayBilling("recoverPurchases", new Class[0]);
            });
        }

        /** Send an offer URL to a real browser instead of opening it inside the app. */
        @JavascriptInterface
        public void openBrowser(String url) {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                launchBrowser(url);
            });
        }
    }
}
