/*
 * Shows a three-page swipeable intro whose copy depends on the build flavor. The "reseller" flavor
 * gets the RS_ arrays and any other flavor gets the default ones. A ViewPager2 is fed by the
 * nested adapter Ad, and a page-change callback keeps the dot row and the button label in step
 * with the current page. The button moves forward one page at a time. On the last page it marks
 * onboarding done in Store, opens AuthActivity and finishes, so back does not return here. The
 * page count comes from the title array, so the subtitle and icon arrays must have at least as
 * many entries.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renmelor.app.BuildConfig;
import com.renmelor.app.R;
import com.renmelor.app.data.Store;

public class OnboardingActivity extends AppCompatActivity {

    /**
     * Compares against the flavor name that the build writes into BuildConfig.
     */
    private boolean reseller() {
        return "reseller".equals(BuildConfig.FLAVOR);
    }

    private static final String[] TITLES = {"Welcome to RenmeLor", "OTT, AI & Software", "Login with WhatsApp"};
    private static final String[] SUBS = {
            "The same shop you know from Telegram — premium plans, instant delivery, 24×7 support.",
            "Netflix, ChatGPT, Canva and 90+ subscriptions. Pay in-app with UPI or USDT.",
            "Sign in with WhatsApp to browse the catalog. Your wallet and orders stay on this number."
    };

    /** Alternative neutral copy; currently unused. */
    private static final String[] PLAY_SUBS = {
            "Browse digital subscriptions and software in one place.",
            "Keep your catalog, wallet, and order history together.",
            "Sign in with WhatsApp or email to continue."
    };

    private static final String[] RS_TITLES = {"RenmeLor Reseller", "Wholesale panel", "Login with WhatsApp"};
    private static final String[] RS_SUBS = {
            "Buy stock at custom rates, top up your wallet, and deliver keys to your buyers.",
            "Prices, orders, wallet and API — the same reseller dashboard as the website.",
            "Sign in with WhatsApp. Unlock custom rates after the entry top-up on the panel."
    };

    /**
     * Both flavors share these icons, indexed by page position, so there must be one icon for each
     * page of either title set.
     */
    private static final int[] ICONS = {R.drawable.ic_play, R.drawable.ic_box, R.drawable.ic_lock};

    private String[] titles() {
        return reseller() ? RS_TITLES : TITLES;
    }

    private String[] subs() {
        return reseller() ? RS_SUBS : SUBS;
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_onboarding);

        ViewPager2 pager = findViewById(R.id.pager);
        LinearLayout dots = findViewById(R.id.dots);
        Button btn = findViewById(R.id.btn);

        // The arrays are picked once and captured by the adapter, the callback and the click
        // listener, so all three agree on the page count.
        final String[] titles = titles();
        final String[] subs = subs();

        pager.setAdapter(new Ad(titles, subs));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                paintDots(dots, position, titles.length);
                btn.setText(position == titles.length - 1 ? "Get Started" : "Next");
            }
        });
        // Paints the first page's dots right away instead of waiting for the callback.
        paintDots(dots, 0, titles.length);

        btn.setOnClickListener(v -> {
            // For example, with three pages, positions 0 and 1 move forward, while position 2
            // finishes onboarding.
            if (pager.getCurrentItem() < titles.length - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            } else {
                Store.setOnboarded();
                startActivity(new Intent(this, AuthActivity.class));
                finish();
            }
        });
    }

    /**
     * Rebuilds every dot on each page change instead of updating the existing ones. The active dot
     * is a wider 22-by-8 pill and the others are 8-by-8, with 4 on each side.
     */
    private void paintDots(LinearLayout row, int active, int count) {
        row.removeAllViews();
        for (int i = 0; i < count; i++) {
            View d = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(i == active ? 22 : 8, 8);
            lp.setMargins(4, 0, 4, 0);
            d.setLayoutParams(lp);
            d.setBackgroundResource(i == active ? R.drawable.bg_chip_on : R.drawable.bg_chip);
            row.addView(d);
        }
    }

    /**
     * The adapter holds no state beyond the two arrays. Each page binds its icon, title and
     * subtitle from the same index, and the item count follows the titles array.
     */
    static class Ad extends RecyclerView.Adapter<Ad.VH> {
        final String[] titles, subs;

        Ad(String[] t, String[] s) {
            titles = t;
            subs = s;
        }

        static class VH extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title, sub;

            VH(View v) {
                super(v);
                icon = v.findViewById(R.id.icon);
                title = v.findViewById(R.id.title);
                sub = v.findViewById(R.id.sub);
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup p, int vt) {
            // Inflates with attachToRoot false because the RecyclerView attaches the page view
            // itself.
            return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_onboard, p, false));
        }

        @Override
        public void onBindViewHolder(VH h, int i) {
            h.icon.setImageResource(ICONS[i]);
            h.title.setText(titles[i]);
            h.sub.setText(subs[i]);
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }
    }
}
