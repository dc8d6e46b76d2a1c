/*
 * Robolectric tests for the launch screen, the onboarding pager and the sign-in screen, run
 * against the Backend test server. Each test builds an activity, sets text or clicks views, and
 * then reads the application's queue of started intents to see where the app went. Server replies
 * arrive off the test thread, so results are awaited with Backend.waitFor; timed UI steps are
 * advanced by idling the main looper. Store is static and outlives each activity, so one screen's
 * sign-in, token or onboarding flag is visible to the next screen built in the same test.
 */
package com.renmelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;
import com.renmelor.app.ui.AuthActivity;
import com.renmelor.app.ui.OnboardingActivity;
import com.renmelor.app.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/** Launch routing, onboarding and every sign-in path, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Runs before each test. Store.pendingLink is static, so clearing it stops a link saved by one
     * test from steering the splash in the next.
     */
    @Before public void setUp() {
        Backend.up();
        Store.pendingLink = "";
    }

    /**
     * Pops the oldest started intent that has not been read yet and returns null when none is
     * left. Tests use the null to prove that nothing else was launched.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A null intent throws here, so an assertion built on target also fails when no activity was
     * started.
     */
    private static String target(Intent i) { return i.getComponent().getClassName(); }

    /**
     * Starts the splash with the given launch intent and idles the main looper for 3 seconds,
     * longer than the 1.4 s delay measured in splashWithAnimationsOffRoutesAfter1400ms. It then
     * returns the first activity the splash started.
     */
    private static Intent splashRoutes(Intent launch) {
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Only sets the field's text. The screen reads it when a button is clicked, so each call must
     * come before the click it feeds.
     */
    private static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /**
     * A plain launcher intent with no data Uri, so routing depends on Store state alone, unlike
     * the link intents below.
     */
    private static Intent launcher() { return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER); }

    /**
     * The steps build on each other in order: onboarded with no user, then a signed-in user, then
     * a login link while signed in, then an inbox link after logout.
     */
    @Test public void splashRoutesOnceByStateAndLink() {
        Store.setOnboarded();
        assertEquals(AuthActivity.class.getName(), target(splashRoutes(launcher())));
        // A second read is null, which shows the splash starts exactly one activity per launch.
        assertNull("routes only once", next());

        Store.setUser("Asha", "asha@example.com");
        assertEquals(MainActivity.class.getName(), target(splashRoutes(launcher())));

        // A login link goes to sign-in ahead of everything, even when signed in.
        Intent wa = splashRoutes(new Intent(Intent.ACTION_VIEW, Uri.parse("https://media-portal.example/reseller/app/wa-ok/abcdef123456")));
        assertEquals(AuthActivity.class.getName(), target(wa));
        // The login link reaches AuthActivity with its data unchanged, so the token at the end of
        // the path is still there.
        assertEquals("https://media-portal.example/reseller/app/wa-ok/abcdef123456", wa.getDataString());

        Store.logout();
        // After logout an inbox link still goes to MainActivity. The forwarded data loses its last
        // segment: the path /inbox/order-42/x arrives as /inbox/order-42.
        Intent inbox = splashRoutes(new Intent(Intent.ACTION_VIEW, Uri.parse("https://media-portal.example/inbox/order-42/x")));
        assertEquals(MainActivity.class.getName(), target(inbox));
        assertEquals("https://media-portal.example/inbox/order-42", inbox.getDataString());
    }

    @Test public void splashWithAnimationsOffRoutesAfter1400ms() {
        // An animator duration scale of 0 is the system's "animations off" setting.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // Nothing has started after 1350 ms, and the next 100 ms bring the routing. Together they
        // pin the delay between 1350 and 1450 ms. This test never marks onboarding done, so the
        // target is OnboardingActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1350));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(OnboardingActivity.class.getName(), target(next()));
    }

    @Test public void onboardingPagesThenGetStartedOpensSignIn() {
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager2 pager = a.findViewById(R.id.pager);
        LinearLayout dots = a.findViewById(R.id.dots);
        Button btn = a.findViewById(R.id.btn);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, dots.getChildCount());
        String[] titles = {"RenmeLor Reseller", "Wholesale panel", "Login with WhatsApp"};
        for (int page = 0; page < 3; page++) {
            // Lets ViewPager2 finish the page change from the previous click before the shown page
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // ViewPager2 holds its pages in an internal RecyclerView, which is its first child.
            RecyclerView rv = (RecyclerView) pager.getChildAt(0);
            View shown = rv.getLayoutManager().findViewByPosition(page);
            assertEquals(titles[page], ((TextView) shown.findViewById(R.id.title)).getText().toString());
            // Only the current page's dot is checked; the active dot is 22 wide.
            assertEquals(22, dots.getChildAt(page).getLayoutParams().width);
            assertEquals(page == 2 ? "Get Started" : "Next", btn.getText().toString());
            // The flag stays false through the first two clicks. Only the click on the last page,
            // labelled Get Started, sets it.
            assertFalse(Store.onboarded());
            btn.performClick();
        }
        assertTrue(Store.onboarded());
        assertEquals(AuthActivity.class.getName(), target(next()));
        assertTrue(a.isFinishing());
    }

    @Test public void whatsAppSignInWaitsForTheLinkThenOpensMain() {
        ActivityController<AuthActivity> screen = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity a = screen.get();
        // After removing the space this is 9 digits, so the screen rejects it before any request
        // and no token is saved.
        type(a, R.id.phone, "98111 2233");
        a.findViewById(R.id.login).performClick();
        assertEquals("Enter your WhatsApp number (10 digits for India, or +country code)", text(a, R.id.msg));
        assertEquals("", Store.waToken());

        // Gives 7000000000 plus a remainder below 999999999, which is always a 10-digit number
        // (6000000002 to 7999999998 even if nanoTime is negative). A new number each run means the
        // server never sees a repeat.
        String number = String.valueOf(7000000000L + System.nanoTime() % 999999999L);
        type(a, R.id.phone, number);
        a.findViewById(R.id.login).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.waitCard).getVisibility() == View.VISIBLE);
        // A bare 10-digit number is sent with 91.
        assertEquals("Login link sent to +91" + number + " on WhatsApp. This screen signs you in on its own.", text(a, R.id.waitText));
        // The send starts a countdown from 5 seconds and disables the button until it ends.
        assertTrue(text(a, R.id.login).startsWith("Resend in 5"));
        assertFalse(a.findViewById(R.id.login).isEnabled());
        // Five seconds pass with nothing started, so the countdown ending does not sign the user
        // in; only the link can.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("not signed in before the link", next());

        // The user taps the link in WhatsApp; it reaches the running screen.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ott24x7rs://wa-ok/" + Store.waToken())));
        Backend.waitFor(() -> Store.loggedIn());
        // The phone number, with the +91 added for a bare 10-digit number, is stored as the
        // account's email field.
        assertEquals("+91" + number, Store.email());
        Intent main = next();
        assertEquals(MainActivity.class.getName(), target(main));
        assertEquals("", Store.waToken());
    }

    /**
     * Each pass signs out, requests a token on a throwaway screen, then feeds a link of one form
     * to the splash. All three forms must end in a signed-in MainActivity.
     */
    @Test public void loginLinkOfEachFormThroughSplashSignsIn() {
        for (String form : new String[] {"https://media-portal.example/reseller/app/wa-ok/", "renmelor://wa-ok/", "https://media-portal.example/app/wa-ok/"}) {
            Store.logout();
            ActivityController<AuthActivity> first = Robolectric.buildActivity(AuthActivity.class).setup();
            // The suffix changes each run. The check below expects spaces stripped, so for example
            // "+44 7700 900345" is stored as "+447700900345".
            type(first.get(), R.id.phone, "+44 7700 900" + (100 + System.nanoTime() % 800));
            first.get().findViewById(R.id.login).performClick();
            Backend.waitFor(() -> !Store.waToken().isEmpty());
            String token = Store.waToken();
            // The first screen is destroyed so the link cannot reach it; only the fresh
            // AuthActivity built from the splash's intent can use the token.
            first.destroy();

            Intent auth = splashRoutes(new Intent(Intent.ACTION_VIEW, Uri.parse(form + token)));
            AuthActivity a = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
            // Both conditions are needed: the session is saved before the screen finishes and
            // starts MainActivity.
            Backend.waitFor(() -> Store.loggedIn() && a.isFinishing());
            assertTrue(Store.email().startsWith("+447700900"));
            assertEquals(MainActivity.class.getName(), target(next()));
        }
    }

    @Test public void storedTokenResumesAndExpiresAfterTenMinutes() {
        // Puts a token in Store before the screen opens, so it starts in the waiting state without
        // a send.
        Store.setWaToken("feedfacecafe0001");
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.waitCard).getVisibility());
        assertEquals("Login link already sent. Tap it in WhatsApp, then return here. This screen signs you in on its own.", text(a, R.id.waitText));
        // Ten minutes pass on the wall clock the token was saved with.
        a.getSharedPreferences("renmelor", 0).edit()
                .putString("wa_token", "feedfacecafe0001|" + (System.currentTimeMillis() - 11 * 60_000L)).commit();
        // No click follows, so the screen has to recheck the token on its own to show this
        // message.
        Backend.waitFor(() -> text(a, R.id.msg).equals("That login link has expired. Send a new one."));
        assertEquals(View.GONE, a.findViewById(R.id.waitCard).getVisibility());
        assertTrue(a.findViewById(R.id.login).isEnabled());
    }

    @Test public void emailCodeChecksAddressThenCode() {
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        a.findViewById(R.id.tabEmail).performClick();
        // Rejected locally, with no request sent.
        type(a, R.id.email, "nope");
        a.findViewById(R.id.sendEmail).performClick();
        assertEquals("Enter a valid email address", text(a, R.id.msg));

        String email = "new" + System.nanoTime() + "@example.com";
        type(a, R.id.email, email);
        a.findViewById(R.id.sendEmail).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.otp).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.verifyEmail).getVisibility());
        assertEquals("Resend code", text(a, R.id.sendEmail));
        // Backend.printed returns the code the server printed for this exact address, which is why
        // each run uses a fresh address.
        String code = Backend.printed("Email code for " + email);

        // Picks a 6-digit code that differs from the real one: "111111" if the real code happens
        // to be "000000", otherwise "000000".
        type(a, R.id.otp, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.verifyEmail).performClick();
        Backend.waitFor(() -> text(a, R.id.msg).equals("That code is not right. Check the latest email."));
        assertFalse(Store.loggedIn());

        type(a, R.id.otp, code);
        a.findViewById(R.id.verifyEmail).performClick();
        Backend.waitFor(Store::loggedIn);
        assertEquals(email, Store.email());
        assertEquals(MainActivity.class.getName(), target(next()));
    }

    @Test public void passwordSignInAndItsErrors() throws Exception {
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        a.findViewById(R.id.tabEmail).performClick();
        type(a, R.id.email, "asha@example.com");
        a.findViewById(R.id.loginWithPassword).performClick();
        // An empty password is refused before any request.
        assertEquals("Enter your password", text(a, R.id.msg));

        type(a, R.id.reviewPassword, "wrong-one");
        a.findViewById(R.id.loginWithPassword).performClick();
        Backend.waitFor(() -> text(a, R.id.msg).equals("Wrong email or password"));

        type(a, R.id.reviewPassword, "reseller123");
        a.findViewById(R.id.loginWithPassword).performClick();
        Backend.waitFor(Store::loggedIn);
        assertEquals("Asha Reseller", Store.name());
        assertEquals(MainActivity.class.getName(), target(next()));
        // Another host gets no session, and its own cookie of the same name doesn't replace hers.
        assertEquals("Sign in first (auth required)", elsewhere("/app/api/me", null).optString("error"));
        String other = "other" + System.nanoTime() + "@example.com";
        // Signs another user in under localhost, which gives that host its own session cookie.
        elsewhere("/app/api/email/start", "{\"email\":\"" + other + "\"}");
        elsewhere("/app/api/email/verify", "{\"email\":\"" + other + "\",\"code\":\"" + Backend.printed("Email code for " + other) + "\"}");
        // A one-element array lets the anonymous callback write a result that the waiting test
        // thread reads.
        String[] name = {null};
        Api.me(new Api.Cb() {
            public void ok(JSONObject j) { name[0] = j.optJSONObject("user").optString("name"); }
            public void err(String m) { name[0] = m; }
        });
        Backend.waitFor(() -> name[0] != null);
        assertEquals("Asha Reseller", name[0]);
    }

    /** Api's own client sent to the same server under another host name (localhost, not 127.0.0.1). */
    private static JSONObject elsewhere(String path, String body) throws Exception {
        // Reads Api's private static OkHttpClient through reflection; get(null) works because the
        // field is static. Using that client means its cookie store is the one exercised.
        java.lang.reflect.Field http = Api.class.getDeclaredField("http");
        http.setAccessible(true);
        // Only the host name changes; the port and path prefix stay the same.
        Request.Builder r = new Request.Builder().url(Api.BASE.replace("127.0.0.1", "localhost") + path);
        // With a body the request is a JSON POST; with null it stays a GET.
        if (body != null) r.post(RequestBody.create(body, MediaType.get("application/json")));
        // try-with-resources closes the response. The body is parsed as JSON, so a reply that is
        // not JSON throws here.
        try (Response res = ((OkHttpClient) http.get(null)).newCall(r.build()).execute()) { return new JSONObject(res.body().string()); }
    }

    @Test public void forcedSignInFromCheckoutReturnsOk() {
        // The "force" extra marks the screen as opened for a result, as checkout does, rather than
        // as the app's entry point.
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra("force", true)).setup().get();
        a.findViewById(R.id.tabEmail).performClick();
        type(a, R.id.email, "asha@example.com");
        type(a, R.id.reviewPassword, "reseller123");
        a.findViewById(R.id.loginWithPassword).performClick();
        Backend.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A forced sign-in only returns RESULT_OK and starts nothing, so no MainActivity ends up
        // behind the caller.
        assertNull("no dashboard behind checkout", next());
    }

    @Test public void signUpSwitchAndTabsRelabelTheScreen() {
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Sign-up mode changes the labels and hides both password controls, since sign-up has no
        // password path.
        a.findViewById(R.id.modeSignup).performClick();
        assertEquals("New here?", text(a, R.id.authKicker));
        assertEquals("Sign up with WhatsApp", text(a, R.id.login));
        assertEquals("Email me a sign-up code", text(a, R.id.sendEmail));
        assertEquals(View.GONE, a.findViewById(R.id.reviewPassword).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loginWithPassword).getVisibility());

        // The WhatsApp/email tab and the login/sign-up mode change independently; switching tabs
        // keeps the current mode.
        a.findViewById(R.id.tabEmail).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.emailBox).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.waBox).getVisibility());

        a.findViewById(R.id.modeLogin).performClick();
        assertEquals("Welcome back", text(a, R.id.authKicker));
        assertEquals("Continue with WhatsApp", text(a, R.id.login));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginWithPassword).getVisibility());
        a.findViewById(R.id.tabWa).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.waBox).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.emailBox).getVisibility());
    }
}
