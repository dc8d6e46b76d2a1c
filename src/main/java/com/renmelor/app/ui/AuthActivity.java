/*
 * Signs the user in by one of three routes: a WhatsApp link, an emailed one-time code, or an email
 * and password. For WhatsApp, `submit` asks the server for a login token and `tick` polls it until
 * the server reports the link was tapped. The same token can also arrive by deep link (`takeLink`)
 * or be restored from `Store` after a relaunch (`resumeWaToken`). One main-thread `Handler` drives
 * both the resend countdown and the polling, and the shared fields `token`, `polling`,
 * `resendLeft` and `signup` decide what the UI shows. Every successful route ends in `goHome`.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

import org.json.JSONObject;

public class AuthActivity extends AppCompatActivity {
  private EditText phone, email, password, otp;
  private TextView msg, openWa, waitTitle, waitText;
  private Button login, tabWa, tabEmail, loginWithPassword, sendEmail, verifyEmail;
  private View waBox, emailBox, waitSpin, waitCard, emailPwHint;
  private TextView kicker, welcome, sub, modeLogin, modeSignup;
  private boolean signup = false;
  private boolean emailMode = false;
  /**
   * Seconds left before the WhatsApp link can be resent; above zero, the login button shows the
   * countdown instead of its normal label.
   */
  private int resendLeft = 0;
  /**
   * Runs both the countdown and the poll on the main thread; `onDestroy` removes every callback
   * posted to it.
   */
  private final Handler h = new Handler(Looper.getMainLooper());
  /**
   * WhatsApp login token being polled; empty means no WhatsApp sign-in is in progress.
   */
  private String token = "";
  /**
   * Checked at the start of each poll and before each reschedule, so setting it to false ends the
   * poll chain.
   */
  private boolean polling = false;

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(R.layout.activity_auth);
    Store.setOnboarded();
    phone = findViewById(R.id.phone);
    email = findViewById(R.id.email);
    password = findViewById(R.id.reviewPassword);
    otp = findViewById(R.id.otp);
    msg = findViewById(R.id.msg);
    openWa = findViewById(R.id.openWa);
    login = findViewById(R.id.login);
    tabWa = findViewById(R.id.tabWa);
    tabEmail = findViewById(R.id.tabEmail);
    loginWithPassword = findViewById(R.id.loginWithPassword);
    sendEmail = findViewById(R.id.sendEmail);
    verifyEmail = findViewById(R.id.verifyEmail);
    waBox = findViewById(R.id.waBox);
    emailBox = findViewById(R.id.emailBox);
    kicker = findViewById(R.id.authKicker);
    welcome = findViewById(R.id.welcome);
    sub = findViewById(R.id.authSub);
    modeLogin = findViewById(R.id.modeLogin);
    modeSignup = findViewById(R.id.modeSignup);
    waitCard = findViewById(R.id.waitCard);
    waitSpin = findViewById(R.id.waitSpin);
    waitTitle = findViewById(R.id.waitTitle);
    waitText = findViewById(R.id.waitText);
    emailPwHint = findViewById(R.id.emailPwHint);
    // A stored value starting with "+" is treated as a phone number and one containing "@" as an
    // email. `tick` can store a phone number in this same slot.
    if (!Store.email().isEmpty() && Store.email().startsWith("+")) phone.setText(Store.email());
    else if (!Store.email().isEmpty() && Store.email().contains("@")) email.setText(Store.email());

    login.setOnClickListener(x -> submit());
    phone.setOnEditorActionListener((v, id, e) -> {
      if (id == EditorInfo.IME_ACTION_GO || id == EditorInfo.IME_ACTION_DONE) { submit(); return true; }
      return false;
    });
    if (modeLogin != null) modeLogin.setOnClickListener(x -> setSignup(false));
    if (modeSignup != null) modeSignup.setOnClickListener(x -> setSignup(true));
    if (tabWa != null) tabWa.setOnClickListener(x -> showMode(false));
    if (tabEmail != null) tabEmail.setOnClickListener(x -> showMode(true));
    if (loginWithPassword != null) loginWithPassword.setOnClickListener(x -> loginWithPassword());
    if (sendEmail != null) sendEmail.setOnClickListener(x -> sendCode());
    if (verifyEmail != null) verifyEmail.setOnClickListener(x -> verifyCode());
    openWa.setOnClickListener(x -> openWhatsApp());
    // `takeLink` runs before `resumeWaToken`, so a token from a deep link takes priority and the
    // stored-token resume returns early.
    styleTabs(false);
    takeLink(getIntent());
    resumeWaToken();
  }

  private void setSignup(boolean on) {
    signup = on;
    if (modeLogin != null) {
      modeLogin.setBackgroundResource(on ? 0 : R.drawable.bg_segment_on);
      modeLogin.setTextColor(getColor(on ? R.color.muted : R.color.text));
    }
    if (modeSignup != null) {
      modeSignup.setBackgroundResource(on ? R.drawable.bg_segment_on : 0);
      modeSignup.setTextColor(getColor(on ? R.color.text : R.color.muted));
    }
    if (kicker != null) kicker.setText(on ? "New here?" : "Welcome back");
    if (welcome != null) welcome.setText(on ? "Create your\naccount" : getString(R.string.auth_title));
    if (sub != null) sub.setText(on
      ? "Just your WhatsApp number. Your account is ready after one tap on the link we send."
      : getString(R.string.auth_sub));
    // The label is changed only when idle (enabled, no countdown, no token), so "Resend in Ns" or
    // "Resend link" is not overwritten.
    if (login.isEnabled() && resendLeft <= 0 && token.isEmpty())
      login.setText(on ? "Sign up with WhatsApp" : "Continue with WhatsApp");
    if (emailPwHint != null) emailPwHint.setVisibility(on ? View.GONE : View.VISIBLE);
    if (password != null) password.setVisibility(on ? View.GONE : View.VISIBLE);
    if (loginWithPassword != null) loginWithPassword.setVisibility(on ? View.GONE : View.VISIBLE);
    // Once the code field is visible the button reads "Resend code", so its label is left alone.
    if (sendEmail != null && otp.getVisibility() != View.VISIBLE)
      sendEmail.setText(on ? "Email me a sign-up code" : "Email me a one-time code");
    setMsg("", false);
  }

  private void styleTabs(boolean emailTab) {
    int on = getColor(R.color.card2);
    // A tint of 0 is fully transparent, which leaves the unselected tab without a background.
    if (tabWa != null) tabWa.setBackgroundTintList(ColorStateList.valueOf(emailTab ? 0 : on));
    if (tabEmail != null) tabEmail.setBackgroundTintList(ColorStateList.valueOf(emailTab ? on : 0));
  }
  private void setMsg(String t, boolean err) { msg.setText(t); msg.setTextColor(getColor(err ? R.color.red : R.color.muted)); }

  private void openWhatsApp() {
    // Opens the first installed WhatsApp app that has a launch intent; if neither has one, it
    // opens wa.me in a viewer. Any failure is swallowed and nothing happens.
    String[] pkgs = {"com.whatsapp", "com.whatsapp.w4b"};
    for (String p : pkgs) {
      try {
        Intent launch = getPackageManager().getLaunchIntentForPackage(p);
        if (launch != null) { startActivity(launch); return; }
      } catch (Exception ignored) {}
    }
    try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/"))); }
    catch (Exception ignored) {}
  }

  private void showWaiting(String serverMsg) {
    if (waitCard == null) return;
    waitCard.setVisibility(View.VISIBLE);
    if (waitSpin != null) waitSpin.setVisibility(View.VISIBLE);
    if (waitTitle != null) waitTitle.setText("Check WhatsApp");
    // The text is only replaced for a non-empty message; `takeLink` passes "" and keeps the
    // layout's default text.
    if (waitText != null && serverMsg != null && !serverMsg.isEmpty())
      waitText.setText(serverMsg + " This screen signs you in on its own.");
    openWa.setVisibility(View.VISIBLE);
  }

  private void startResendTimer() {
    // The first run is posted at once and shows "Resend in 55s", then each second shows one less.
    // The run that finds 0 re-enables the button as "Resend link". The loop stops early if the
    // activity is finishing.
    resendLeft = 55;
    login.setEnabled(false);
    h.post(new Runnable() { @Override public void run() {
      if (isFinishing()) return;
      if (resendLeft <= 0) {
        login.setEnabled(true);
        login.setText("Resend link");
        return;
      }
      login.setText("Resend in " + resendLeft + "s");
      resendLeft--;
      h.postDelayed(this, 1000);
    }});
  }

  private void showMode(boolean isEmail) {
    emailMode = isEmail;
    if (waBox != null) waBox.setVisibility(isEmail ? View.GONE : View.VISIBLE);
    if (emailBox != null) emailBox.setVisibility(isEmail ? View.VISIBLE : View.GONE);
    if (tabWa != null) tabWa.setTextColor(getColor(isEmail ? R.color.muted : R.color.text));
    if (tabEmail != null) tabEmail.setTextColor(getColor(isEmail ? R.color.text : R.color.muted));
    styleTabs(isEmail);
    setMsg("", false);
  }

  private void sendCode() {
    String e = email.getText().toString().trim();
    if (!e.contains("@") || e.length() < 5) { setMsg("Enter a valid email address", true); return; }
    setMsg("Sending login code…", false);
    sendEmail.setEnabled(false);
    // On success the code field and verify button are revealed, and the server's message is shown
    // if it sends one.
    Api.emailStart(e, new Api.Cb() { public void ok(JSONObject r) {
      sendEmail.setEnabled(true);
      sendEmail.setText("Resend code");
      otp.setVisibility(View.VISIBLE);
      verifyEmail.setVisibility(View.VISIBLE);
      setMsg(r.optString("message", "Check your email for a 6-digit code."), false);
    }
    public void err(String m) { sendEmail.setEnabled(true); setMsg(m, true); }});
  }

  private void loginWithPassword() {
    String e = email.getText().toString().trim();
    String pass = password.getText().toString();
    if (!e.contains("@") || e.length() < 5) { setMsg("Enter a valid email address", true); return; }
    if (pass.isEmpty()) { setMsg("Enter your password", true); return; }
    setMsg("Signing in…", false);
    loginWithPassword.setEnabled(false);
    Api.emailPassword(e, pass, new Api.Cb() { public void ok(JSONObject r) {
      loginWithPassword.setEnabled(true);
      JSONObject u = r.optJSONObject("user");
      String name = u != null ? u.optString("name", "Member") : "Member";
      // If the response has no user object, the name defaults to "Member" and the email to the one
      // typed.
      Store.setUser(name, u != null ? u.optString("email", e) : e);
      Ui.toast(AuthActivity.this, "Signed in");
      goHome();
    }
    public void err(String msgText) { loginWithPassword.setEnabled(true); setMsg(msgText, true); }});
  }

  private void verifyCode() {
    String e = email.getText().toString().trim();
    String code = otp.getText().toString().trim();
    // Codes shorter than 4 characters are rejected locally; anything else is left to the server.
    if (code.length() < 4) { setMsg("Enter the 6-digit code from your email", true); return; }
    setMsg("Verifying…", false);
    verifyEmail.setEnabled(false);
    // On success the verify button stays disabled because `goHome` leaves this screen.
    Api.emailVerify(e, code, new Api.Cb() { public void ok(JSONObject r) {
      JSONObject u = r.optJSONObject("user");
      String name = u != null ? u.optString("name", "Member") : "Member";
      Store.setUser(name, u != null ? u.optString("email", e) : e);
      Ui.toast(AuthActivity.this, "Signed in");
      goHome();
    }
    public void err(String m) { verifyEmail.setEnabled(true); setMsg(m, true); }});
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the intent makes later `getIntent()` reads, such as the "force" check in `goHome`,
    // see the newest launch.
    setIntent(intent);
    takeLink(intent);
  }

  // Picks the WhatsApp login token from a deep link (or a link stored before the app opened).
  private void takeLink(Intent intent) {
    Uri data = intent == null ? null : intent.getData();
    // With no link on the intent, a link saved earlier in `Store.pendingLink` is used instead.
    if (data == null && Store.pendingLink != null && !Store.pendingLink.isEmpty()) {
      try { data = Uri.parse(Store.pendingLink); } catch (Exception ignored) {}
    }
    if (data == null) return;
    String t = "";
    // Accepts a custom-scheme link with host "wa-ok", where the token is the last path segment, or
    // a path under "/reseller/app/wa-ok/" or "/app/wa-ok/", where the token is the remainder. For
    // example, "/app/wa-ok/abc" gives "abc".
    if (("ott24x7rs".equals(data.getScheme()) || "renmelor".equals(data.getScheme())) && "wa-ok".equals(data.getHost()))
      t = data.getLastPathSegment() != null ? data.getLastPathSegment() : "";
    else {
      String path = data.getPath() == null ? "" : data.getPath();
      if (path.startsWith("/reseller/app/wa-ok/"))
        t = path.substring("/reseller/app/wa-ok/".length());
      else if (path.startsWith("/app/wa-ok/"))
        t = path.substring("/app/wa-ok/".length());
    }
    if (t.isEmpty()) return;
    // The saved link is cleared so it is not consumed again on a later launch.
    Store.pendingLink = "";
    token = t;
    Store.setWaToken(t);
    showMode(false);
    showWaiting("");
    if (waitTitle != null) waitTitle.setText("Signing you in…");
    setMsg("", false);
    // Polling starts whether or not the confirm call succeeds: `tick` runs immediately and
    // `startPoll` schedules another run 2 s later.
    Api.waConfirm(t, new Api.Cb() {
      public void ok(JSONObject r) { startPoll(); tick(); }
      public void err(String m) { startPoll(); tick(); }
    });
  }

  @Override protected void onDestroy() {
    // Stops polling and cancels pending countdown and poll runs so none of them touch views after
    // destruction.
    polling = false;
    h.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void submit() {
    // Strips everything but digits and "+"; 10 digits without "+" get the 91 prefix. For example,
    // "98765 43210" becomes "919876543210". The length check uses `num`, the digit count before
    // any prefix is added, so fewer than 10 digits is rejected.
    String raw = phone.getText().toString().trim().replaceAll("[^0-9+]", "");
    String num = raw.replace("+", "");
    if (!raw.startsWith("+") && num.length() == 10) raw = "91" + num;
    if (num.length() < 10) { setMsg("Enter your WhatsApp number (10 digits for India, or +country code)", true); return; }
    setMsg("Sending login link…", false);
    login.setEnabled(false);
    Api.waStart(raw, new Api.Cb() {
      public void ok(JSONObject r) {
        // The token is stored in `Store` as well so `resumeWaToken` can continue polling after a
        // relaunch.
        token = r.optString("token", "");
        Store.setWaToken(token);
        setMsg("", false);
        showWaiting(r.optString("message", "Login link sent to your WhatsApp."));
        startResendTimer();
        startPoll();
      }
      public void err(String m) { login.setEnabled(true); setMsg(m, true); }
    });
  }

  private void startPoll() {
    polling = true;
    h.postDelayed(this::tick, 2000);
  }

  private void tick() {
    // A poll is made only while polling is on, the activity is not finishing and a token exists.
    if (!polling || isFinishing() || token.isEmpty()) return;
    // An empty token in `Store` is treated as an expired link: polling stops and the waiting card
    // hides. The login button is restored only if the countdown has ended.
    if (Store.waToken().isEmpty()) {
      polling = false;
      token = "";
      if (waitCard != null) waitCard.setVisibility(View.GONE);
      setMsg("That login link has expired. Send a new one.", true);
      if (resendLeft <= 0) { login.setEnabled(true); login.setText(signup ? "Sign up with WhatsApp" : "Continue with WhatsApp"); }
      return;
    }
    Api.waPoll(token, new Api.Cb() { public void ok(JSONObject r) {
      // Not done yet: poll again in 2.5 s. After an error (see `err`), poll again in 4 s.
      if (!r.optBoolean("done")) { if (polling) h.postDelayed(() -> tick(), 2500); return; }
      JSONObject u = r.optJSONObject("user");
      String name = u != null ? u.optString("name", "Member") : "Member";
      // The stored identifier is the server's user phone if it gives one, else the typed digits,
      // else "wa".
      String num = phone.getText().toString().replaceAll("[^0-9+]", "");
      if ((u != null ? u.optString("phone", "") : "").length() > 0) num = u.optString("phone", "");
      Store.setUser(name, num.isEmpty() ? "wa" : num);
      if (waitTitle != null) waitTitle.setText("Signed in ✓");
      if (waitSpin != null) waitSpin.setVisibility(View.GONE);
      Ui.toast(AuthActivity.this, signup ? "Account ready": "Signed in");
      goHome();
    }
    public void err(String m) { if (polling) h.postDelayed(() -> tick(), 4000); }});
  }

  private void resumeWaToken() {
    // Skip if `takeLink` already set a token during this `onCreate`.
    if (!token.isEmpty()) return;
    String t = Store.waToken();
    if (!t.isEmpty()) {
      token = t;
      showMode(false);
      showWaiting("Login link already sent. Tap it in WhatsApp, then return here.");
      startPoll();
    }
  }

  private void goHome() {
    polling = false;
    // Clearing the stored token stops the next launch from resuming a finished sign-in.
    Store.clearWaToken();
    // Started for a result by checkout ("force"): hand the sign-in back instead of opening main.
    if (getIntent().getBooleanExtra("force", false)) { setResult(RESULT_OK); finish(); return; }
    // The task is cleared so Back from the main screen cannot return to sign-in.
    Intent i = new Intent(this, MainActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(i);
    finish();
  }
}
