/*
 * Robolectric tests for the home, categories, listing, product, wishlist and notification screens,
 * plus direct checks of Store and Product rules, over the catalog that Backend serves. setUp
 * brings the server up and blocks until Api.bootstrap has filled Store, so every test starts with
 * the same six products. The static helpers host a fragment in a bare AppCompatActivity, force a
 * RecyclerView to lay out so its rows exist, read started intents, and drive the filter dialog and
 * the sort menu. AccountTest imports the same helpers.
 */
package com.renmelor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmelor.app.Backend;
import com.renmelor.app.R;

import com.renmelor.app.data.Api;
import com.renmelor.app.data.Product;
import com.renmelor.app.data.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The native shop's catalog screens on the server stand-in's catalog. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Waits for bootstrap to finish so Store.byId and the screens see the full catalog; a failed
     * bootstrap throws with the server's message.
     */
    @Before public void setUp() {
        Backend.up();
        boolean[] done = {false};
        Api.bootstrap(new Api.Cb() {
            public void ok(JSONObject j) { done[0] = true; }
            public void err(String m) { throw new AssertionError(m); }
        });
        Backend.waitFor(() -> done[0]);
    }

    static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    /**
     * Throws if nothing was started, which fails the test.
     */
    static String opened() { return next().getComponent().getClassName(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Shows a fragment the way any host activity would. */
    static AppCompatActivity host(Fragment f) {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    static View row(RecyclerView rv, int pos) {
        // A RecyclerView under Robolectric has no size until it is measured. This lays it out 1080
        // px wide and up to 8000 px tall so the holders for the visible positions exist. A
        // position outside that height returns null and throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Lists every row's name in adapter order; each call to row measures and lays out the list
        // again.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(row(rv, i), R.id.name));
        return out;
    }

    @Test public void homeShowsTheCatalogAndOpensItsScreens() {
        Store.clearCart();
        // Two of product 1 plus one of product 4 make the badge "3", so it counts quantity, not
        // lines.
        Store.addToCart(Store.byId(1), 2);
        Store.addToCart(Store.byId(4), 1);
        AppCompatActivity a = host(new HomeFragment());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scroll).getVisibility());
        RecyclerView cats = a.findViewById(R.id.cats), flash = a.findViewById(R.id.flash), grid = a.findViewById(R.id.grid);
        assertEquals("AI Tools", text(row(cats, 1), R.id.label));
        assertEquals("🤖", text(row(cats, 1), R.id.emoji));
        assertEquals(List.of("Netflix Premium 1 Month", "ChatGPT Plus 1 Month"), names(flash));
        assertEquals(4, grid.getAdapter().getItemCount());
        View card = row(grid, 0);
        assertEquals("₹499", text(card, R.id.price));
        assertEquals("₹649", text(card, R.id.old));
        assertTrue((((TextView) card.findViewById(R.id.old)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // 23% comes from (649 − 499) / 649 = 150 / 649 ≈ 23.1%, rounded down to 23.
        assertEquals("23% OFF", text(card, R.id.sale));
        assertEquals("Reseller rates are live", text(a, R.id.bannerTitle));
        assertEquals("This week", text(a, R.id.bannerSub));
        assertEquals("3", text(a, R.id.badge));

        card.performClick();
        // A product card opens the product screen with its id in the "id" extra.
        assertEquals(1, next().getIntExtra("id", 0));
        a.findViewById(R.id.cart).performClick();
        assertEquals(CartActivity.class.getName(), opened());
        a.findViewById(R.id.wish).performClick();
        assertEquals(WishlistActivity.class.getName(), opened());
        a.findViewById(R.id.bell).performClick();
        assertEquals(NotificationsActivity.class.getName(), opened());
        a.findViewById(R.id.seeAll).performClick();
        assertEquals("Featured", next().getStringExtra("title"));
        row(cats, 2).performClick();
        Intent chip = next();
        assertEquals(ListingActivity.class.getName(), chip.getComponent().getClassName());
        // A category chip opens ListingActivity with the category's key in the "cat" extra.
        assertEquals("software", chip.getStringExtra("cat"));
    }

    @Test public void homeWithoutFeaturedShowsAllProducts() {
        // With no featured products the grid shows all six.
        Store.featured = new ArrayList<>();
        assertEquals(6, ((RecyclerView) host(new HomeFragment()).findViewById(R.id.grid)).getAdapter().getItemCount());
    }

    @Test public void homeLoadingFailureAndRefresh() throws Exception {
        // An empty product list makes the fragment load from the server, which Backend.down keeps
        // unreachable for this block.
        Store.products = new ArrayList<>();
        Backend.down(() -> {
            AppCompatActivity a = host(new HomeFragment());
            // A placeholder skeleton shows while loading, then the empty state with a reason once
            // loading fails.
            assertEquals(View.VISIBLE, a.findViewById(R.id.skel).getVisibility());
            Backend.waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
            assertFalse(text(a, R.id.emptySub).isEmpty());
            assertEquals(View.GONE, a.findViewById(R.id.scroll).getVisibility());
        });
        AppCompatActivity a = host(new HomeFragment());
        Backend.waitFor(() -> a.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        assertEquals(6, Store.products.size());

        // A failed reload over shown data keeps the page and says why in a toast.
        Backend.down(() -> {
            a.findViewById(R.id.emptyBtn).performClick();
            Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.scroll).getVisibility());
        });
        // Pulling to refresh reloads the catalog.
        Store.products = new ArrayList<>();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe);
        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener field and calls onRefresh directly, as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Backend.waitFor(() -> Store.products.size() == 6);

        // Leaving home while a reload runs: its failure comes to a fragment that is gone.
        Backend.down(() -> {
            a.findViewById(R.id.emptyBtn).performClick();
            // The fragment is removed while its reload is still failing. Waiting until
            // Store.loading clears lets that failure reach the removed fragment; the test passes
            // as long as nothing crashes.
            a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().getFragments().get(0)).commitNow();
            Backend.waitFor(() -> !Store.loading);
        });
    }

    @Test public void categoriesListRowsAndOpenTheirListing() {
        AppCompatActivity a = host(new CategoriesFragment());
        View ott = row(a.findViewById(R.id.list), 0);
        assertEquals("🎬", text(ott, R.id.emoji));
        assertEquals("OTT", text(ott, R.id.label));
        // The category count is the number of products in it; OTT has three.
        assertEquals("3 products", text(ott, R.id.count));
        ott.performClick();
        Intent i = next();
        assertEquals("ott", i.getStringExtra("cat"));
        assertEquals("OTT", i.getStringExtra("title"));
    }

    /**
     * Opens a listing with a fixed title and the given category key and search text.
     */
    static ListingActivity listing(String cat, String q) {
        return Robolectric.buildActivity(ListingActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListingActivity.class)
                .putExtra("title", "T").putExtra("cat", cat).putExtra("q", q)).setup().get();
    }

    /**
     * Opens the filter dialog, clicks the option in the given group whose label matches exactly,
     * then presses apply, close or clear.
     */
    static void filter(ListingActivity a, int group, String option, int button) {
        a.findViewById(R.id.filter).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        LinearLayout opts = d.findViewById(group);
        for (int i = 0; i < opts.getChildCount(); i++)
            if (((TextView) opts.getChildAt(i)).getText().toString().equals(option)) opts.getChildAt(i).performClick();
        d.findViewById(button).performClick();
    }

    /**
     * Fires the sort menu's listener with the item at the given index, without showing the popup.
     */
    static void sort(ListingActivity a, int item) {
        a.findViewById(R.id.sort).performClick();
        ShadowPopupMenu pm = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        pm.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(item));
    }

    @Test public void listingFiltersSortsAndEmptyState() {
        assertEquals(List.of("Netflix Premium 1 Month", "Netflix Premium 3 Months", "Netflix Premium 12 Months"), names(listing("ott", "").findViewById(R.id.grid)));
        // The query "SOFTWARE " still finds two products, so search ignores case and trailing
        // spaces.
        assertEquals(List.of("Canva Pro 1 Year", "Windows 11 Pro Key"), names(listing("all", "SOFTWARE ").findViewById(R.id.grid)));

        ListingActivity a = listing("all", "");
        RecyclerView grid = a.findViewById(R.id.grid);
        sort(a, 1);
        // The sort option at index 1 puts product 1 (₹499) before product 5 (₹999), an order
        // consistent with rising payable price.
        assertEquals(List.of("Netflix Premium 1 Month", "Canva Pro 1 Year", "Windows 11 Pro Key", "Netflix Premium 3 Months",
                "ChatGPT Plus 1 Month", "Netflix Premium 12 Months"), names(grid));
        sort(a, 2);
        assertEquals("Netflix Premium 12 Months", names(grid).get(0));
        sort(a, 3);
        assertEquals("Windows 11 Pro Key", names(grid).get(0));
        filter(a, R.id.prices, "₹500 – ₹1,000", R.id.apply);
        // The price filter keeps the sort chosen before it, so the two matches stay in index-3
        // order.
        assertEquals(List.of("Windows 11 Pro Key", "Canva Pro 1 Year"), names(grid));
        filter(a, R.id.prices, "Under ₹500", R.id.close);
        // Close discards the option clicked in the dialog and keeps the earlier filter.
        assertEquals("closing keeps the list", 2, grid.getAdapter().getItemCount());
        filter(a, R.id.prices, "₹1,000+", R.id.apply);
        // Filters combine: nothing is both ₹1,000+ and 30%+ off, so the empty view replaces the
        // grid.
        filter(a, R.id.discs, "30%+", R.id.apply);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // Retry resets the filters, and all six products return.
        a.findViewById(R.id.retry).performClick();
        assertEquals(6, grid.getAdapter().getItemCount());
        filter(a, R.id.discs, "20%+", R.id.apply);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Clear removes the discount filter and brings back all six.
        filter(a, R.id.discs, "20%+", R.id.clear);
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    private static List<Integer> idsOf(List<Product> ps) {
        List<Integer> out = new ArrayList<>();
        for (Product p : ps) out.add(p.id);
        // Sorts by payable price so the checks below do not depend on the order relatedPlans
        // returns.
        out.sort((x, y) -> Store.byId(x).payable() - Store.byId(y).payable());
        return out;
    }

    static ProductActivity product(int id) {
        return Robolectric.buildActivity(ProductActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("id", id)).setup().get();
    }

    @Test public void productScreenPricesPlansHistoryAndActions() {
        Store.clearCart();
        ProductActivity a = product(1);
        assertEquals("Netflix Premium 1 Month", text(a, R.id.name));
        assertEquals("₹499", text(a, R.id.price));
        assertEquals("₹649", text(a, R.id.old));
        assertEquals("23% OFF", text(a, R.id.sale));
        assertEquals("4.5", text(a, R.id.rating));
        assertEquals("Instant delivery", text(a, R.id.instant));
        assertEquals("Genuine", text(a, R.id.badgeWarranty));
        assertEquals("Full replacement warranty", text(a, R.id.noticeTitle));
        LinearLayout bullets = a.findViewById(R.id.bullets);
        assertEquals(3, bullets.getChildCount());
        assertEquals("4K Ultra HD plan on your own profile", ((TextView) bullets.getChildAt(0)).getText().toString());
        // The description is shown as bullets, and the about block is hidden; product 5 below
        // shows the reverse.
        assertEquals(View.GONE, a.findViewById(R.id.about).getVisibility());

        // Price history is fetched from the server, so its section appears only after the reply.
        Backend.waitFor(() -> a.findViewById(R.id.phist).getVisibility() == View.VISIBLE);
        assertEquals("LOW\n₹499", text(a, R.id.phistLow));
        assertEquals("AVG\n₹541", text(a, R.id.phistAvg));
        assertEquals("HIGH\n₹599", text(a, R.id.phistHigh));
        assertEquals("Today is the lowest price in this range.", text(a, R.id.phistNote));
        // The range buttons recompute the average and high figures from another slice of the same
        // history.
        a.findViewById(R.id.phist1).performClick();
        assertEquals("AVG\n₹509", text(a, R.id.phistAvg));
        assertEquals("HIGH\n₹519", text(a, R.id.phistHigh));
        a.findViewById(R.id.phist3).performClick();
        assertEquals("AVG\n₹524", text(a, R.id.phistAvg));

        LinearLayout plans = a.findViewById(R.id.plans);
        assertEquals(3, plans.getChildCount());
        assertEquals("1 Year\n₹4,999", ((TextView) plans.getChildAt(2)).getText().toString());
        // Picking the second plan switches the screen to product 2 and hides the history until
        // that plan's history is loaded.
        plans.getChildAt(1).performClick();
        assertEquals("Netflix Premium 3 Months", text(a, R.id.name));
        assertEquals(View.GONE, a.findViewById(R.id.phist).getVisibility());

        a.findViewById(R.id.wish).performClick();
        // Wishing acts on the plan now shown, product 2, not product 1 that the screen opened
        // with.
        assertTrue(Store.wished(2));
        assertEquals("Saved to wishlist", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.add).performClick();
        assertEquals(1, Store.cartCount());
        a.findViewById(R.id.buy).performClick();
        // Buy adds one more of the plan already in the cart, so the quantity becomes 2, and then
        // opens checkout.
        assertEquals(2, Store.cart().get(0).qty);
        assertEquals(CheckoutActivity.class.getName(), opened());
        a.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the text is in the wrapped intent under EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Netflix Premium 3 Months https://store.example/plans/netflix-premium-3-months", share.getStringExtra(Intent.EXTRA_TEXT));

        ProductActivity asIs = product(5);
        assertEquals("Non-warranty", text(asIs, R.id.badgeWarranty));
        assertEquals("Sold as-is · no warranty", text(asIs, R.id.noticeTitle));
        assertEquals(View.GONE, asIs.findViewById(R.id.old).getVisibility());
        assertEquals(View.VISIBLE, asIs.findViewById(R.id.about).getVisibility());
        // An unknown id closes the screen.
        assertTrue(product(999).isFinishing());
    }

    @Test public void wishlistAndNotifications() {
        WishlistActivity none = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
        // toggleWish adds an id that is not yet saved; the wishlist grid then lists both products.
        Store.toggleWish(4);
        Store.toggleWish(6);
        WishlistActivity w = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        assertEquals(List.of("ChatGPT Plus 1 Month", "Windows 11 Pro Key"), names(w.findViewById(R.id.grid)));
        assertEquals(View.GONE, w.findViewById(R.id.empty).getVisibility());

        Store.orders = new ArrayList<>();
        NotificationsActivity n = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = n.findViewById(R.id.list);
        assertEquals("Netflix Premium 1 Month is on flash deal", text(row(list, 0), R.id.sub));
        // Row 2 asks a guest to sign in; after setUser, with no flash or featured products, only
        // the "caught up" row is left.
        assertEquals("Sign in to sync orders across devices", text(row(list, 2), R.id.sub));
        Store.flash = new ArrayList<>();
        Store.featured = new ArrayList<>();
        Store.setUser("Asha", "asha@example.com");
        NotificationsActivity empty = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals("You're all caught up", text(row(empty.findViewById(R.id.list), 0), R.id.title));
    }

    @Test public void storeAndProductRules() {
        // A null or empty category means all products; an unknown one gives none.
        assertEquals(6, Store.byCategory(null).size());
        assertEquals(6, Store.byCategory("").size());
        assertEquals(0, Store.byCategory("games").size());
        assertEquals(3, Store.search("4k").size());
        // A query of only spaces matches everything.
        assertEquals(6, Store.search("  ").size());
        // Related plans include the product itself: product 3 gives 1, 2 and 3, and product 4 has
        // only itself.
        assertEquals(List.of(1, 2, 3), idsOf(Store.relatedPlans(Store.byId(3))));
        assertEquals(List.of(4), idsOf(Store.relatedPlans(Store.byId(4))));
        assertTrue(Store.relatedPlans(null).isEmpty());

        assertEquals(499, Store.byId(1).payable());
        assertEquals(999, Store.byId(5).payable());
        // "NW" counts when it stands alone as a word in the name or on its own line in the
        // description, and "sold as is" counts in the description.
        assertTrue(Product.detectNonWarranty("Spotify NW", ""));
        assertTrue(Product.detectNonWarranty("Plan", "Sold as is"));
        assertTrue(Product.detectNonWarranty("Spotify", "NW\nOne screen.\nOne month."));
        // Letters inside longer words ("Canvas", "isolated", "Snwow") do not count, and a null
        // description is accepted.
        assertFalse(Product.detectNonWarranty("Canvas", "has isolated"));
        assertFalse(Product.detectNonWarranty("Snwow", null));
        // splitDesc breaks on CRLF line ends and bullet characters and drops the empty piece
        // between "••"; null gives an empty list.
        assertEquals(List.of("Intro", "A", "B"), ProductActivity.splitDesc("Intro\r\n• A••B"));
        assertTrue(ProductActivity.splitDesc(null).isEmpty());
    }
}
