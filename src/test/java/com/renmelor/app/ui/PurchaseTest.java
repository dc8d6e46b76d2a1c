package com.renmelor.app.ui;

import static com.renmelor.app.ui.AccountTest.call;
import static com.renmelor.app.ui.CatalogTest.next;
import static com.renmelor.app.ui.CatalogTest.opened;
import static com.renmelor.app.ui.CatalogTest.row;
import static com.renmelor.app.ui.CatalogTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.Backend;
import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.ShopServer;

/** Cart, checkout, payment, web payment, processing and success against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before public void setUp() {
        Backend.up();
        call(cb -> Api.bootstrap(cb));
        Store.clearCart();
        Store.coupon = "";
        Store.lastOrder = null;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
    }

    /** A reseller new to the server (empty wallet), signed in by the emailed code. */
    static String newUser() {
        String email = "buyer" + System.nanoTime() + "@example.com";
        call(cb -> Api.emailStart(email, cb));
        call(cb -> Api.emailVerify(email, Backend.printed("Email code for " + email), cb));
        Store.setUser("Buyer", email);
        return email;
    }

    @Test public void cartChangesTheStoredCart() {
        Store.addToCart(Store.byId(1), 2);
        Store.addToCart(Store.byId(4), 1);
        CartActivity a = start(CartActivity.class, null);
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals("₹998", text(row(list, 0), R.id.price));
        assertEquals("2", text(row(list, 0), R.id.qty));
        assertEquals("₹2,697", text(a, R.id.total));
        row(list, 0).findViewById(R.id.plus).performClick();
        assertEquals(3, Store.cart().get(0).qty);
        assertEquals("₹3,196", text(a, R.id.sub));
        row(list, 1).findViewById(R.id.minus).performClick();
        assertEquals(1, Store.cart().size());
        a.findViewById(R.id.checkout).performClick();
        assertEquals(CheckoutActivity.class.getName(), opened());
        row(list, 0).findViewById(R.id.remove).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.foot).getVisibility());
        a.findViewById(R.id.shop).performClick();
        assertEquals(MainActivity.class.getName(), opened());
        assertTrue(a.isFinishing());
    }

    @Test public void cartRules() {
        Store.addToCart(Store.byId(6), 95);
        Store.addToCart(Store.byId(6), 10);
        assertEquals(1, Store.cart().size());
        assertEquals(99, Store.cartCount());
        Store.setQty(6, 150);
        assertEquals(99, Store.cartCount());
        Store.setQty(42, 0);
        assertEquals(99, Store.cartCount());
        Store.addToCart(Store.byId(5), 0);
        assertEquals(100, Store.cartCount());
        assertEquals(99 * 999 + 999, Store.cartTotal());
        Store.setQty(6, 0);
        assertEquals(1, Store.cart().size());
    }

    @Test public void checkoutReviewsTheCartAndKeepsTheCode() {
        assertTrue("an empty cart closes checkout", start(CheckoutActivity.class, null).isFinishing());
        Store.logout();
        Store.addToCart(Store.byId(1), 1);
        Store.addToCart(Store.byId(5), 2);
        CheckoutActivity a = start(CheckoutActivity.class, null);
        assertEquals("Guest — sign in on the next step", text(a, R.id.who));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.items)).getChildCount());
        assertEquals("Qty 2", text(((LinearLayout) a.findViewById(R.id.items)).getChildAt(1), R.id.meta));
        assertEquals("₹2,497", text(a, R.id.total));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the coupon field is laid out", a.findViewById(R.id.coupon).getWidth() > 0);
        a.findViewById(R.id.apply).performClick();
        assertEquals("Enter a code", text(a, R.id.couponMsg));
        ((EditText) a.findViewById(R.id.coupon)).setText(" SAVE10 ");
        a.findViewById(R.id.apply).performClick();
        assertEquals("SAVE10", Store.coupon);
        a.findViewById(R.id.pay).performClick();
        assertEquals(PaymentActivity.class.getName(), opened());
        Store.setUser("Asha Reseller", "asha@example.com");
        assertEquals("Asha Reseller\nasha@example.com", text(start(CheckoutActivity.class, null), R.id.who));
    }

    @Test public void walletPurchaseEndsOnSuccessWithKeys() {
        call(cb -> Api.emailPassword("asha@example.com", "reseller123", cb));
        Store.setUser("Asha Reseller", "asha@example.com");
        Store.addToCart(Store.byId(1), 1);
        PaymentActivity pay = start(PaymentActivity.class, null);
        Backend.waitFor(pay::isFinishing);
        Intent processing = next();
        assertEquals(ProcessingActivity.class.getName(), processing.getComponent().getClassName());
        assertTrue(processing.getBooleanExtra("ok", false));
        assertTrue(Store.lastOrder.keys.startsWith("NFX1M-"));

        start(ProcessingActivity.class, processing);
        assertTrue(Store.cart().isEmpty());
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        SuccessActivity done = start(SuccessActivity.class, next());
        assertEquals("Order #" + Store.lastOrder.id + " is placed.", text(done, R.id.sub));
        done.findViewById(R.id.get).performClick();
        DeliveryActivity keys = start(DeliveryActivity.class, next());
        assertTrue(text(keys, R.id.keys).startsWith("NFX1M-"));
        done.findViewById(R.id.shop).performClick();
        assertEquals(MainActivity.class.getName(), opened());
    }

    @Test public void signedOutPaymentAsksForSignInFirst() {
        Store.logout();
        Store.addToCart(Store.byId(1), 1);
        PaymentActivity pay = start(PaymentActivity.class, null);
        Intent auth = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertTrue(auth.getBooleanExtra("force", false));
        shadowOf(pay).receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in to pay", ShadowToast.getTextOfLatestToast());
        newUser();
        shadowOf(pay).receiveResult(auth, Activity.RESULT_OK, null);
        Backend.waitFor(() -> pay.findViewById(R.id.methods).getVisibility() == View.VISIBLE);
    }

    static PaymentActivity methods() {
        PaymentActivity pay = start(PaymentActivity.class, null);
        Backend.waitFor(() -> pay.findViewById(R.id.methods).getVisibility() == View.VISIBLE);
        return pay;
    }

    @Test public void upiPaymentBoxChecksAndConfirms() {
        String email = newUser();
        Store.addToCart(Store.byId(1), 1);
        PaymentActivity pay = methods();
        LinearLayout list = pay.findViewById(R.id.methodList);
        assertEquals("Pay ₹499. You can come back and pick another method.", ((android.widget.TextView) list.getChildAt(1)).getText().toString());
        assertEquals("UPI", list.getChildAt(2).getContentDescription());
        assertEquals("USDT (BEP20)", list.getChildAt(3).getContentDescription());
        list.getChildAt(2).performClick();
        Backend.waitFor(() -> pay.findViewById(R.id.payBox).getVisibility() == View.VISIBLE);
        assertEquals("Pay RenmeLor", text(pay, R.id.payTo));
        assertEquals("₹499", text(pay, R.id.payAmt));
        assertEquals("renmelor@upi", text(pay, R.id.payAddr));
        assertEquals("15:00", text(pay, R.id.payChip));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.utrBox).getVisibility());

        pay.findViewById(R.id.payCopy).performClick();
        assertEquals("renmelor@upi", ((ClipboardManager) pay.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        pay.findViewById(R.id.pay).performClick();
        assertEquals("upi://pay?pa=renmelor%40upi&pn=RenmeLor&cu=INR&tn=RenmeLor&am=499.00",
                ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        ((EditText) pay.findViewById(R.id.payUtr)).setText("1234-567");
        pay.findViewById(R.id.payUtrGo).performClick();
        assertTrue(text(pay, R.id.payUtrMsg).startsWith("Enter the 12-digit ID"));
        ((EditText) pay.findViewById(R.id.payUtr)).setText("123456789012");
        pay.findViewById(R.id.payUtrGo).performClick();
        Backend.waitFor(() -> text(pay, R.id.payUtrMsg).equals("No payment with ID 123456789012 has arrived yet."));
        pay.findViewById(R.id.payPaid).performClick();
        Backend.waitFor(() -> text(pay, R.id.payStatus).startsWith("Not received yet"));
        assertFalse(pay.isFinishing());

        // The money arrives; the screen's own automatic check finds it and the order is placed.
        assertTrue(ShopServer.markPaid(email));
        Backend.waitFor(() -> text(pay, R.id.payStatus).startsWith("Payment received"));
        // While the order is placed, another tap on "paid" checks and buys nothing more.
        pay.findViewById(R.id.payPaid).performClick();
        assertEquals("Payment received ✓ — delivering…", text(pay, R.id.payStatus));
        Backend.waitFor(pay::isFinishing);
        assertEquals(ProcessingActivity.class.getName(), opened());
        assertTrue(Store.lastOrder.keys.startsWith("NFX1M-"));
    }

    @Test public void upiBackCancelUsdtAndFailures() {
        newUser();
        Store.addToCart(Store.byId(4), 1);
        PaymentActivity pay = methods();
        LinearLayout list = pay.findViewById(R.id.methodList);
        list.getChildAt(2).performClick();
        Backend.waitFor(() -> pay.findViewById(R.id.payBox).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.back).performClick();
        Backend.waitFor(() -> pay.findViewById(R.id.methods).getVisibility() == View.VISIBLE);
        assertEquals("Payment options", text(pay, R.id.title));
        list.getChildAt(2).performClick();
        Backend.waitFor(() -> pay.findViewById(R.id.payBox).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.payCancel).performClick();
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(pay::isFinishing);

        PaymentActivity usdt = methods();
        ((LinearLayout) usdt.findViewById(R.id.methodList)).getChildAt(3).performClick();
        Intent web = next();
        assertEquals(PayWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/webapp/checkout/"));
        assertTrue(usdt.isFinishing());

        PaymentActivity[] failed = {null};
        Backend.down(() -> {
            failed[0] = start(PaymentActivity.class, null);
            Backend.waitFor(() -> failed[0].findViewById(R.id.errBox).getVisibility() == View.VISIBLE);
            assertFalse(text(failed[0], R.id.errMsg).isEmpty());
        });
        failed[0].findViewById(R.id.retry).performClick();
        Backend.waitFor(() -> failed[0].findViewById(R.id.methods).getVisibility() == View.VISIBLE);
    }

    static PayWebActivity payWeb() {
        return start(PayWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayWebActivity.class)
                .putExtra("url", "https://pay.example/checkout/abc"));
    }

    @Test public void webPaymentLinksSuccessAndExit() {
        PayWebActivity a = payWeb();
        WebView w = a.findViewById(R.id.web);
        assertEquals("https://pay.example/checkout/abc", shadowOf(w).getLastLoadedUrl());
        WebViewClient client = shadowOf(w).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(w, "https://pay.example/step2"));
        assertTrue(client.shouldOverrideUrlLoading(w, "upi://pay?pa=x@upi"));
        assertEquals("upi://pay?pa=x@upi", next().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(w, "intent://pay#Intent;scheme=phonepe;package=com.phonepe.app;end"));
        assertEquals("phonepe", next().getScheme());
        assertTrue("other app callbacks are consumed", client.shouldOverrideUrlLoading(w, "someapp://cb"));
        assertNull(next());
        client.onPageFinished(w, "https://pay.example/unpaid?return=https://shop.example/success");
        assertNull(next());
        client.onPageFinished(w, "https://pay.example/Thank-You");
        Intent paid = next();
        assertTrue(paid.getBooleanExtra("ok", false));
        assertTrue(a.isFinishing());

        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            PayWebActivity b = payWeb();
            b.getOnBackPressedDispatcher().onBackPressed();
            AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Did you complete the payment?", ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
            d.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent after = next();
            if (button == DialogInterface.BUTTON_NEUTRAL) { assertNull(after); assertFalse(b.isFinishing()); }
            else assertEquals(button == DialogInterface.BUTTON_POSITIVE, after.getBooleanExtra("ok", true));
        }
    }

    @Test public void processingNotPaidOffersRetry() {
        ProcessingActivity p = start(ProcessingActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProcessingActivity.class).putExtra("ok", false));
        assertEquals("Payment Failed", text(p, R.id.title));
        assertEquals(View.VISIBLE, p.findViewById(R.id.failIcon).getVisibility());
        p.findViewById(R.id.retry).performClick();
        assertEquals(PaymentActivity.class.getName(), opened());
        assertTrue(p.isFinishing());
    }
}
