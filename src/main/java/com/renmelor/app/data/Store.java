/*
 * Holds the app's shared state in static fields. Catalog and account data are replaced by
 * applyCatalog and applyMe when the Api calls succeed. Device-side data is kept in
 * SharedPreferences. The cart, wishlist and recent searches are stored as JSON arrays and re-read
 * on each access, so each getter returns a fresh copy and each change reads, edits and writes
 * back. init must run before any preference method, since they all use the prefs handle it sets.
 */
package com.renmelor.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** In-memory app state, hydrated from /app/api/bootstrap and /app/api/me, plus device preferences. */
public class Store {
    public static JSONObject catalog;
    /**
     * applyCatalog and applyMe assign new lists rather than editing these, so a reference taken
     * earlier keeps the old snapshot.
     */
    public static List<Product> products = new ArrayList<>();
    public static List<Category> categories = new ArrayList<>();
    public static List<Product> flash = new ArrayList<>();
    public static List<Product> featured = new ArrayList<>();
    public static JSONArray banners = new JSONArray();
    public static JSONArray txns = new JSONArray();
    public static List<Order> orders = new ArrayList<>();

    // user & branding
    public static int balance = 0;
    /**
     * These defaults hold until applyCatalog runs, which falls back to the same values when keys
     * are missing.
     */
    public static String brand = "RenmeLor", logo = "", support = "", wa = "";
    public static double usdRate = 83;

    // ui / cache coordination
    public static boolean loading = false;
    public static String lastError = "";
    /**
     * Set to the first entry of orders by applyMe, and left unchanged when a reply has no orders.
     */
    public static Order lastOrder;          // most recent order from /app/api/me
    public static String pendingLink = "";
    public static String payUrl = "";

    // payment flow
    public static String coupon = "";
    public static String payMethod = "upi";

    /**
     * Null until init; every preference method dereferences it.
     */
    private static SharedPreferences p;

    public static void init(Context ctx) {
        p = ctx.getSharedPreferences("renmelor", Context.MODE_PRIVATE);
    }

    /* ---- onboarding + session (device side; server session via Api.PrefCookieJar) ---- */
    public static boolean onboarded() { return p.getBoolean("onboarded", false); }
    public static void setOnboarded() { p.edit().putBoolean("onboarded", true).apply(); }
    public static boolean loggedIn() { return email() != null && !email().isEmpty(); }
    public static String email() { return p.getString("email", ""); }
    /**
     * Returns "Guest" only when no name was ever saved. setUser stores a null name as "", so after
     * that name() returns "".
     */
    public static String name() { return p.getString("name", "Guest"); }
    public static void setUser(String name, String email) {
        p.edit().putString("name", name == null ? "" : name)
                .putString("email", email == null ? "" : email).apply();
    }
    /**
     * Only the device-side identity and the pending token are dropped. Cart, wishlist, recents and
     * the server cookies stay; Api.clearCookies is what clears the cookies.
     */
    public static void logout() { p.edit().remove("name").remove("email").remove("wa_token").apply(); }

    // Pending WhatsApp token, stored as "token|savedAtMillis" and treated as expired
    // 10 minutes after it was saved.
    private static final long WA_TOKEN_TTL_MILLIS = 10 * 60 * 1000L;
    /**
     * A null or empty token clears the stored one instead of saving an empty value with a
     * timestamp.
     */
    public static void setWaToken(String t) {
        if (t == null || t.isEmpty()) { clearWaToken(); return; }
        p.edit().putString("wa_token", t + "|" + System.currentTimeMillis()).apply();
    }
    /**
     * Splits at the last '|', so a token containing '|' survives. For example, "abc|1000" gives
     * bar 3 and issuedAt 1000. At time 601001 the age is 600001, over the 600000 limit, so the
     * entry is removed and "" returned. A value with no bar, or with an empty token part, returns
     * "" without being cleared.
     */
    public static String waToken() {
        String raw = p.getString("wa_token", "");
        int bar = raw.lastIndexOf('|');
        if (bar <= 0) return "";
        long issuedAt;
        try { issuedAt = Long.parseLong(raw.substring(bar + 1)); }
        catch (Exception e) { return ""; }
        if (System.currentTimeMillis() - issuedAt > WA_TOKEN_TTL_MILLIS) { clearWaToken(); return ""; }
        return raw.substring(0, bar);
    }
    public static void clearWaToken() { p.edit().remove("wa_token").apply(); }

    /* ---- cart ---- */
    public static List<CartItem> cart() {
        // A malformed entry stops parsing, and the items read before it are returned.
        List<CartItem> out = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(p.getString("cart", "[]"));
            for (int i = 0; i < a.length(); i++) out.add(new CartItem(a.getJSONObject(i)));
        } catch (Exception ignored) {}
        return out;
    }
    public static void saveCart(List<CartItem> items) {
        JSONArray a = new JSONArray();
        for (CartItem c : items) a.put(c.toJson());
        p.edit().putString("cart", a.toString()).apply();
    }
    public static void addToCart(Product pr, int qty) {
        List<CartItem> items = cart();
        // Adding an id already present bumps its quantity, capped at 99: 97 plus 5 gives 99.
        for (CartItem c : items) if (c.id == pr.id) { c.qty = Math.min(99, c.qty + qty); saveCart(items); return; }
        items.add(new CartItem(pr, qty)); saveCart(items);
    }
    public static void setQty(int id, int qty) {
        List<CartItem> items = cart();
        for (Iterator<CartItem> it = items.iterator(); it.hasNext();) {
            CartItem c = it.next();
            // A zero or negative qty removes the line. The list is saved even when the id is
            // absent.
            if (c.id == id) { if (qty <= 0) it.remove(); else c.qty = Math.min(99, qty); }
        }
        saveCart(items);
    }
    public static void clearCart() { saveCart(new ArrayList<>()); }
    /**
     * Both re-read the cart from prefs on each call.
     */
    public static int cartCount() { int n = 0; for (CartItem c : cart()) n += c.qty; return n; }
    public static int cartTotal() { int t = 0; for (CartItem c : cart()) t += c.lineTotal(); return t; }

    /* ---- wishlist ---- */
    public static Set<Integer> wishlist() {
        // Insertion-ordered and duplicate-free, so toggling keeps the order in which ids were
        // first added.
        Set<Integer> out = new LinkedHashSet<>();
        try {
            JSONArray a = new JSONArray(p.getString("wish", "[]"));
            for (int i = 0; i < a.length(); i++) out.add(a.getInt(i));
        } catch (Exception ignored) {}
        return out;
    }
    /**
     * Returns the new state: true when the id was just added.
     */
    public static boolean toggleWish(int id) {
        Set<Integer> w = wishlist();
        boolean now;
        if (w.contains(id)) { w.remove(id); now = false; } else { w.add(id); now = true; }
        JSONArray a = new JSONArray();
        for (int x : w) a.put(x);
        p.edit().putString("wish", a.toString()).apply();
        return now;
    }
    public static boolean wished(int id) { return wishlist().contains(id); }

    /* ---- recent searches ---- */
    public static void addRecent(String q) {
        // Blank queries are ignored. The trimmed query moves to the front, any earlier copy is
        // removed, and the list is cut to 8. Adding "x" to eight entries keeps "x" and the first
        // seven.
        if (q == null || q.trim().isEmpty()) return;
        List<String> r = recents(); r.remove(q.trim());
        r.add(0, q.trim());
        if (r.size() > 8) r = r.subList(0, 8);
        JSONArray a = new JSONArray();
        for (String s : r) a.put(s);
        p.edit().putString("recent", a.toString()).apply();
    }
    public static List<String> recents() {
        List<String> out = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(p.getString("recent", "[]"));
            for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        } catch (Exception ignored) {}
        return out;
    }
    public static void clearRecents() { p.edit().putString("recent", "[]").apply(); }

    public static boolean alerts() { return p.getBoolean("alerts", true); }
    public static void setAlerts(boolean v) { p.edit().putBoolean("alerts", v).apply(); }

    /* ---- catalog queries ---- */
    public static Product byId(int id) {
        for (Product x : products) if (x.id == id) return x;
        return null;
    }
    public static Product bySlug(String s) {
        if (s == null) return null;
        // Matches the slug or the decimal id, so "42" finds product 42. The first match in catalog
        // order wins.
        for (Product x : products) if (s.equals(x.slug) || s.equals(String.valueOf(x.id))) return x;
        return null;
    }
    public static List<Product> byCategory(String cat) {
        List<Product> out = new ArrayList<>();
        // Null, empty or "all" returns a copy of the whole catalog.
        if (cat == null || cat.equals("all") || cat.isEmpty()) return new ArrayList<>(products);
        for (Product x : products) if (cat.equals(x.category)) out.add(x);
        return out;
    }
    public static List<Product> search(String q) {
        String s = q == null ? "" : q.trim().toLowerCase();
        List<Product> out = new ArrayList<>();
        for (Product x : products) {
            // An empty query returns every product. categoryName and desc are joined with a space,
            // so a query can span the end of one and the start of the other.
            if (s.isEmpty() || x.name.toLowerCase().contains(s) || x.category.toLowerCase().contains(s)
                    || (x.categoryName + " " + x.desc).toLowerCase().contains(s)) out.add(x);
        }
        return out;
    }
    public static List<Product> wishedProducts() {
        Set<Integer> w = wishlist(); List<Product> out = new ArrayList<>();
        for (Product x : products) if (w.contains(x.id)) out.add(x);
        return out;
    }
    /** Products in the same category whose name starts with the same first word; at most 4. */
    public static List<Product> relatedPlans(Product pr) {
        List<Product> out = new ArrayList<>();
        if (pr == null) return out;
        // The stem is the text before the first space: for "Pro Max 1Y" it is "Pro", compared
        // case-insensitively. pr matches itself when it is in products, so the fallback below only
        // fills in for a product outside the list.
        String stem = pr.name.split(" ")[0];
        for (Product x : products) if (x.category.equals(pr.category) && x.name.toLowerCase().startsWith(stem.toLowerCase()))
            out.add(x);
        if (out.isEmpty()) out.add(pr);
        // subList returns a view of the first four, not a copy.
        return out.size() > 4 ? out.subList(0, 4) : out;
    }

    /* ---- hydrate from API ---- */
    public static void applyCatalog(JSONObject j) {
        // Keeps the raw reply in catalog, then rebuilds every list. flash falls back to "fastest"
        // when its own array is absent or empty.
        catalog = j;
        brand = j.optString("brand", "RenmeLor"); logo = j.optString("logo");
        support = j.optString("support"); wa = j.optString("wa_number");
        usdRate = j.optDouble("usd_rate", 83);
        products = parse(j.optJSONArray("products"));
        featured = parse(j.optJSONArray("featured"));
        flash = parse(j.optJSONArray("flash"));
        if (flash.isEmpty()) flash = parse(j.optJSONArray("fastest"));
        banners = j.optJSONArray("banners") != null ? j.optJSONArray("banners") : new JSONArray();
        categories = new ArrayList<>();
        JSONArray ca = j.optJSONArray("categories");
        if (ca != null) for (int i = 0; i < ca.length(); i++) {
            JSONObject o = ca.optJSONObject(i);
            if (o != null) categories.add(new Category(o));
        }
        JSONObject u = j.optJSONObject("user");
        if (u != null) {
            // The stored email wins over the server's, which is only taken when none is saved.
            // Name and balance always follow the server.
            setUser(u.optString("name"), email().isEmpty() ? u.optString("email") : email());
            balance = u.optInt("balance");
        }
    }

    /**
     * Never changes the stored email, only the name and balance. It rebuilds orders and txns from
     * scratch.
     */
    public static void applyMe(JSONObject j) {
        JSONObject u = j.optJSONObject("user");
        if (u != null) { setUser(u.optString("name"), email()); balance = u.optInt("balance"); }
        orders = new ArrayList<>();
        JSONArray oa = j.optJSONArray("orders");
        if (oa != null) for (int i = 0; i < oa.length(); i++) {
            JSONObject o = oa.optJSONObject(i);
            if (o != null) orders.add(new Order(o));
        }
        txns = j.optJSONArray("txns") != null ? j.optJSONArray("txns") : new JSONArray();
        if (!orders.isEmpty()) lastOrder = orders.get(0);
    }

    /**
     * A missing array gives an empty list, and non-object entries are skipped.
     */
    private static List<Product> parse(JSONArray a) {
        List<Product> out = new ArrayList<>();
        if (a == null) return out;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) out.add(new Product(o));
        }
        return out;
    }
}
