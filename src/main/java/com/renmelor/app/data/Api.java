/*
 * Sends JSON requests to the server under BASE and hands each result back through a Cb on the main
 * thread. Each endpoint helper builds a small JSON body or query string and goes through get or
 * post into exec. exec runs the call on a new thread, turns the reply into a JSONObject and picks
 * ok or err. init must run first, because it creates the shared OkHttpClient and the cookie jar
 * that every call, download and cookie sync uses. The jar keeps the server's cookies in
 * SharedPreferences so a session survives restarts, and syncCookies copies them into the WebView
 * store.
 */
package com.renmelor.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thin wrapper around OkHttp. Persists the session cookie between launches,
 * and can mirror it into the WebView cookie store.
 */
public class Api {
    /**
     * Read once when the class loads, from the api.base system property. It has no trailing slash,
     * so every path passed to get and post starts with "/". Product.imageUrl and the cookie jar's
     * host check use it too.
     */
    public static final String BASE = System.getProperty("api.base", "https://renmelor.com");

    /**
     * Each request ends in exactly one call, ok or err, and it is always posted to the main
     * thread. Implementations can therefore touch views and Store directly.
     */
    public interface Cb { void ok(JSONObject j); void err(String msg); }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Every result from a worker thread is delivered through this handler.
     */
    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * Both stay null until init runs. A request made before then fails inside its worker thread
     * and arrives as err.
     */
    private static OkHttpClient http;
    private static PrefCookieJar jar;

    /**
     * Calling this again replaces both the client and the jar, and reloads cookies from prefs.
     * Redirects are followed, so a 3xx reply reaches exec as the final response.
     */
    public static void init(Context ctx) {
        jar = new PrefCookieJar(ctx);
        http = new OkHttpClient.Builder()
                .cookieJar(jar)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }

    /* ---- catalog & session ---- */
    public static void bootstrap(Cb cb) {
        // The flag is raised before the request and lowered in whichever callback fires.
        Store.loading = true;
        get("/app/api/bootstrap", new Cb() {
            // Store is updated before the caller's callback runs, so the caller already sees the
            // new catalog and an empty lastError.
            public void ok(JSONObject j) { Store.loading = false; Store.lastError = ""; Store.applyCatalog(j); cb.ok(j); }
            public void err(String m) { Store.loading = false; Store.lastError = m; cb.err(m); }
        });
    }

    public static void me(Cb cb) {
        get("/app/api/me", new Cb() {
            // Same order as bootstrap: Store.applyMe runs first, then the caller's callback.
            public void ok(JSONObject j) { Store.applyMe(j); cb.ok(j); }
            public void err(String m) { cb.err(m); }
        });
    }

    /* ---- auth (WhatsApp, email, guest) ---- */
    public static void waStart(String phone, Cb cb) {
        // Exceptions from building the body are swallowed here and in the helpers below. The
        // request is still sent with whatever fields were set.
        JSONObject b = new JSONObject();
        try { b.put("phone", phone); b.put("kind", "reseller"); } catch (Exception ignored) {}
        post("/app/api/wa/start", b, cb);
    }

    /**
     * The token travels in the query string, so Uri.encode escapes it. A raw '&' or '+' in it
     * would otherwise change the parameters.
     */
    public static void waPoll(String token, Cb cb) {
        get("/app/api/wa/poll?token=" + Uri.encode(token), cb);
    }

    public static void waConfirm(String token, Cb cb) {
        JSONObject b = new JSONObject();
        try { b.put("token", token); } catch (Exception ignored) {}
        post("/app/api/wa/confirm", b, cb);
    }

    public static void emailStart(String email, Cb cb) {
        JSONObject b = new JSONObject();
        try { b.put("email", email); b.put("kind", "reseller"); } catch (Exception ignored) {}
        post("/app/api/email/start", b, cb);
    }

    public static void emailVerify(String email, String code, Cb cb) {
        JSONObject b = new JSONObject();
        try { b.put("email", email); b.put("code", code); b.put("kind", "reseller"); } catch (Exception ignored) {}
        post("/app/api/email/verify", b, cb);
    }

    public static void emailPassword(String email, String password, Cb cb) {
        JSONObject b = new JSONObject();
        try { b.put("email", email); b.put("password", password); b.put("kind", "reseller"); } catch (Exception ignored) {}
        post("/app/api/email/password", b, cb);
    }

    /**
     * Guest sign-up and its code check live under /account rather than /app/api, and they send no
     * kind field.
     */
    public static void guest(String email, Cb cb) {
        JSONObject b = new JSONObject();
        try { b.put("email", email); } catch (Exception ignored) {}
        post("/account/guest", b, cb);
    }

    public static void verify(String email, String code, Cb cb) {
        JSONObject b = new JSONObject();
        try { b.put("email", email); b.put("code", code); } catch (Exception ignored) {}
        post("/account/guest/verify", b, cb);
    }

    /* ---- checkout ---- */
    public static void checkoutUrl(List<CartItem> items, Cb cb) {
        // Builds {"items":[...]} in cart order. For lines id 3 qty 1 and id 7 qty 2, the array is
        // [{"id":3,"qty":1},{"id":7,"qty":2}]. An empty list sends an empty array. A null list
        // throws inside the try, so the body goes out as {}.
        JSONObject b = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            for (CartItem c : items) {
                JSONObject o = new JSONObject();
                o.put("id", c.id); o.put("qty", c.qty);
                arr.put(o);
            }
            b.put("items", arr);
        } catch (Exception ignored) {}
        post("/api/web-checkout", b, cb);
    }

    /* ---- payments (/webapp/api/pay/*) ---- */
    public static void payMethods(Cb cb) {
        post("/webapp/api/pay/methods", new JSONObject(), cb);
    }

    /**
     * cart_token and voucher_code are added only when non-empty, so a blank voucher is left out
     * rather than sent as "".
     */
    public static void payCreate(int methodId, int amount, String cartToken, String voucher, Cb cb) {
        JSONObject b = new JSONObject();
        try {
            b.put("method_id", methodId);
            b.put("amount", amount);
            if (cartToken != null && !cartToken.isEmpty()) b.put("cart_token", cartToken);
            if (voucher != null && !voucher.isEmpty()) b.put("voucher_code", voucher);
        } catch (Exception ignored) {}
        post("/webapp/api/pay/create", b, cb);
    }

    public static void payVerify(long since, Cb cb) {
        JSONObject b = new JSONObject();
        try { b.put("since", since); } catch (Exception ignored) {}
        post("/webapp/api/pay/verify", b, cb);
    }

    public static void payConfirmUtr(String utr, Cb cb) {
        JSONObject b = new JSONObject();
        // A null utr is sent as an empty string rather than leaving the key out.
        try { b.put("utr", utr == null ? "" : utr); } catch (Exception ignored) {}
        post("/webapp/api/pay/confirm-utr", b, cb);
    }

    public static void payCancel(Cb cb) {
        post("/webapp/api/pay/cancel", new JSONObject(), cb);
    }

    /**
     * With no token and no voucher the body is {}, the same as payMethods and payCancel send.
     */
    public static void buyCart(String cartToken, String voucher, Cb cb) {
        JSONObject b = new JSONObject();
        try {
            if (cartToken != null && !cartToken.isEmpty()) b.put("cart_token", cartToken);
            if (voucher != null && !voucher.isEmpty()) b.put("voucher_code", voucher);
        } catch (Exception ignored) {}
        post("/webapp/api/buy", b, cb);
    }

    /* Download a URL into a local file, upgrading plain http to https. */
    public static void download(String url, File out, Cb cb) {
        if (url != null && url.startsWith("http://")) url = "https://" + url.substring(7);
        final String u = url;
        new Thread(() -> {
            // Runs on its own thread with the shared client, so the session cookies go along. A
            // non-2xx status reports "Download failed" without opening out. Otherwise out is
            // overwritten in 8 KB chunks.
            try (Response r = http.newCall(new Request.Builder().url(u).build()).execute()) {
                if (!r.isSuccessful() || r.body() == null) {
                    UI.post(() -> cb.err("Download failed"));
                    return;
                }
                try (InputStream in = r.body().byteStream();
                     FileOutputStream fo = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192]; int n;
                    while ((n = in.read(buf)) != -1) fo.write(buf, 0, n);
                }
                // Success carries {"ok":true}; the fallback branch only covers a put that throws.
                UI.post(() -> { try { cb.ok(new JSONObject().put("ok", true)); } catch (Exception e) { cb.ok(new JSONObject()); } });
            } catch (Exception e) {
                UI.post(() -> cb.err(e.getMessage() == null ? "Download failed" : e.getMessage()));
            }
        }).start();
    }

    /* ---- transport ---- */
    public static void get(String path, Cb cb) {
        // get and post only build the request and hand it to exec, so both return at once.
        Request req = new Request.Builder().url(BASE + path)
                .header("Accept", "application/json").get().build();
        exec(req, cb);
    }

    public static void post(String path, JSONObject body, Cb cb) {
        Request req = new Request.Builder().url(BASE + path)
                .header("Accept", "application/json")
                .post(RequestBody.create(body == null ? "{}" : body.toString(), JSON)).build();
        exec(req, cb);
    }

    /** Copy the app's persisted session cookie into the WebView jar. */
    public static void syncCookies() {
        // Does nothing before init. Only cookies the jar would send to BASE's root are copied.
        // Each is written as name, value and path with Secure added, and flush writes the WebView
        // store to disk.
        if (jar == null) return;
        try {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            HttpUrl host = HttpUrl.parse(BASE + "/");
            if (host == null) return;
            for (Cookie c : jar.loadForRequest(host)) {
                String p = c.path() == null ? "/" : c.path();
                cm.setCookie(BASE, c.name() + "=" + c.value() + "; Path=" + p + "; Secure");
            }
            cm.flush();
        } catch (Exception ignored) {}
    }

    /**
     * Clears the app jar and its prefs first, then every WebView cookie, not just the ones
     * syncCookies copied. The null argument means no completion callback is wanted.
     */
    public static void clearCookies() {
        if (jar != null) jar.clear();
        try {
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookies(null); cm.flush();
        } catch (Exception ignored) {}
    }

    /**
     * The body is read as a string and parsed as JSON. A non-JSON body is wrapped as {"ok":
     * <status was 2xx>, "raw": body}. The result goes to err only when the status is not 2xx and
     * the JSON has no true ok. For example, 500 with {"error":"Out of stock"} gives err("Out of
     * stock"), and 404 with an HTML page gives err("Request failed (404)"). 500 with {"ok":true}
     * goes to ok. 200 with {"ok":false} also goes to ok, so callers must check the flag
     * themselves.
     */
    private static void exec(Request req, Cb cb) {
        new Thread(() -> {
            try (Response r = http.newCall(req).execute()) {
                String body = r.body() != null ? r.body().string() : "{}";
                JSONObject j;
                try { j = new JSONObject(body); }
                catch (Exception e) { j = new JSONObject(); j.put("ok", r.isSuccessful()); j.put("raw", body); }
                final JSONObject out = j;
                if (!r.isSuccessful() && !out.optBoolean("ok", false)) {
                    final String msg = out.optString("error", "Request failed (" + r.code() + ")");
                    UI.post(() -> cb.err(msg));
                } else {
                    UI.post(() -> cb.ok(out));
                }
            } catch (Exception e) {
                // Network failures, timeouts and any other exception land here; a null message
                // becomes "Network error".
                UI.post(() -> cb.err(e.getMessage() == null ? "Network error" : e.getMessage()));
            }
        }).start();
    }

    /* Cookie persister — survives process restarts so the session stays "logged in". */
    static class PrefCookieJar implements CookieJar {
        /**
         * Cookies are stored under key "c" as a JSON array of Set-Cookie style strings.
         */
        private final SharedPreferences sp;
        /**
         * Replaced with a new list on every change rather than mutated; all access goes through
         * synchronized methods.
         */
        private List<Cookie> mem = new ArrayList<>();

        /**
         * Each saved string is parsed back against BASE's root URL, and entries that Cookie.parse
         * rejects are skipped. A read error stops the loop, keeping the cookies parsed before it.
         */
        PrefCookieJar(Context ctx) {
            sp = ctx.getSharedPreferences("ott_cookies", Context.MODE_PRIVATE);
            try {
                JSONArray arr = new JSONArray(sp.getString("c", "[]"));
                for (int i = 0; i < arr.length(); i++) {
                    Cookie c = Cookie.parse(HttpUrl.parse(BASE + "/"), arr.getString(i));
                    if (c != null) mem.add(c);
                }
            } catch (Exception ignored) {}
        }

        /**
         * Synchronized with saveFromResponse, so a save in progress finishes before the set is
         * emptied and the prefs key removed.
         */
        synchronized void clear() { mem = new ArrayList<>(); sp.edit().remove("c").apply(); }

        /**
         * Only cookies that BASE's host sets are kept. They are merged by name: stored first, then
         * incoming, and a later one replaces an earlier one in place. For example [a, sid] plus
         * [sid'] gives [a, sid']. One that comes already expired removes its name. The whole set
         * is rewritten to prefs.
         */
        @Override public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // The host must match exactly. A response from any other host, subdomains included, is
            // ignored and leaves the stored set as it is.
            if (!url.host().equals(HttpUrl.get(BASE).host())) return;
            Map<String, Cookie> byName = new LinkedHashMap<>();
            for (Cookie o : mem) byName.put(o.name(), o);
            for (Cookie c : cookies) byName.put(c.name(), c);
            // This also drops stored cookies that have expired since they were saved. Cookies sent
            // without an expiry get OkHttp's far-future expiresAt, so they are kept and persisted
            // as well.
            byName.values().removeIf(c -> c.expiresAt() < System.currentTimeMillis());
            mem = new ArrayList<>(byName.values());
            JSONArray arr = new JSONArray();
            // Cookie.toString gives the Set-Cookie form that the constructor parses back.
            for (Cookie c : mem) arr.put(c.toString());
            sp.edit().putString("c", arr.toString()).apply();
        }

        /**
         * Returns a new list on each call, so syncCookies can iterate it while another thread
         * replaces mem.
         */
        @Override public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            // Only the cookies whose domain, path and Secure flag match the URL are sent.
            List<Cookie> out = new ArrayList<>();
            if (mem != null) for (Cookie c : mem) if (c.matches(url)) out.add(c);
            return out;
        }
    }
}
