/*
 * Shows one product's detail screen: it looks up the product by the integer id extra, fills the
 * views in bind, and wires the share, wishlist, add-to-cart and buy buttons. The current product
 * lives in the field p, which the plan tiles replace before calling bind again, so every listener
 * that reads p acts on whichever plan was picked last. bind also fills the warranty, description
 * and price-history sections. Price history arrives asynchronously from Api; a counter token
 * discards replies for a product no longer shown, and the parsed points are kept so the 1, 3 and 6
 * month buttons can re-filter them without another request.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Product;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductActivity extends AppCompatActivity {

    private Product p;
    /**
     * Full parsed price history for the current product, in reply order; showRange filters copies
     * of it and never changes the list itself.
     */
    private final List<PriceChartView.Pt> histPoints = new ArrayList<>();
    /**
     * Selected range in days (30, 90 or 180); reset to 180 on each load and used to pick the note
     * text and the highlighted button.
     */
    private int histDays = 180;
    /**
     * Incremented on every loadHistory call; a reply is applied only if it still carries the
     * latest value.
     */
    private int histToken;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_product);
        // A missing extra falls back to id 0; if Store has no product for the id, the screen
        // closes at once instead of binding a null product.
        p = Store.byId(getIntent().getIntExtra("id", 0));
        if (p == null) {
            finish();
            return;
        }

        Ui.bar(this, "");
        bind();

        // Reads p at tap time, so after picking another plan tile the shared text names that plan.
        findViewById(R.id.share).setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, p.name + " https://store.example/plans/" + p.slug);
            startActivity(Intent.createChooser(i, "Share"));
        });

        ImageView wish = findViewById(R.id.wish);
        // The initial heart reflects the stored wishlist state; the click handler uses
        // toggleWish's return value for the new state.
        wish.setImageResource(Store.wished(p.id) ? R.drawable.ic_heart : R.drawable.ic_heart_off);
        wish.setOnClickListener(v -> {
            boolean on = Store.toggleWish(p.id);
            wish.setImageResource(on ? R.drawable.ic_heart : R.drawable.ic_heart_off);
            Ui.toast(this, on ? "Saved to wishlist" : "Removed");
        });

        findViewById(R.id.add).setOnClickListener(v -> {
            Store.addToCart(p, 1);
            Ui.toast(this, "Added to cart");
        });

        // Buy adds one unit and then jumps straight to checkout, while add stays on this page.
        findViewById(R.id.buy).setOnClickListener(v -> {
            Store.addToCart(p, 1);
            Ui.go(this, CheckoutActivity.class);
        });
    }

    /**
     * Refills every view from p and can run many times (on create and on each plan tap), so
     * dynamic rows are cleared before being added again.
     */
    private void bind() {
        TextView name = findViewById(R.id.name);
        name.setText(p.name);
        ((TextView) findViewById(R.id.price)).setText(Money.inr(p.payable()));

        TextView old = findViewById(R.id.old);
        TextView sale = findViewById(R.id.sale);
        // The struck-through old price and the sale badge show only when a sale percentage exists
        // and actually lowers the payable amount; otherwise both are removed from the layout.
        if (p.salePct > 0 && p.price > p.payable()) {
            old.setVisibility(View.VISIBLE);
            old.setText(Money.inr(p.price));
            old.setPaintFlags(old.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            sale.setVisibility(View.VISIBLE);
            sale.setText(p.salePct + "% OFF");
        } else {
            old.setVisibility(View.GONE);
            sale.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.rating))
                .setText(String.format("4.%d", 4 + (p.id % 5)));
        // An empty or missing delivery text falls back to Instant, and the same label fills both
        // delivery views.
        String del = p.delivery != null && !p.delivery.isEmpty() ? p.delivery : "Instant";
        ((TextView) findViewById(R.id.instant)).setText(del + " delivery");
        ((TextView) findViewById(R.id.badgeInstant)).setText(del + " delivery");

        ImageView hero = findViewById(R.id.hero);
        Ui.load(hero, p.imageUrl());

        bindWarranty();
        bindDesc();
        // Starts a fresh history request for the current p; this also makes any reply still
        // pending for a previously shown plan be ignored.
        loadHistory();

        LinearLayout plans = findViewById(R.id.plans);
        // Cleared first so repeated bind calls do not stack duplicate tiles.
        plans.removeAllViews();
        for (Product ps : Store.relatedPlans(p)) {
            TextView t = new TextView(this);
            t.setText(shortPlan(ps) + "\n" + Money.inr(ps.payable()));
            t.setTextColor(getResources().getColor(R.color.text, null));
            t.setTextSize(12);
            t.setPadding(16, 12, 16, 12);
            // Zero width with weight 1 makes every tile share the row width equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(0, 0, 8, 0);
            t.setLayoutParams(lp);
            // The tile matching the current product gets the highlighted background.
            t.setBackgroundResource(ps.id == p.id ? R.drawable.bg_plan_on : R.drawable.bg_plan);
            t.setOnClickListener(v -> {
                // Swaps the product shown in place and rebinds the whole screen instead of opening
                // a new activity.
                p = ps;
                bind();
            });
            plans.addView(t);
        }
    }

    private void loadHistory() {
        // The pre-increment captures this request's token, and pid pins the product id, so the
        // reply is checked against both.
        final int token = ++histToken;
        final int pid = p.id;
        histPoints.clear();
        histDays = 180;
        // The section stays hidden until a usable reply arrives, so an error or a short history
        // simply leaves it out.
        findViewById(R.id.phist).setVisibility(View.GONE);

        Api.get("/app/api/price-history/" + pid, new Api.Cb() {
            @Override
            public void ok(JSONObject j) {
                // Drops the reply if a later load has started, the product was cleared, or the
                // shown product changed.
                if (token != histToken || p == null || p.id != pid) return;
                JSONArray arr = j.optJSONArray("points");
                // Requires ok=true and at least two entries before anything is parsed.
                if (!j.optBoolean("ok", false) || arr == null || arr.length() < 2) return;
                histPoints.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject pt = arr.optJSONObject(i);
                    // Non-object entries are skipped; missing t or p fields become 0 through
                    // optLong and optInt.
                    if (pt == null) continue;
                    histPoints.add(new PriceChartView.Pt(pt.optLong("t"), pt.optInt("p")));
                }
                // Checked again after skipping bad entries, since the array length alone may have
                // passed the earlier check.
                if (histPoints.size() < 2) return;

                findViewById(R.id.phist1).setOnClickListener(v -> showRange(30));
                findViewById(R.id.phist3).setOnClickListener(v -> showRange(90));
                findViewById(R.id.phist6).setOnClickListener(v -> showRange(180));
                // Range listeners are set only once data exists, and the first view is the 6-month
                // range.
                showRange(180);
                findViewById(R.id.phist).setVisibility(View.VISIBLE);
            }

            @Override
            public void err(String m) {
            }
        });
    }

    private void showRange(int days) {
        histDays = days;
        // Timestamps are in epoch seconds, so the cutoff is the current time in seconds minus days
        // times 86400; for 30 days that is 2,592,000 seconds back.
        long cutoff = System.currentTimeMillis() / 1000L - (long) days * 86400L;
        List<PriceChartView.Pt> pts = new ArrayList<>();
        for (PriceChartView.Pt pt : histPoints) {
            if (pt.t >= cutoff) pts.add(pt);
        }
        // If the window holds fewer than two points the whole history is used instead, which the
        // reply check guarantees has at least two.
        if (pts.size() < 2) pts = new ArrayList<>(histPoints);

        int min = pts.get(0).p;
        int max = min;
        int sum = 0;
        for (PriceChartView.Pt pt : pts) {
            if (pt.p < min) min = pt.p;
            if (pt.p > max) max = pt.p;
            sum += pt.p;
        }
        // The average is rounded to the nearest whole unit, e.g. a sum of 1001 over 2 points gives
        // 500.5, shown as 501.
        int avg = Math.round((float) sum / pts.size());
        // The last point is taken as today's price, which relies on the list being in time order.
        int cur = pts.get(pts.size() - 1).p;

        ((TextView) findViewById(R.id.phistNow)).setText(Money.inr(cur));
        ((TextView) findViewById(R.id.phistLow)).setText("LOW\n" + Money.inr(min));
        ((TextView) findViewById(R.id.phistAvg)).setText("AVG\n" + Money.inr(avg));
        ((TextView) findViewById(R.id.phistHigh)).setText("HIGH\n" + Money.inr(max));
        ((TextView) findViewById(R.id.phistFrom)).setText(monthLabel(pts.get(0).t));
        // The default note names the range; any value other than 30 or 90 reads as 6 months.
        String note = "Selling price over the last " + (histDays == 30 ? "1 month" : histDays == 90 ? "3 months" : "6 months") + ".";
        // A current low or high replaces the note only when the range has spread (min below max);
        // a flat history keeps the default text.
        if (cur == min && min < max) note = "Today is the lowest price in this range.";
        else if (cur == max && min < max) note = "Today is the highest price in this range.";
        ((TextView) findViewById(R.id.phistNote)).setText(note);
        ((PriceChartView) findViewById(R.id.phistChart)).setPoints(pts);

        styleRange(R.id.phist1, histDays == 30);
        styleRange(R.id.phist3, histDays == 90);
        styleRange(R.id.phist6, histDays == 180);
    }

    /**
     * Highlights the selected range button; a background resource of 0 removes the background from
     * the others.
     */
    private void styleRange(int id, boolean on) {
        TextView t = findViewById(id);
        t.setBackgroundResource(on ? R.drawable.bg_phist_on : 0);
        t.setTextColor(on ? Color.parseColor("#0B1220")
                : getResources().getColor(R.color.text, null));
    }

    private String monthLabel(long ts) {
        // Reads the seconds timestamp as UTC, so the label does not shift with the device time
        // zone; Calendar.MONTH is 0-based, matching the array index.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(ts * 1000L);
        String[] m = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return m[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    private void bindWarranty() {
        // Both branches set every one of the same views, so rebinding from a non-warranty plan to
        // a warranty one fully restores the other look.
        boolean nw = p.nonWarranty;
        TextView badge = findViewById(R.id.badgeWarranty);
        TextView t = findViewById(R.id.featWTitle);
        TextView s = findViewById(R.id.featWSub);
        ImageView ic = findViewById(R.id.featWIcon);
        View notice = findViewById(R.id.notice);
        ImageView ni = findViewById(R.id.noticeIcon);
        TextView nt = findViewById(R.id.noticeTitle);
        TextView nb = findViewById(R.id.noticeBody);

        if (nw) {
            badge.setText("Non-warranty");
            badge.setTextColor(Color.parseColor("#D97706"));
            badge.setBackgroundResource(R.drawable.bg_badge_nw);
            t.setText("As-is"); s.setText("No replacement");
            ic.setImageResource(R.drawable.ic_warn);
            notice.setBackgroundResource(R.drawable.bg_notice_nw);
            ni.setImageResource(R.drawable.ic_warn);
            nt.setText("Sold as-is · no warranty");
            nb.setText("No replacement if it stops later. Support only if delivery itself failed.");
        } else {
            badge.setText("Genuine");
            badge.setTextColor(getResources().getColor(R.color.green, null));
            badge.setBackgroundResource(R.drawable.bg_badge_ok);
            t.setText("Warranty"); s.setText("Full term");
            ic.setImageResource(R.drawable.ic_shield);
            notice.setBackgroundResource(R.drawable.bg_notice);
            ni.setImageResource(R.drawable.ic_shield);
            nt.setText("Full replacement warranty");
            nb.setText("Covered for the full term. If it fails activation, we replace it.");
        }
    }

    private void bindDesc() {
        LinearLayout bullets = findViewById(R.id.bullets);
        TextView about = findViewById(R.id.about);
        bullets.removeAllViews();
        List<String> lines = splitDesc(p.desc);
        // Several segments render as a lead line plus check-marked bullets; a single segment or
        // none falls back to the plain about text.
        if (lines.size() > 1) {
            about.setVisibility(View.GONE);
            TextView first = new TextView(this);
            first.setText(lines.get(0));
            first.setTextColor(getResources().getColor(R.color.text, null));
            first.setTextSize(14);
            first.setPadding(0, 0, 0, 8);
            bullets.addView(first);
            // Stops before index 8, so at most seven bullets follow the lead line.
            for (int i = 1; i < lines.size() && i < 8; i++) {
                bullets.addView(bulletRow(lines.get(i)));
            }
            return;
        }
        about.setVisibility(View.VISIBLE);
        // Shows the raw description, or a default sentence when it is null or empty.
        about.setText(p.desc != null && !p.desc.isEmpty()
                ? p.desc : "Premium digital subscription with instant delivery after payment.");
    }

    /**
     * Builds a horizontal row of a gold check mark followed by the text in the muted color.
     */
    private View bulletRow(String text) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, 4, 0, 4);
        TextView check = new TextView(this);
        check.setText("✓  ");
        check.setTextColor(getResources().getColor(R.color.gold, null));
        check.setTextSize(13);
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.muted, null));
        tv.setTextSize(13.5f);
        tv.setLineSpacing(3, 1f);
        row.addView(check);
        row.addView(tv);
        return row;
    }

    /**
     * Treats both newlines and bullet characters as separators and drops carriage returns and
     * blank pieces; e.g. "Fast\n• HD • 4K" yields Fast, HD, 4K, and null yields an empty list.
     */
    static List<String> splitDesc(String desc) {
        ArrayList<String> out = new ArrayList<>();
        if (desc == null) return out;
        for (String part : desc.replace("\r", "").replace("\n", "•").split("•")) {
            String t = part.trim();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /**
     * Maps a plan name to a tile label by case-insensitive keyword checks in order: year or 12
     * first, so "12 months" becomes 1 Year; then "3 month" or quarter, which must come before the
     * general month check that "3 months" would also match; then month or 30. Otherwise names over
     * 18 characters are cut to 16 plus an ellipsis.
     */
    private String shortPlan(Product x) {
        String n = x.name.toLowerCase();
        if (n.contains("year") || n.contains("12")) return "1 Year";
        if (n.contains("3 month") || n.contains("quarter")) return "3 Months";
        if (n.contains("month") || n.contains("30")) return "1 Month";
        return x.name.length() > 18 ? x.name.substring(0, 16) + "…" : x.name;
    }
}
