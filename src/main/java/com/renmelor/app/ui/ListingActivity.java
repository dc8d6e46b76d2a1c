/*
 * Shows a grid of products chosen by category or by search query and narrowed by price and
 * discount filters from a bottom sheet, with a sort order taken from a popup menu. Each filter or
 * sort choice only changes fields; bind then recomputes the whole list from Store, filters, sorts
 * and swaps it into the adapter. A non-empty query overrides the category.
 */
package com.renmelor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renmelor.app.R;
import com.renmelor.app.data.Product;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListingActivity extends AppCompatActivity {
    /**
     * sort holds the popup item id (0 popular, 1 price up, 2 price down, 3 discount); a 0 in minP,
     * maxP or minDisc means that bound is off.
     */
    private String cat = "all", q = ""; private int sort = 0; private int minP = 0, maxP = 0, minDisc = 0;
    private RecyclerView grid; private View empty; private ProductAdapter ad;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_listing);
        cat = getIntent().getStringExtra("cat"); if (cat == null) cat = "all";
        q = getIntent().getStringExtra("q"); if (q == null) q = "";
        String title = getIntent().getStringExtra("title");
        Ui.bar(this, title == null || title.isEmpty() ? "Products" : title);

        grid = findViewById(R.id.grid); empty = findViewById(R.id.empty);
        int cols = getResources().getConfiguration().screenWidthDp >= 600 ? 3 : 2;
        grid.setLayoutManager(new GridLayoutManager(this, cols));
        grid.setAdapter(ad = new ProductAdapter(new ArrayList<>(), 0));

        findViewById(R.id.filter).setOnClickListener(v -> sheet());
        findViewById(R.id.sort).setOnClickListener(v -> {
            PopupMenu pm = new PopupMenu(this, v);
            pm.getMenu().add(0, 0, 0, "Popular");
            pm.getMenu().add(0, 1, 1, "Price: Low to High");
            pm.getMenu().add(0, 2, 2, "Price: High to Low");
            pm.getMenu().add(0, 3, 3, "Discount");
            // The clicked item's id is used directly as the sort code read by bind.
            pm.setOnMenuItemClickListener(i -> { sort = i.getItemId(); bind(); return true; });
            pm.show();
        });
        // Retry from the empty state clears every filter but keeps the chosen sort.
        findViewById(R.id.retry).setOnClickListener(v -> { minP = maxP = minDisc = 0; bind(); });
        bind();
    }

    private void bind() {
        // The source list is re-read from Store on each bind, so filters never compound on an
        // earlier result.
        List<Product> list = q.isEmpty() ? Store.byCategory(cat) : Store.search(q);
        List<Product> out = new ArrayList<>();
        for (Product p : list) {
            // Both bounds are inclusive and use the payable price: with 500–1000 chosen, items
            // paying 500, 750 or 1000 stay and 1200 goes.
            int price = p.payable();
            if (minP > 0 && price < minP) continue;
            if (maxP > 0 && price > maxP) continue;
            if (minDisc > 0 && p.salePct < minDisc) continue;
            out.add(p);
        }
        // Sort 0 leaves Store's order untouched; the others sort the filtered copy only.
        if (sort == 1) Collections.sort(out, Comparator.comparingInt(Product::payable));
        else if (sort == 2) Collections.sort(out, (a, c) -> c.payable() - a.payable());
        else if (sort == 3) Collections.sort(out, (a, c) -> c.salePct - a.salePct);
        // The grid and empty view swap on the filtered count, so a filter matching nothing shows
        // the empty state with its retry button.
        ad.set(out);
        grid.setVisibility(out.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(out.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void sheet() {
        BottomSheetDialog d = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.layout_filter, null); d.setContentView(v);
        LinearLayout prices = v.findViewById(R.id.prices), discs = v.findViewById(R.id.discs);
        // Each price option sets both bounds, so picking one replaces the previous range;
        // "₹1,000+" turns the upper bound off with maxP 0.
        addOpt(prices, "Under ₹500", () -> { minP = 0; maxP = 500; });
        addOpt(prices, "₹500 – ₹1,000", () -> { minP = 500; maxP = 1000; });
        addOpt(prices, "₹1,000+", () -> { minP = 1000; maxP = 0; });
        // Discount options change only minDisc, so a price range and a discount floor combine.
        addOpt(discs, "10%+", () -> { minDisc = 10; });
        addOpt(discs, "20%+", () -> { minDisc = 20; });
        addOpt(discs, "30%+", () -> { minDisc = 30; });
        // Options take effect when tapped, so closing the sheet without Apply keeps the chosen
        // values for the next bind.
        v.findViewById(R.id.close).setOnClickListener(x -> d.dismiss());
        v.findViewById(R.id.clear).setOnClickListener(x -> { minP = maxP = minDisc = 0; d.dismiss(); bind(); });
        v.findViewById(R.id.apply).setOnClickListener(x -> { d.dismiss(); bind(); });
        d.show();
    }

    private void addOpt(LinearLayout group, String label, Runnable on) {
        TextView tv = new TextView(this);
        tv.setText(label); tv.setTextColor(getResources().getColor(R.color.text, null));
        tv.setPadding(8, 14, 8, 14);
        // After running the option's action, every child of the group is recoloured so only the
        // tapped one is highlighted; the loop casts each child, so a group must hold only
        // TextViews.
        tv.setOnClickListener(x -> { on.run();
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView c = (TextView) group.getChildAt(i);
                c.setTextColor(getResources().getColor(c == tv ? R.color.purple2 : R.color.text, null));
            }
        });
        group.addView(tv);
    }
}
