/*
 * Hosts a payment page in a WebView, starting from the "url" extra, and turns what the page does
 * into one of two results for ProcessingActivity: ok=true or ok=false. Navigations, including
 * those from popup windows, go through handle(). It sends UPI and intent links to outside apps,
 * swallows other non-web schemes, and ends the flow when isSuccess() finds a success word in the
 * path. Finished page loads are checked the same way. Back steps through WebView history and, once
 * none is left, asks the user whether they paid. The handled flag lets win() or fail() act only
 * once, so several success signals start a single ProcessingActivity.
 */
package com.renmelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.util.Ui;

/** In-app WebView payment with exit confirmation. */
public class PayWebActivity extends AppCompatActivity {

    private WebView web;
    private boolean handled;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_payweb);
        Ui.bar(this, "Secure Payment");
        Api.syncCookies();

        web = findViewById(R.id.web);
        web.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        // Multiple-window support, together with onCreateWindow below, sends target=_blank links
        // and window.open calls to the chrome client instead of dropping them.
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUserAgentString(ws.getUserAgentString() + " OTT24x7Reseller/1.0.7");
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);

        // New-tab / popup windows (target=_blank) → load into the same WebView
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView v, boolean dialog, boolean gesture, Message resultMsg) {
                // Returning false tells WebView that no window was made.
                if (resultMsg == null) return false;
                // a throwaway WebView whose navigation is routed into `web`
                WebView popup = new WebView(PayWebActivity.this);
                popup.setWebViewClient(new WebViewClient() {
                    // Both overloads route the popup's navigation into the main WebView and return
                    // true, so the popup never loads anything itself. Older Android versions call
                    // the String form.
                    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest r) {
                        String u = r != null && r.getUrl() != null ? r.getUrl().toString() : "";
                        if (!handle(u) && web != null && !u.isEmpty()) web.loadUrl(u);
                        return true;
                    }
                    @Override public boolean shouldOverrideUrlLoading(WebView view, String u) {
                        if (!handle(u) && web != null && u != null) web.loadUrl(u);
                        return true;
                    }
                });
                // The transport hands the popup back to WebView, and sendToTarget completes the
                // window creation. The page's navigation in the popup then reaches the overrides
                // above.
                WebView.WebViewTransport tr = (WebView.WebViewTransport) resultMsg.obj;
                tr.setWebView(popup);
                resultMsg.sendToTarget();
                return true;
            }
        });

        web.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest r) {
                // The result of handle() decides the load: true stops the WebView from loading the
                // address, and false lets an http(s) address load normally.
                return handle(r.getUrl().toString());
            }
            @Override public boolean shouldOverrideUrlLoading(WebView view, String u) {
                return handle(u);
            }
            @Override public void onPageFinished(WebView view, String u) {
                // Also checks addresses that never pass through handle(). For example, the
                // starting loadUrl does not call shouldOverrideUrlLoading.
                if (isSuccess(u)) win();
            }
        });

        String url = getIntent().getStringExtra("url");
        // Returning here, before the back callback is added, skips the rest of setup on an
        // activity that is finishing.
        if (url == null || url.isEmpty()) { finish(); return; }
        web.loadUrl(url);

        // back → if no history, ask to confirm leaving
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                // The dialog appears only when no history is left. "Stay" has no listener, so it
                // only closes the dialog.
                if (web.canGoBack()) web.goBack(); else confirmExit();
            }
        });
    }

    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setTitle("Payment")
                .setMessage("Did you complete the payment?")
                .setPositiveButton("Yes", (d, w) -> win())
                .setNegativeButton("No", (d, w) -> fail())
                .setNeutralButton("Stay", null)
                .show();
    }

    /** Handled a special/app URL? Returns true if we internally dealt with it. */
    private boolean handle(String u) {
        if (u == null) return false;
        // The lowercased copy is used only for matching; the original u is what gets parsed, so
        // case-sensitive parts of the address survive.
        String l = u.toLowerCase();
        if (isSuccess(l)) { win(); return true; }
        if (l.startsWith("upi://") || l.startsWith("phonepe://") || l.startsWith("gpay://")
                || l.startsWith("tez://") || l.startsWith("paytmmp://") || l.startsWith("bhim://")
                || l.startsWith("intent:")) {
            try {
                Intent it;
                if (l.startsWith("intent:")) {
                    // For intent: URIs, the parsed component and selector are cleared and
                    // BROWSABLE is added. The system then picks the target by action and data,
                    // among activities that accept browser links.
                    it = Intent.parseUri(u, Intent.URI_INTENT_SCHEME);
                    it.addCategory(Intent.CATEGORY_BROWSABLE);
                    it.setComponent(null);
                    it.setSelector(null);
                } else {
                    it = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
                }
                startActivity(it);
            } catch (Exception e) { Ui.toast(this, "No UPI app found"); }
            return true; // consumed whether or not an app handled it
        }
        // For example, an https address returns false and loads in the WebView, while a mailto: or
        // custom-scheme address returns true and is dropped.
        return !URLUtil.isNetworkUrl(u); // non-http schemes (other app callbacks) → consume
    }

    /**
     * A success word at the start of a word in the address's path. The query is not read, so
     * "/unpaid" or "?return=…/success" is no success.
     */
    private boolean isSuccess(String u) {
        if (u == null) return false;
        // Only the path is tested, and an address without one, such as an opaque mailto: URI,
        // gives false. For example, "/pay/success" matches because "/" comes before "success".
        u = Uri.parse(u).getPath();
        return u != null && java.util.regex.Pattern.compile("(^|[^a-z])(success|thank|paid|payment-complete|order-complete)")
                .matcher(u.toLowerCase()).find();
    }

    private void win() {
        // The flag is set before starting the next screen, so a second signal returns early, such
        // as onPageFinished after handle() already saw the same address.
        if (handled) return; handled = true;
        startActivity(new Intent(this, ProcessingActivity.class).putExtra("ok", true));
        finish();
    }

    private void fail() {
        if (handled) return; handled = true;
        startActivity(new Intent(this, ProcessingActivity.class).putExtra("ok", false));
        finish();
    }
}
