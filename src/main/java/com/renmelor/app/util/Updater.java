/*
 * Fetches the latest version from the server and, when its version code is above this build's and
 * above the code last stored as dismissed, shows a bottom-sheet dialog offering the APK. check
 * passes its optional after callback along so it runs when the flow ends: on a missing or
 * finishing activity, a request error, no newer version, or when the dialog closes or fails to
 * show. Closing the dialog in any way stores the server code in shared preferences, so that
 * version is not offered again. Downloads go through DownloadManager into Downloads, then fall
 * back to an external browser, then to a toast.
 */
package com.renmelor.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmelor.app.R;
import com.renmelor.app.data.Api;

import org.json.JSONObject;

/** Asks the server for the latest version; if it is newer and not yet dismissed, shows an update dialog. */
public final class Updater {
    /**
     * Name of the private preferences file holding the dismissed version code.
     */
    private static final String PREF_PREFS = "ott_updater";
    private static final String PREF_DISMISS_CODE = "dismissed_code";

    private Updater() {}

    /** Checks for an update without a follow-up action. */
    public static void check(final Activity activity) {
        check(activity, null);
    }

    public static void check(final Activity activity, final Runnable after) {
        // No request is made without a usable activity, but after still runs so callers waiting on
        // it can continue.
        if (activity == null || activity.isFinishing()) {
            if (after != null) after.run();
            return;
        }
        Api.get("/app/api/reseller-version", new Api.Cb() {
            public void ok(JSONObject d) {
                // A missing versionCode reads as 0 and never prompts. Example: server 9 with
                // nothing stored (0) prompts; server 9 with 9 stored skips.
                int serverCode = d.optInt("versionCode", 0);
                // 8 is the version code of this build
                if (serverCode > 8 && dismissedCode(activity) < serverCode) {
                    prompt(activity, d, after);
                } else if (after != null) {
                    after.run();
                }
            }

            // Request failures are silent; only the callback runs.
            public void err(String m) {
                if (after != null) after.run();
            }
        });
    }

    private static void prompt(final Activity activity, final JSONObject d, final Runnable onDone) {
        // The activity may have finished while the request was in flight, and a dialog cannot be
        // shown on it then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (onDone != null) onDone.run();
            return;
        }
        final String ver = d.optString("versionName", "new");
        final String notes = d.optString("notes", "").trim();
        final String url = httpsUrl(d.optString("url", "https://streamapp.example/app.apk"));
        final int serverCode = d.optInt("versionCode", 0);
        // One-element array so the lambdas can flip it; it lets finish be reached from both
        // buttons, the cancel listener and a failed show without running twice.
        final boolean[] closed = new boolean[]{false};

        // Runs once, however the dialog is closed
        final Runnable finish = () -> {
            if (!closed[0]) {
                closed[0] = true;
                rememberDismiss(activity, serverCode);
                if (onDone != null) onDone.run();
            }
        };

        final Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_update);

        final Window w = dlg.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setDimAmount(0.72f);
            w.setGravity(Gravity.BOTTOM);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Width is the screen minus 12dp on each side, capped at 420dp and floored at 280dp.
            // Example at density 2 and 1080px: available 1032, max 840, so 840. At 600px:
            // available 552 is below the 560 floor, so 560.
            int pad = Math.round(12 * dm.density);
            int availW = dm.widthPixels - pad * 2;
            int maxW = Math.round(420 * dm.density);
            int minW = Math.round(280 * dm.density);
            int width = Math.max(minW, Math.min(availW, maxW));
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With BOTTOM gravity, y lifts the sheet 10dp above the bottom edge.
            lp.y = Math.round(10 * dm.density);
            lp.horizontalMargin = 0f;
            w.setAttributes(lp);
        }

        // Back presses and outside taps cancel the dialog, which the listener below treats as a
        // dismissal.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);

        TextView title = dlg.findViewById(R.id.updTitle);
        TextView body = dlg.findViewById(R.id.updBody);
        if (title != null) title.setText("Version " + ver + " is ready");
        if (body != null) {
            String msg = notes.isEmpty()
                    ? "Tap Download APK. We'll save the file to Downloads — open it and tap Install."
                    : notes + "\n\nTap Download APK. We'll save the file to Downloads — open it and tap Install.";
            body.setText(msg);
        }

        // Sizing waits for show, when the decor view normally has a real width to measure against.
        dlg.setOnShowListener(di -> sizeSheet(activity, dlg));

        View download = dlg.findViewById(R.id.updDownload);
        if (download != null) {
            download.setOnClickListener(v -> {
                // Disabling the button blocks repeat taps from enqueuing the same download twice.
                v.setEnabled(false);
                openDownload(activity, url);
                try {
                    dlg.dismiss();
                } catch (Exception ignored) {}
                // Choosing Download also records the version, so the prompt is not shown again for
                // it.
                finish.run();
            });
        }
        View later = dlg.findViewById(R.id.updLater);
        if (later != null) {
            later.setOnClickListener(v -> {
                try {
                    dlg.dismiss();
                } catch (Exception ignored) {}
                finish.run();
            });
        }
        // The buttons call dismiss, which does not fire this listener, so each of them runs finish
        // itself.
        dlg.setOnCancelListener(di -> finish.run());

        try {
            dlg.show();
        } catch (Exception e) {
            // If show throws, finish still runs so the caller's callback is not lost.
            finish.run();
        }
    }

    private static int dismissedCode(Activity a) {
        try {
            // Read failures count as 0, so any newer server version is offered.
            return a.getSharedPreferences(PREF_PREFS, Activity.MODE_PRIVATE).getInt(PREF_DISMISS_CODE, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void rememberDismiss(Activity a, int serverCode) {
        // Codes of 0 or below are never stored, so a response without a versionCode cannot block
        // later prompts.
        if (a == null || serverCode <= 0) return;
        try {
            a.getSharedPreferences(PREF_PREFS, Activity.MODE_PRIVATE).edit()
                    .putInt(PREF_DISMISS_CODE, serverCode).apply();
        } catch (Exception ignored) {}
    }

    /** Caps the sheet at 82% of the screen height by shrinking the scroll area. */
    private static void sizeSheet(Activity activity, Dialog dlg) {
        Window window = dlg.getWindow();
        View scroll = dlg.findViewById(R.id.updScroll);
        View root = dlg.findViewById(R.id.updRoot);
        if (window == null || root == null) return;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example: a 2000px-tall screen gives a 1640px cap.
        int maxH = Math.round(dm.heightPixels * 0.82f);
        int winW = window.getDecorView().getWidth();
        // Before the first layout the decor width can be 0; 92% of the screen width stands in.
        if (winW <= 0) winW = Math.round(dm.widthPixels * 0.92f);
        root.measure(
                View.MeasureSpec.makeMeasureSpec(winW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxH, View.MeasureSpec.AT_MOST));
        int wantH = root.getMeasuredHeight();
        // AT_MOST limits the measurement to maxH, so reaching maxH means the content fills or
        // overflows the cap; anything shorter is left alone.
        if (wantH < maxH || scroll == null) return;
        // padH is the height of everything around the scroll area. Example: cap 1640, padH 400
        // gives the scroll area 1240, but never less than 88dp.
        int padH = root.getMeasuredHeight() - scroll.getMeasuredHeight();
        ViewGroup.LayoutParams sp = scroll.getLayoutParams();
        sp.height = Math.max(Math.round(88 * dm.density), maxH - padH);
        scroll.setLayoutParams(sp);
    }

    public static void openDownload(Activity a, String apiUrl) {
        if (a == null) return;
        String url = httpsUrl(apiUrl);
        // A null URL becomes empty through httpsUrl and ends here.
        if (url.isEmpty()) {
            Ui.toast(a, "Could not open download");
            return;
        }
        if (enqueueDownload(a, url, apkName(url))) return;
        if (openInBrowser(a, url)) return;
        Ui.toast(a, "Could not open download");
    }

    public static boolean isApkUrl(Uri uri) {
        if (uri == null) return false;
        String path = uri.getPath();
        // Only the path is checked, so a query string after ".apk" does not hide the match.
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    private static String httpsUrl(String u) {
        if (u == null) return "";
        u = u.trim();
        if (u.startsWith("http://")) u = "https://" + u.substring(7);
        return u;
    }

    private static String apkName(String url) {
        // Example: ".../files/app-v9.apk?x=1" gives "app-v9.apk"; any URL containing "reseller"
        // gets the fixed reseller name; a bare ".apk" segment fails the length check and falls to
        // the default.
        if (url.toLowerCase().contains("reseller")) return "RenmeLor-Reseller.apk";
        int slash = url.lastIndexOf('/');
        if (slash >= 0) {
            String n = url.substring(slash + 1);
            int q = n.indexOf('?');
            if (q >= 0) n = n.substring(0, q);
            if (n.toLowerCase().endsWith(".apk") && n.length() > 4) return n;
        }
        return "RenmeLor.apk";
    }

    private static boolean enqueueDownload(Activity a, String url, String fileName) {
        try {
            DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm == null) return false;
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
            req.setTitle(fileName);
            req.setDescription("RenmeLor update");
            req.setMimeType("application/vnd.android.package-archive");
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setAllowedOverMetered(true);
            req.setAllowedOverRoaming(true);
            try {
                // If the public Downloads directory throws, the file goes to the app's own
                // external Downloads directory instead.
                req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } catch (Exception e) {
                req.setDestinationInExternalFilesDir(a, Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            dm.enqueue(req);
            Ui.toast(a, "Downloading " + fileName);
            return true;
        } catch (Exception e) {
            // Any failure returns false so openDownload tries the browser next.
            return false;
        }
    }

    /** Opens the URL in another app's browser, preferring Chrome. */
    private static boolean openInBrowser(Activity a, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE limits matches to activities that accept links; NEW_TASK lets the browser
            // start in its own task.
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = a.getPackageManager();
            ComponentName pick = null;
            // Each match from another package replaces pick, so without Chrome the last match
            // wins; finding Chrome stops the loop with Chrome chosen.
            for (ResolveInfo ri : pm.queryIntentActivities(i, 0)) {
                if (ri.activityInfo == null) continue;
                if (a.getPackageName().equals(ri.activityInfo.packageName)) continue;
                pick = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                if ("com.android.chrome".equals(ri.activityInfo.packageName)) break;
            }
            // With no pick the intent stays implicit and the system resolves it; if startActivity
            // throws, false is returned and openDownload shows the toast.
            if (pick != null) i.setComponent(pick);
            a.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
