/*
 * Robolectric tests for the orders list, order detail, delivery, account, wallet, support,
 * settings and web document screens, plus Store.applyMe's merge rules. Fragments are shown through
 * CatalogTest.host, and started activities are read with CatalogTest.next and opened. call turns
 * Api's callback style into a blocking call, and signedInWithAnOrder uses it to run a real wallet
 * checkout on Backend, so the screens that fetch data have an order and a balance to show. setUp
 * resets the static order state in Store, which otherwise carries from one test to the next.
 */
package com.renmelor.app.ui;

import static com.renmelor.app.ui.CatalogTest.host;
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
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.Backend;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Order;
import com.renmelor.app.data.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Orders and account screens with the stand-in's signed-in reseller. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Store.orders, lastOrder and txns are static, so an order made by one test would otherwise
     * show up in another.
     */
    @Before public void setUp() {
        Backend.up();
        Store.orders = new ArrayList<>();
        Store.lastOrder = null;
        Store.txns = new org.json.JSONArray();
    }

    /** Runs one Api call to its reply and hands the reply back. */
    static JSONObject call(java.util.function.Consumer<Api.Cb> request) {
        JSONObject[] out = {null};
        request.accept(new Api.Cb() {
            public void ok(JSONObject j) { out[0] = j; }
            public void err(String m) { throw new AssertionError(m); }
        });
        Backend.waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Signs the seeded reseller in and has the server deliver one order from her wallet. */
    static void signedInWithAnOrder() {
        // The sign-in reply is not read. setUser then records the same account in Store by hand so
        // the screens see a signed-in user.
        call(cb -> Api.emailPassword("asha@example.com", "reseller123", cb));
        Store.setUser("Asha Reseller", "asha@example.com");
        // bootstrap loads the catalog so Store.byId(5) has a product to return.
        call(cb -> Api.bootstrap(cb));
        Store.clearCart();
        Store.addToCart(Store.byId(5), 1);
        // checkoutUrl returns a token for the current cart. buyCart then pays it with an empty
        // second argument and the server delivers the order.
        String token = call(cb -> Api.checkoutUrl(Store.cart(), cb)).optString("token");
        call(cb -> Api.buyCart(token, "", cb));
        Store.clearCart();
    }

    /**
     * Builds a local Order from JSON with a fixed amount of 1200, so tests can fill Store.orders
     * without the server.
     */
    static Order order(int id, String status, String keys) throws Exception {
        return new Order(new JSONObject().put("id", id).put("product_name", "Plan " + id).put("status", status)
                .put("amount", 1200).put("keys", keys).put("created_at", "2026-12-01"));
    }

    @Test public void ordersComeFromTheServerAndOpenTheirDetail() {
        signedInWithAnOrder();
        // The local list is emptied, so the rows below can only come from the server's reply.
        Store.orders = new ArrayList<>();
        AppCompatActivity a = host(new OrdersFragment());
        RecyclerView list = a.findViewById(R.id.list);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        View first = row(list, 0);
        assertEquals("Canva Pro 1 Year", text(first, R.id.name));
        // ₹999 is product 5's payable price, the item bought in signedInWithAnOrder.
        assertEquals("₹999", text(first, R.id.amount));
        // Both widths are above 0, so neither the name nor the amount is squeezed out of the row.
        assertTrue(first.findViewById(R.id.name).getWidth() > 0 && first.findViewById(R.id.amount).getWidth() > 0);
        assertEquals(a.getColor(R.color.green), ((TextView) first.findViewById(R.id.status)).getCurrentTextColor());
        first.findViewById(R.id.view).performClick();
        Intent detail = next();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the order's id under "id".
        assertEquals(Store.orders.get(0).id, detail.getIntExtra("id", 0));
        assertTrue(Store.balance > 0);
    }

    @Test public void orderTabsFilterAndEmptyState() throws Exception {
        // "Completed" is capitalised on purpose: the Done tab must still pick it out.
        Store.orders = new ArrayList<>(List.of(order(1, "processing", ""), order(2, "Completed", "K-1")));
        AppCompatActivity a = host(new OrdersFragment());
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(a.getColor(R.color.gold), ((TextView) row(list, 0).findViewById(R.id.status)).getCurrentTextColor());
        a.findViewById(R.id.tabDone).performClick();
        assertEquals("Plan 2", text(row(list, 0), R.id.name));
        assertEquals(1, list.getAdapter().getItemCount());
        // The selected tab's text turns white and the others are muted.
        assertEquals(a.getColor(R.color.white), ((TextView) a.findViewById(R.id.tabDone)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.muted), ((TextView) a.findViewById(R.id.tabAll)).getCurrentTextColor());
        a.findViewById(R.id.tabProc).performClick();
        assertEquals("Plan 1", text(row(list, 0), R.id.name));
        row(list, 0).performClick();
        assertEquals(1, next().getIntExtra("id", 0));

        // Replacing Store.orders and clicking the tab again filters the new list; a single
        // "delivered" order leaves Processing empty.
        Store.orders = new ArrayList<>(List.of(order(2, "delivered", "")));
        a.findViewById(R.id.tabProc).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Builds the activity with an "id" extra, the same way the list and detail screens start one
     * another.
     */
    static <T extends Activity> T open(Class<T> c, int id) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id)).setup().get();
    }

    @Test public void orderDetailAndDelivery() throws Exception {
        // setUp left no orders, so an order id that does not exist closes the screen.
        assertTrue("no order closes the screen", open(OrderDetailActivity.class, 5).isFinishing());
        Store.orders = new ArrayList<>(List.of(order(7, "delivered", "Code: NFX-1\nRedeem at https://media-portal.example/redeem/NFX-1 now"), order(8, "paid", "")));
        // lastOrder is set to order 8 on purpose, so the "get" click below can be seen moving it
        // to 7.
        Store.lastOrder = Store.orders.get(1);
        OrderDetailActivity d = open(OrderDetailActivity.class, 7);
        assertEquals("Plan 7", text(d, R.id.name));
        assertEquals("Order #7\n2026-12-01", text(d, R.id.meta));
        // 1200 is shown with a grouping comma as ₹1,200.
        assertEquals("₹1,200", text(d, R.id.amount));
        d.findViewById(R.id.help).performClick();
        assertEquals(SupportActivity.class.getName(), opened());
        d.findViewById(R.id.get).performClick();
        assertEquals(7, next().getIntExtra("id", 0));
        // Opening delivery from the detail screen also records that order as Store.lastOrder.
        assertEquals(7, Store.lastOrder.id);

        // Id 99 is not in the list, so the screen falls back to lastOrder, which the "get" click
        // set to order 7.
        OrderDetailActivity fallback = open(OrderDetailActivity.class, 99);
        assertEquals("Plan 7", text(fallback, R.id.name));
        Store.lastOrder = Store.orders.get(1);
        // Order 8 is "paid" with no keys, and its detail screen hides the delivery button.
        assertEquals(View.GONE, open(OrderDetailActivity.class, 8).findViewById(R.id.get).getVisibility());

        DeliveryActivity k = open(DeliveryActivity.class, 7);
        assertEquals("Delivered", text(k, R.id.status));
        assertTrue(text(k, R.id.keys).startsWith("Code: NFX-1"));
        k.findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) k.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Code: NFX-1\nRedeem at https://media-portal.example/redeem/NFX-1 now", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        k.findViewById(R.id.open).performClick();
        // The open button starts a view of the URL found inside the keys text; the trailing " now"
        // is not part of it.
        assertEquals("https://media-portal.example/redeem/NFX-1", next().getDataString());

        DeliveryActivity noLink = open(DeliveryActivity.class, 8);
        assertEquals("Delivery is processing. Check My Orders in a moment.", text(noLink, R.id.keys));
        assertEquals(View.GONE, noLink.findViewById(R.id.open).getVisibility());
        Store.lastOrder = null;
        // With no matching order and lastOrder null, the screen shows a generic "Your order" title
        // and no open button.
        DeliveryActivity none = open(DeliveryActivity.class, 0);
        assertEquals("Your order", text(none, R.id.name));
        assertEquals(View.GONE, none.findViewById(R.id.open).getVisibility());
    }

    @Test public void accountRowsAndLogOut() {
        AppCompatActivity guest = host(new AccountFragment());
        assertEquals("Guest", text(guest, R.id.name));
        assertEquals("Not signed in", text(guest, R.id.email));
        assertEquals("G", text(guest, R.id.avatar));
        // A guest gets 18 children. The indices below place row i at child 2i, and no Log out
        // entry appears at child 18.
        assertEquals(9 * 2, ((LinearLayout) guest.findViewById(R.id.rows)).getChildCount());

        call(cb -> Api.emailPassword("asha@example.com", "reseller123", cb));
        // The name starts lower case, but the avatar letter comes out upper case: "asha" shows
        // "A".
        Store.setUser("asha Reseller", "asha@example.com");
        AppCompatActivity a = host(new AccountFragment());
        assertEquals("A", text(a, R.id.avatar));
        assertEquals("asha@example.com", text(a, R.id.email));
        LinearLayout rows = a.findViewById(R.id.rows);
        // Row order: wishlist, My Orders, wallet, notifications, support, settings. The null entry
        // is the row that starts nothing when hosted here.
        String[] screens = {WishlistActivity.class.getName(), null, WalletActivity.class.getName(), NotificationsActivity.class.getName(),
                SupportActivity.class.getName(), SettingsActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            rows.getChildAt(i * 2).performClick();
            if (screens[i] == null) assertNull("My Orders has no tab to open in this build", next());
            else assertEquals(screens[i], opened());
        }
        String[] docs = {"/terms", "/privacy", "/account/delete"};
        for (int i = 0; i < docs.length; i++) {
            // Rows 6 to 8 open web documents and pass the path in the "path" extra.
            rows.getChildAt((6 + i) * 2).performClick();
            assertEquals(docs[i], next().getStringExtra("path"));
        }
        // When signed in, child 18 is a tenth entry, Log out.
        TextView logOut = (TextView) rows.getChildAt(18);
        assertEquals("Log out", logOut.getText().toString());
        logOut.performClick();
        assertFalse(Store.loggedIn());
        assertEquals(AuthActivity.class.getName(), opened());
        // The server session went with it: a bootstrap signs nobody back in, and Api.me is refused.
        call(cb -> Api.bootstrap(cb));
        assertFalse(Store.loggedIn());
        String[] refused = {null};
        Api.me(new Api.Cb() {
            public void ok(JSONObject j) {}
            public void err(String m) { refused[0] = m; }
        });
        Backend.waitFor(() -> refused[0] != null);
    }

    @Test public void walletAndSupportShowTheServersData() {
        signedInWithAnOrder();
        // The balance is zeroed so the check below can only pass once the wallet screen has loaded
        // it from the server.
        Store.balance = 0;
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        LinearLayout items = w.findViewById(R.id.items);
        Backend.waitFor(() -> items.getChildCount() > 0);
        assertEquals(CatalogTest.text(w, R.id.bal), com.renmelor.app.util.Money.inr(Store.balance));
        assertTrue(Store.balance > 0);
        assertTrue(text(items.getChildAt(0), R.id.name).startsWith("Order #"));
        // The wallet lists the order as a debit with a minus sign, for the ₹999 product.
        assertEquals("−₹999", text(items.getChildAt(0), R.id.amount));

        SupportActivity s = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("WhatsApp +919800012345", text(s, R.id.wa));
        s.findViewById(R.id.wa).performClick();
        // The WhatsApp row opens a web link for the same number, without the plus sign.
        assertEquals("https://wa.me/919800012345", next().getDataString());
        s.findViewById(R.id.mail).performClick();
        assertEquals("mailto:support@media-portal.example", next().getDataString());
    }

    @Test public void settingsAndDocuments() {
        Store.addRecent("netflix");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat alerts = s.findViewById(R.id.alerts);
        // Alerts start on. The setting is saved, so a fresh SettingsActivity reads the switch as
        // off.
        assertTrue(alerts.isChecked());
        alerts.performClick();
        assertFalse(Store.alerts());
        assertFalse(((SwitchCompat) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.alerts)).isChecked());
        s.findViewById(R.id.clear).performClick();
        assertTrue(Store.recents().isEmpty());
        s.findViewById(R.id.pw).performClick();
        assertEquals("Accounts use email login codes — no password to change.", ShadowToast.getTextOfLatestToast());
        assertEquals("Version 1.0.7 (8)", text(s, R.id.ver));

        // WebDocActivity.open only starts the activity. The test builds it from the queued intent,
        // and the page URL is a fixed base plus the path.
        WebDocActivity.open(s, "Privacy", "/privacy");
        WebDocActivity doc = Robolectric.buildActivity(WebDocActivity.class, next()).setup().get();
        assertEquals("Privacy", text(doc, R.id.title));
        assertEquals("https://streamapp.example/privacy", shadowOf((WebView) doc.findViewById(R.id.web)).getLastLoadedUrl());
        // With no extras the document screen loads the terms page.
        WebDocActivity terms = Robolectric.buildActivity(WebDocActivity.class).setup().get();
        assertEquals("https://streamapp.example/terms", shadowOf((WebView) terms.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test public void applyMeRules() throws Exception {
        Store.setUser("Old", "keep@example.com");
        // The JSON has no email, so the stored email is kept. The name and balance are replaced,
        // and the order's "name" and "price" keys map to Order name and amount.
        Store.applyMe(new JSONObject("{\"user\":{\"name\":\"New\",\"balance\":70},\"orders\":[{\"id\":3,\"name\":\"X\",\"price\":5}]}"));
        assertEquals("New", Store.name());
        assertEquals("keep@example.com", Store.email());
        assertEquals(70, Store.balance);
        assertEquals(5, Store.lastOrder.amount);
        assertEquals("X", Store.lastOrder.name);
        assertEquals(0, Store.txns.length());
        // An empty orders array empties the list but keeps the last order (id 3).
        Store.applyMe(new JSONObject("{\"orders\":[]}"));
        assertEquals(3, Store.lastOrder.id);
        assertTrue(Store.orders.isEmpty());
        // A null status does not count as delivered.
        assertFalse(order(1, null, "").delivered());
    }
}
