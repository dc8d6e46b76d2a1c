/*
 * Launch screen that records any incoming link, starts the API bootstrap, plays a logo animation
 * and then routes to the right first screen. The intro, the exit fade and the hand-off are timed
 * with a main-thread Handler, and the gone flag makes go run once even though both the exit
 * animation and a backup timer call it. go reads Store.pendingLink and Store's onboarding and
 * login state to pick the destination, and it clears the task so this screen leaves the back
 * stack.
 */
package com.renmelor.app.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * A main-looper handler owns every delayed step, so onDestroy can cancel them all together.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by go on its first run; later go calls and pending animation steps check it and do
     * nothing.
     */
    private boolean gone;
    private ObjectAnimator glowPulse;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_splash);
        Uri data = getIntent().getData();
        // A link launch stores its URI text; a plain launcher start resets it to empty; any other
        // start without data keeps the previous value.
        if (data != null) Store.pendingLink = data.toString();
        else if (Intent.ACTION_MAIN.equals(getIntent().getAction())) Store.pendingLink = "";
        // Bootstrap is started here with callbacks that ignore the result.
        Api.bootstrap(new Api.Cb() {
            @Override public void ok(JSONObject j) { }
            @Override public void err(String m) { }
        });
        if (animationsDisabled()) {
            // System "remove animations" — still show logo, just no fancy motion.
            handler.postDelayed(this::go, 1400);
        } else {
            playIntro();
        }
    }

    /**
     * An animator duration scale of 0 means animations are turned off; if the setting cannot be
     * read, animations are treated as on.
     */
    private boolean animationsDisabled() {
        try {
            float scale = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            return scale == 0f;
        } catch (RuntimeException ignored) { return false; }
    }

    private void playIntro() {
        final View glow = findViewById(R.id.splashGlow);
        final View logo = findViewById(R.id.splashLogo);
        final View name = findViewById(R.id.splashName);
        final View rule = findViewById(R.id.splashRule);
        final View tag = findViewById(R.id.splashTag);
        final float lift = 24f * getResources().getDisplayMetrics().density;

        // Start hidden before layout.
        logo.setAlpha(0f); glow.setAlpha(0f); name.setAlpha(0f); name.setTranslationY(lift);
        rule.setScaleX(0f); tag.setAlpha(0f);

        // Posted to the logo so it runs after layout, when the widths and heights that centerPivot
        // uses are known.
        logo.post(() -> startIntro(glow, logo, name, rule, tag, lift));
        // Timeline: the intro starts after layout, the exit fade at 1600 ms and go at 2600 ms;
        // whichever go call comes first wins because of gone.
        handler.postDelayed(this::playExit, 1600);
        handler.postDelayed(this::go, 2600);
    }

    private void startIntro(View glow, View logo, View name, View rule, View tag, float lift) {
        // Skipped if navigation already happened or the activity is closing.
        if (gone || isFinishing() || isDestroyed()) return;
        centerPivot(logo);
        logo.setScaleX(0.6f); logo.setScaleY(0.6f); logo.setAlpha(0f);
        logo.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(520).setInterpolator(new OvershootInterpolator(1.4f)).start();

        centerPivot(glow);
        glow.setScaleX(0.7f); glow.setScaleY(0.7f); glow.setAlpha(0f);
        // The breathing pulse starts only after the 700 ms entrance finishes.
        glow.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(700)
                .withEndAction(this::startGlowBreath).start();

        name.setTranslationY(lift); name.setAlpha(0f);
        // Start delays of 220, 420 and 560 ms stagger the name, rule and tagline behind the logo.
        name.animate().translationY(0f).alpha(1f).setStartDelay(220).setDuration(420)
                .setInterpolator(new DecelerateInterpolator()).start();

        centerPivot(rule);
        rule.setScaleX(0f);
        rule.animate().scaleX(1f).setStartDelay(420).setDuration(380).start();

        tag.setAlpha(0f);
        tag.animate().alpha(1f).setStartDelay(560).setDuration(360).start();
    }

    private void startGlowBreath() {
        if (gone || isFinishing() || isDestroyed()) return;
        View glow = findViewById(R.id.splashGlow);
        if (glow == null) return;
        glowPulse = ObjectAnimator.ofPropertyValuesHolder(glow,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.7f));
        glowPulse.setDuration(1600);
        // Repeats forever, growing to 1.08x and dimming to 0.7 and then reversing, until onDestroy
        // cancels it.
        glowPulse.setRepeatCount(ObjectAnimator.INFINITE);
        glowPulse.setRepeatMode(ObjectAnimator.REVERSE);
        glowPulse.start();
    }

    private void playExit() {
        if (gone || isFinishing() || isDestroyed()) return;
        View root = splashRoot();
        // With no view to fade, navigation happens at once.
        if (root == null) { go(); return; }
        root.setPivotX(root.getWidth() / 2f);
        root.setPivotY(root.getHeight() / 2f);
        root.animate().alpha(0f).scaleX(1.04f).scaleY(1.04f).setDuration(220)
                .withEndAction(() -> { if (!isFinishing() && !isDestroyed()) go(); }).start();
    }

    /**
     * Prefers the inflated layout root under the content frame so the whole splash fades and
     * scales; falls back to the content view itself.
     */
    private View splashRoot() {
        View content = findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) content;
            if (vg.getChildCount() > 0) return vg.getChildAt(0);
        }
        return content;
    }

    /**
     * Uses the view's current size, so it gives a true center only after layout.
     */
    private static void centerPivot(View v) {
        v.setPivotX(v.getWidth() / 2f);
        v.setPivotY(v.getHeight() / 2f);
    }

    @Override protected void onDestroy() {
        // Cancels all pending exit and go callbacks so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (glowPulse != null) { glowPulse.cancel(); glowPulse = null; }
        super.onDestroy();
    }

    private void go() {
        if (gone) return; gone = true;
        // First priority: if waLoginUri yields a URI for the pending link, AuthActivity receives
        // it directly, ahead of the onboarding and login checks.
        Uri waLogin = MainActivity.waLoginUri(Store.pendingLink);
        if (waLogin != null) {
            Intent login = new Intent(this, AuthActivity.class);
            login.setData(waLogin);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
            return;
        }
        String inbox = MainActivity.inboxLink(Store.pendingLink);
        String wp = inbox == null ? MainActivity.productWebPath(Store.pendingLink) : null;
        String wu = (inbox == null && wp == null) ? MainActivity.siteWebUrl(Store.pendingLink) : null;
        // An inbox link always goes to MainActivity; otherwise onboarding comes first, then login,
        // then MainActivity.
        Class<?> to = (inbox != null) ? MainActivity.class
                : (!Store.onboarded() ? OnboardingActivity.class
                : (!Store.loggedIn() ? AuthActivity.class : MainActivity.class));
        Intent i = new Intent(this, to);
        if (inbox != null) i.setData(Uri.parse(inbox));
        else if ((wp != null || wu != null) && to == MainActivity.class && Store.pendingLink != null) {
            i.setData(Uri.parse(Store.pendingLink));
        }
        // Clearing the task removes this splash from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
