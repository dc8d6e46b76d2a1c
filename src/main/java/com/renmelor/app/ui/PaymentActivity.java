/*
 * Runs the checkout payment screen. After checking for a non-empty cart and a signed-in user, it
 * creates a server checkout cart and then takes one of three routes: it buys straight from the
 * wallet balance, hands off to a web checkout, or lists payment methods. Choosing a method opens a
 * payment session that fills the pay pane. A one-second clock and a repeating verify poll then run
 * on the main-thread handler until payment is confirmed or the user leaves. Every success route
 * passes through the handled flag before ProcessingActivity starts, and each view switch shows one
 * of four panes (loading, error, methods, pay) and hides the other three.
 */
package com.renmelor.app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.CartItem;
import com.renmelor.app.data.Order;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Main-looper handler that drives both the countdown and the verify poll, so stopTimers can
     * cancel both by removing their callbacks.
     */
    private final Handler h = new Handler(Looper.getMainLooper());
    private ActivityResultLauncher<Intent> auth;
    /**
     * cartToken comes from the checkout response and is reused by payCreate and buyCart; vpa,
     * payValue and payName come from the payment session and feed the pay pane, the UPI link and
     * the copy button.
     */
    private String cartToken = "", vpa = "", payValue = "", payName = "", checkoutUrl = "";
    private long deadline, openTs;
    /**
     * verifyBusy allows only one verify request in flight at a time, so a poll, a resume check and
     * a tap on the paid button cannot overlap.
     */
    private boolean handled, verifyBusy, utrMode = true;
    private JSONArray methodRows = new JSONArray();
    /**
     * Amount still owed after the wallet balance; it is shown in the method list and sent to
     * payCreate.
     */
    private int payNeed;

    /**
     * Re-posts itself every second, so the countdown keeps updating until stopTimers removes it.
     */
    private final Runnable tick = new Runnable() {
        public void run() { renderClock(); h.postDelayed(this, 1000); }
    };
    /**
     * Re-posts itself every 8 seconds after a first delay set in bindPay; check returns early when
     * the pay pane is hidden or the payment is already handled.
     */
    private final Runnable poll = new Runnable() {
        public void run() { check(false); h.postDelayed(this, 8000); }
    };

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_payment);
        Ui.bar(this, "Pay");

        // The launcher is registered before the early returns below because
        // registerForActivityResult must run before the activity starts. A sign-in that returns
        // RESULT_OK restarts the flow through begin.
        auth = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r ->
                { if (r.getResultCode() == RESULT_OK) begin(); else Ui.toast(this, "Sign in to pay"); });

        findViewById(R.id.retry).setOnClickListener(v -> begin());
        findViewById(R.id.pay).setOnClickListener(v -> openUpi());
        findViewById(R.id.payCopy).setOnClickListener(v -> copyVpa());
        findViewById(R.id.payUtrGo).setOnClickListener(v -> submitUtr());
        findViewById(R.id.payPaid).setOnClickListener(v -> check(true));
        findViewById(R.id.payCancel).setOnClickListener(v -> confirmCancel());
        findViewById(R.id.payUtrHelp).setOnClickListener(v -> {
            View b = findViewById(R.id.payUtrHelpBody);
            b.setVisibility(b.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        ((EditText) findViewById(R.id.payUtr)).setOnEditorActionListener((v, a, e) -> { submitUtr(); return true; });

        // With nothing in the cart there is nothing to pay for, so the screen closes before any
        // request is sent.
        if (Store.cart().isEmpty()) { finish(); return; }
        if (!Store.loggedIn()) {
            // The force extra is passed to AuthActivity; a successful result comes back through
            // the auth callback above.
            Intent a = new Intent(this, AuthActivity.class); a.putExtra("force", true);
            auth.launch(a); return;
        }
        begin();
    }

    /**
     * On resume, a visible pay pane that is not yet handled gets an extra verify, so a payment
     * made in another app can be confirmed without waiting for the next poll.
     */
    @Override protected void onResume() {
        super.onResume();
        // Bank/UPI auto-confirm on return
        if (findViewById(R.id.payBox).getVisibility() == View.VISIBLE && !handled) check(false);
    }

    @Override protected void onDestroy() { stopTimers(); super.onDestroy(); }

    /**
     * Resets handled and stops the timers so a retry starts clean. Api.me runs first, and
     * createCart runs whether it succeeds or fails.
     */
    private void begin() {
        if (Store.cart().isEmpty()) { finish(); return; }
        handled = false; stopTimers(); showLoad();
        Api.syncCookies();
        Api.me(new Api.Cb() {
            public void ok(JSONObject j) { createCart(); }
            public void err(String m) { createCart(); }
        });
    }

    private void createCart() {
        List<CartItem> items = Store.cart();
        // For example, a total of 500 and a balance of 200 give need 300; the max keeps the amount
        // at least 1.
        int need = Math.max(1, Store.cartTotal() - Store.balance);

        // When the balance covers the whole cart, no payment is needed: the order is placed
        // directly with buyThenWin.
        if (Store.balance >= Store.cartTotal()) {
            Api.checkoutUrl(items, new Api.Cb() {
                public void ok(JSONObject j) { cartToken = j.optString("token"); buyThenWin(); }
                public void err(String m) { fail(m); }
            });
            return;
        }

        Api.checkoutUrl(items, new Api.Cb() {
            public void ok(JSONObject j) {
                cartToken = j.optString("token");
                checkoutUrl = j.optString("url");
                // A relative checkout path is turned into a full address so openWeb can load it.
                if (checkoutUrl.startsWith("/")) checkoutUrl = "https://store.example" + checkoutUrl;
                // need is captured from createCart, so the amount is fixed at the time the cart
                // was created.
                loadMethods(need);
            }
            public void err(String m) { fail(m); }
        });
    }

    private void loadMethods(int need) {
        payNeed = need;
        Api.payMethods(new Api.Cb() {
            public void ok(JSONObject j) {
                JSONArray list = j.optJSONArray("methods");
                // The auto flag defaults to true when it is absent. If it is false, or the list is
                // missing or empty, the user goes to the web checkout.
                boolean auto = j.optBoolean("auto", true);
                if (!auto || list == null || list.length() == 0) { openWeb(); return; }
                methodRows = list;
                showMethodList();
            }
            public void err(String m) {
                String x = m == null ? "" : m.toLowerCase(java.util.Locale.US);
                // An error mentioning auth or 401 sends the user to sign in again; any other error
                // falls back to the web checkout.
                if (x.contains("auth") || x.contains("401")) {
                    Intent a = new Intent(PaymentActivity.this, AuthActivity.class);
                    a.putExtra("force", true); auth.launch(a);
                } else openWeb();
            }
        });
    }

    /** Payment options — UPI first, grouped cards; tap starts that method. */
    private void showMethodList() {
        // Stops any countdown and poll left over from a previous pay pane before it is hidden.
        stopTimers();
        findViewById(R.id.loadBox).setVisibility(View.GONE);
        findViewById(R.id.errBox).setVisibility(View.GONE);
        findViewById(R.id.payBox).setVisibility(View.GONE);
        findViewById(R.id.methods).setVisibility(View.VISIBLE);

        LinearLayout list = findViewById(R.id.methodList);
        list.removeAllViews();

        TextView head = new TextView(this);
        head.setText("Choose how you want to pay");
        head.setTextColor(getColor(R.color.text)); head.setTextSize(18);
        head.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        list.addView(head);

        TextView sub = new TextView(this);
        sub.setText("Pay " + Money.inr(payNeed) + ". You can come back and pick another method.");
        sub.setTextColor(getColor(R.color.muted)); sub.setTextSize(13);
        LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sl.topMargin = dp(6); sl.bottomMargin = dp(16); sub.setLayoutParams(sl);
        list.addView(sub);

        // Splits the rows into UPI and other methods so UPI rows come first; rows keep their
        // server order within each group, and non-object rows are skipped.
        JSONArray upi = new JSONArray(), other = new JSONArray();
        for (int i = 0; i < methodRows.length(); i++) {
            JSONObject m = methodRows.optJSONObject(i); if (m == null) continue;
            if ("upi".equalsIgnoreCase(m.optString("kind"))) upi.put(m); else other.put(m);
        }
        for (int i = 0; i < upi.length(); i++) addMethodRow(list, upi.optJSONObject(i));
        for (int i = 0; i < other.length(); i++) addMethodRow(list, other.optJSONObject(i));
        // On the method list, the back arrow closes the screen rather than returning to a picker.
        wireBack(false);
    }

    private void addMethodRow(LinearLayout list, JSONObject m) {
        if (m == null) return;
        String kind = m.optString("kind"), vb = m.optString("verify_by");
        boolean upi = "upi".equalsIgnoreCase(kind);
        // A method counts as USDT when its kind is usdt_bep20 or it is verified by transaction
        // hash; chooseMethod uses the same test to send it to the web checkout.
        boolean usdt = "usdt_bep20".equalsIgnoreCase(kind) || "txhash".equalsIgnoreCase(vb);
        String desc = upi ? "UPI · scan QR · auto-confirms"
                : (usdt ? "Binance Wallet · USDT BEP20 · 60 min" : "USDT · crypto wallet");

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setBackgroundResource(R.drawable.bg_checkout_card);
        card.setPadding(dp(14), dp(14), dp(12), dp(14));
        card.setClickable(true); card.setFocusable(true);
        android.util.TypedValue tv = new android.util.TypedValue();
        // Adds the theme's touch ripple as a foreground, but only when the theme resolves that
        // attribute to a real resource.
        if (getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true) && tv.resourceId != 0)
            card.setForeground(getDrawable(tv.resourceId));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(10); card.setLayoutParams(lp);

        LinearLayout text = new LinearLayout(this);
        text.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column fill the row and pushes the chevron to the
        // right edge.
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView name = new TextView(this);
        name.setText(m.optString("name", "Pay"));
        name.setTextColor(getColor(R.color.text)); name.setTextSize(15);
        name.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        TextView d = new TextView(this);
        d.setText(desc); d.setTextColor(getColor(R.color.muted)); d.setTextSize(12);
        LinearLayout.LayoutParams dl = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dl.topMargin = dp(2); d.setLayoutParams(dl);
        text.addView(name); text.addView(d);

        TextView chev = new TextView(this);
        chev.setText("›"); chev.setTextColor(getColor(R.color.muted)); chev.setTextSize(22);
        chev.setPadding(dp(8), 0, 0, 0);

        card.addView(text); card.addView(chev);
        // Each card keeps its own JSON row, so a tap starts exactly that method.
        card.setOnClickListener(v -> chooseMethod(m));
        card.setContentDescription(m.optString("name", "Pay"));
        list.addView(card);
    }

    private void chooseMethod(JSONObject m) {
        String kind = m.optString("kind"), vb = m.optString("verify_by");
        // Hash-verified and USDT methods are not paid in the app; they go to the web checkout
        // instead.
        if ("txhash".equalsIgnoreCase(vb) || "usdt_bep20".equalsIgnoreCase(kind)) { openWeb(); return; }
        showLoad();
        startPay(m.optInt("id"), payNeed);
    }

    /** Stop the server payment session, then return to the method picker. */
    private void backToMethods() {
        // Once a payment is handled, the back arrow no longer cancels the session.
        if (handled) return;
        stopTimers(); showLoad();
        // The method list is shown again whether or not the cancel request succeeds.
        Api.payCancel(new Api.Cb() {
            public void ok(JSONObject j) { showMethodList(); }
            public void err(String m) { showMethodList(); }
        });
    }

    /**
     * inner is true on the pay pane, where back means "change method"; otherwise back closes the
     * screen.
     */
    private void wireBack(boolean inner) {
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        back.setImageResource(R.drawable.ic_back);
        back.setImageTintList(ColorStateList.valueOf(getColor(R.color.text)));
        if (inner) {
            title.setText("Pay");
            back.setContentDescription("Change payment method");
            back.setOnClickListener(v -> backToMethods());
        } else {
            title.setText("Payment options");
            back.setContentDescription("Back");
            back.setOnClickListener(v -> finish());
        }
    }

    /**
     * Converts dp to pixels. For example, a density of 2.75 turns dp(14) into round(38.5) = 39.
     */
    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    // ── Start a selected method ──────────────────────────────────────────
    private void startPay(int methodId, int need) {
        Api.payCreate(methodId, need, cartToken, Store.coupon, new Api.Cb() {
            public void ok(JSONObject j) {
                // The ok flag defaults to true, so only an explicit ok false with an error counts
                // as a failure. A "wallet already" error means the balance can pay, so the order
                // is bought directly.
                if (!j.optBoolean("ok", true) && j.has("error")) {
                    String e = j.optString("error");
                    if (e.toLowerCase(java.util.Locale.US).contains("wallet already")) buyThenWin();
                    else fail(e);
                    return;
                }
                // Any other response is treated as a payment session.
                bindPay(j);
            }
            public void err(String m) {
                if (m != null && m.toLowerCase(java.util.Locale.US).contains("wallet already")) buyThenWin();
                else fail(m);
            }
        });
    }

    private void bindPay(JSONObject j) {
        vpa = j.optString("address");
        payValue = j.optString("pay_value");
        payName = j.optString("name", "UPI");
        // UTR mode applies when the session is verified by UTR or its provider is UPI; it shows
        // the ID entry box and sets a slower first poll.
        utrMode = "utr".equalsIgnoreCase(j.optString("verify_by"))
                || "upi".equalsIgnoreCase(j.optString("provider"));

        ((TextView) findViewById(R.id.payTo)).setText("Pay " + Store.brand);
        ((TextView) findViewById(R.id.payAmt)).setText(j.optString("pay_display", "₹" + payValue));
        ((TextView) findViewById(R.id.paySecure))
                .setText(utrMode ? "Scan QR · we confirm automatically" : "Encrypted · auto-confirmed");
        ((TextView) findViewById(R.id.payAddr)).setText(vpa);
        // An empty address hides its row, so the copy button is not shown with nothing to copy.
        findViewById(R.id.addrRow).setVisibility(vpa.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.utrBox).setVisibility(utrMode ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.payStatus))
                .setText(utrMode ? "Confirming automatically after you pay — no number needed"
                        : "Waiting for payment — we confirm automatically");

        String qr = j.optString("qr");
        if (!qr.isEmpty()) {
            // A relative QR path is made absolute before Glide loads it.
            if (qr.startsWith("/")) qr = "https://store.example" + qr;
            Glide.with(this).load(qr).fitCenter().into((ImageView) findViewById(R.id.payQr));
        }
        boolean hasUpi = "upi".equalsIgnoreCase(j.optString("provider"));
        // The open-UPI-app button appears only for the UPI provider.
        findViewById(R.id.pay).setVisibility(hasUpi ? View.VISIBLE : View.GONE);

        findViewById(R.id.loadBox).setVisibility(View.GONE);
        findViewById(R.id.errBox).setVisibility(View.GONE);
        findViewById(R.id.methods).setVisibility(View.GONE);
        findViewById(R.id.payBox).setVisibility(View.VISIBLE);
        wireBack(true);

        // The verify window starts 30 seconds before the pane opened, in epoch seconds. For
        // example, opening at 1000000 s gives openTs 999970.
        openTs = System.currentTimeMillis() / 1000 - 30;
        // The countdown runs for 15 minutes from now, so the chip starts at 15:00.
        deadline = System.currentTimeMillis() + 15 * 60L * 1000L;
        // Timers are stopped before posting so that a second bindPay does not start a second chain
        // of tick or poll.
        stopTimers(); renderClock();
        h.postDelayed(tick, 1000);
        h.postDelayed(poll, utrMode ? 4000 : 2000);
    }

    // ── Verify ───────────────────────────────────────────────────────────
    private void check(boolean manual) {
        // Skips the check when the payment is already handled, a request is in flight, or the pay
        // pane is not showing.
        if (handled || verifyBusy || findViewById(R.id.payBox).getVisibility() != View.VISIBLE) return;
        verifyBusy = true;
        TextView st = findViewById(R.id.payStatus);
        if (manual) st.setText("Checking bank inbox…");
        else if (st.getText() != null && !st.getText().toString().startsWith("Not received"))
            st.setText("Auto-checking payment…");

        // openTs is fixed in bindPay, so every poll sends the same start time.
        Api.payVerify(openTs, new Api.Cb() {
            public void ok(JSONObject j) {
                verifyBusy = false;
                // A paid result ends polling through applySuccess. Otherwise the status text
                // explains what to do next.
                if (isPaid(j)) { applySuccess(j); return; }
                if (j.optBoolean("need_utr") && !j.optBoolean("auto_checking", true))
                    st.setText("Paste the 12-digit ID from your UPI app if it is not confirmed yet.");
                else if (!manual)
                    st.setText("Confirming automatically after you pay…");
                // A manual check always ends with the not-received hint and moves focus to the ID
                // field. Later auto checks keep that text because of the startsWith test above.
                if (manual) {
                    st.setText("Not received yet — wait a few seconds after paying. You can also paste the 12-digit ID below.");
                    findViewById(R.id.payUtr).requestFocus();
                }
            }
            // Errors from background polls are silent; only a manual check shows a toast.
            public void err(String m) { verifyBusy = false; if (manual) Ui.toast(PaymentActivity.this, m); }
        });
    }

    private void submitUtr() {
        EditText e = findViewById(R.id.payUtr);
        TextView msg = findViewById(R.id.payUtrMsg);
        String txn = e.getText().toString().trim();
        // Counts digits only. For example, "1234 5678" passes with 8 digits and "ABC1234567" fails
        // with 7, but the trimmed text is sent unchanged.
        if (txn.replaceAll("\\D", "").length() < 8) {
            msg.setTextColor(getResources().getColor(R.color.red, null));
            msg.setText("Enter the 12-digit ID from GPay / PhonePe / bank SMS (at least 8 digits).");
            return;
        }
        View go = findViewById(R.id.payUtrGo);
        // The go button stays disabled until this request answers, which blocks repeat submits.
        go.setEnabled(false);
        msg.setTextColor(getResources().getColor(R.color.muted, null));
        msg.setText("Matching payment ID in bank mail…");
        ((TextView) findViewById(R.id.payStatus)).setText("Checking bank inbox…");

        Api.payConfirmUtr(txn, new Api.Cb() {
            public void ok(JSONObject j) {
                go.setEnabled(true);
                // A result that is not paid keeps the user on the pane with the server's error, or
                // a default retry hint.
                if (!isPaid(j)) {
                    msg.setTextColor(getResources().getColor(R.color.red, null));
                    msg.setText(j.optString("error", "Not found yet — wait 1–2 min after paying, then retry."));
                    return;
                }
                applySuccess(j);
            }
            public void err(String m) {
                go.setEnabled(true);
                msg.setTextColor(getResources().getColor(R.color.red, null));
                msg.setText(m);
            }
        });
    }

    /**
     * Paid means a verified or paid flag, an order id above 0, or a non-empty keys array.
     */
    private boolean isPaid(JSONObject j) {
        if (j == null) return false;
        if (j.optBoolean("verified") || j.optBoolean("paid")) return true;
        if (j.optInt("order_id") > 0) return true;
        JSONArray k = j.optJSONArray("keys");
        return k != null && k.length() > 0;
    }

    private void applySuccess(JSONObject j) {
        if (handled) return;
        JSONArray keys = j.optJSONArray("keys");
        // An order id or delivered keys mean the order already exists, so it is recorded directly.
        // A bare paid flag still needs buyThenWin to place the order.
        if (j.optInt("order_id") > 0 || (keys != null && keys.length() > 0)) { win(j); return; }
        buyThenWin();
    }

    private void buyThenWin() {
        if (handled) return;
        // handled holds off the polls, resume checks and taps while the order is placed.
        handled = true;
        ((TextView) findViewById(R.id.payStatus)).setText("Payment received ✓ — delivering…");
        // The order is placed with the same cart token and coupon that were used to create the
        // payment.
        Api.buyCart(cartToken, Store.coupon, new Api.Cb() {
            public void ok(JSONObject j) {
                // handled is cleared before win, because win returns early while it is set.
                handled = false;
                // This fails only when ok is not true, there is no positive order id, and isPaid
                // also finds nothing.
                if (!j.optBoolean("ok", false) && j.optInt("order_id") <= 0 && !isPaid(j)) {
                    fail(j.optString("message", j.optString("error", "Order could not complete — check My Orders.")));
                    return;
                }
                win(j);
            }
            public void err(String m) {
                handled = false;
                // A missing error message still tells the user the payment went through and points
                // to My Orders.
                fail(m == null || m.isEmpty() ? "Payment received but the order did not finish. Check My Orders." : m);
            }
        });
    }

    /**
     * handled is set here and is never cleared until begin runs again (buyThenWin also holds it
     * while its order is placed). Every later check, buy, back or success path returns early on
     * it, so ProcessingActivity starts once.
     */
    private void win(JSONObject j) {
        // A repeat call after the first success does nothing.
        if (handled) return;
        handled = true; stopTimers();
        // Stores the order before opening ProcessingActivity, which starts with only the ok extra.
        rememberOrder(j);
        startActivity(new Intent(this, ProcessingActivity.class).putExtra("ok", true));
        finish();
    }

    private void rememberOrder(JSONObject j) {
        try {
            if (j == null) return;
            JSONObject o = new JSONObject();
            o.put("id", j.optInt("order_id"));
            // Uses order_status when present; otherwise the status is delivered or paid, depending
            // on the delivered flag.
            o.put("status", j.optString("order_status", j.optBoolean("delivered") ? "delivered" : "paid"));
            JSONArray keys = j.optJSONArray("keys");
            if (keys != null) {
                StringBuilder sb = new StringBuilder();
                // A keys array is joined with newlines, so ["A","B"] becomes "A" and "B" on two
                // lines. Otherwise the keys field is taken as a string.
                for (int i = 0; i < keys.length(); i++) { if (i > 0) sb.append('\n'); sb.append(keys.optString(i)); }
                o.put("keys", sb.toString());
            } else o.put("keys", j.optString("keys"));
            // Only an order with a positive id is kept, and lastOrder is assigned last, so any
            // exception while building leaves it unchanged.
            if (o.optInt("id") > 0) Store.lastOrder = new Order(o);
        } catch (Exception ignore) {}
    }

    private void openUpi() {
        // Without an address there is no payee for the UPI link.
        if (vpa.isEmpty()) { Ui.toast(this, "UPI ID missing"); return; }
        try {
            Uri.Builder b = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpa)
                    .appendQueryParameter("pn", payName.isEmpty() ? Store.brand : payName)
                    .appendQueryParameter("cu", "INR")
                    .appendQueryParameter("tn", Store.brand);
            if (!payValue.isEmpty()) b.appendQueryParameter("am", payValue);
            // A chooser lets the user pick a UPI app; any exception falls back to the toast that
            // says to scan the QR.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, b.build()), "Pay with UPI"));
        } catch (Exception e) { Ui.toast(this, "No UPI app found — scan the QR instead"); }
    }

    private void copyVpa() {
        if (vpa.isEmpty()) return;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip is set only when the clipboard service is available, but the toast shows either
        // way.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("UPI", vpa));
        Ui.toast(this, "UPI ID copied");
    }

    private void renderClock() {
        // Remaining time is clamped at 0 and rounded up to whole seconds. For example, 61500 ms
        // gives 62 s, shown as "01:02".
        long ms = Math.max(0, deadline - System.currentTimeMillis());
        int total = (int) Math.ceil(ms / 1000.0);
        ((TextView) findViewById(R.id.payChip)).setText(String.format(java.util.Locale.US, "%02d:%02d", total / 60, total % 60));
        // After the deadline the clock stays at 00:00 and the status changes, but the poll keeps
        // running.
        if (ms <= 0) ((TextView) findViewById(R.id.payStatus))
                .setText("Taking longer than usual. Your payment is safe — it will confirm automatically.");
    }

    private void confirmCancel() {
        new AlertDialog.Builder(this).setTitle("Cancel payment?")
                .setMessage("You can start checkout again anytime.")
                .setPositiveButton("Cancel payment", (d, w) -> { stopTimers();
                    Api.payCancel(new Api.Cb() {
                        public void ok(JSONObject j) { finish(); }
                        public void err(String m) { finish(); }
                    }); })
                .setNegativeButton("Stay", null).show();
    }

    private void openWeb() {
        // Without a checkout URL from createCart there is no web fallback, so the error pane is
        // shown.
        if (checkoutUrl.isEmpty()) { fail("Could not start checkout"); return; }
        // The URL is kept in Store as well as passed as an extra.
        Store.payUrl = checkoutUrl;
        Intent i = new Intent(this, PayWebActivity.class);
        i.putExtra("url", checkoutUrl); startActivity(i); finish();
    }

    private void fail(String message) {
        if (message == null || message.isEmpty()) message = "Could not start payment.";
        // When methods are loaded and the pay pane is not showing, a failure returns to the picker
        // with a toast instead of the error pane.
        if (methodRows.length() > 0 && findViewById(R.id.payBox).getVisibility() != View.VISIBLE) {
            Ui.toast(this, message); showMethodList(); return;
        }
        findViewById(R.id.loadBox).setVisibility(View.GONE);
        findViewById(R.id.payBox).setVisibility(View.GONE);
        findViewById(R.id.methods).setVisibility(View.GONE);
        findViewById(R.id.errBox).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.errMsg)).setText(message);
    }

    /**
     * Shows only the loading pane while a request is pending.
     */
    private void showLoad() {
        findViewById(R.id.loadBox).setVisibility(View.VISIBLE);
        findViewById(R.id.errBox).setVisibility(View.GONE);
        findViewById(R.id.payBox).setVisibility(View.GONE);
        findViewById(R.id.methods).setVisibility(View.GONE);
    }

    /**
     * Removes both repeating callbacks; onDestroy calls this so neither keeps posting after the
     * activity is gone.
     */
    private void stopTimers() { h.removeCallbacks(tick); h.removeCallbacks(poll); }
}
