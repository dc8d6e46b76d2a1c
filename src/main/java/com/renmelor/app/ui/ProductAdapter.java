/*
 * Binds a list of Product objects to RecyclerView cards, using one of two layouts chosen once by
 * the constructor's mode, and opens ProductActivity with the product's id when a card is tapped.
 * The adapter keeps the caller's list object itself, and set swaps in a whole new list and redraws
 * every row; each view holder looks up its five views once for every later bind.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.R;
import com.renmelor.app.data.Product;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

import java.util.ArrayList;
import java.util.List;

/** Product cards: mode 0 is the grid card (item_product), mode 1 the horizontal one (item_product_h). */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.VH> {
    /**
     * Starts as an empty list, so getItemCount returns 0 when the constructor is given null.
     */
    private List<Product> items = new ArrayList<>();
    /**
     * Fixed for the adapter's life: only 1 selects the horizontal layout, and every other value
     * gives the grid card.
     */
    private final int mode;

    public ProductAdapter(List<Product> data, int mode) { if (data != null) items = data; this.mode = mode; }

    /**
     * No per-item changes are worked out, so every row is redrawn; null becomes a fresh empty
     * list.
     */
    public void set(List<Product> data) { items = data == null ? new ArrayList<>() : data; notifyDataSetChanged(); }

    @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new VH(LayoutInflater.from(p.getContext())
                .inflate(mode == 1 ? R.layout.item_product_h : R.layout.item_product, p, false));
    }

    @Override public void onBindViewHolder(@NonNull VH h, int pos) {
        Product p = items.get(pos);
        Ui.load(h.thumb, p.imageUrl());
        h.name.setText(p.name);
        h.price.setText(Money.inr(p.payable()));
        // Same rule as the product screen: a sale shows only when it lowers the price.
        boolean onSale = p.salePct > 0 && p.price > p.payable();
        // Both sale views are set on every bind because holders are recycled: a row that showed a
        // sale must hide it when rebound to a product without one.
        h.old.setVisibility(onSale ? View.VISIBLE : View.GONE);
        h.sale.setVisibility(onSale ? View.VISIBLE : View.GONE);
        if (onSale) {
            h.old.setText(Money.inr(p.price));
            h.old.setPaintFlags(h.old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // For example, salePct 20 reads "20% OFF".
            h.sale.setText(p.salePct + "% OFF");
        }
        // The lambda captures this bind's product, so a recycled holder gets a new listener for
        // its new product each time.
        h.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), ProductActivity.class).putExtra("id", p.id)));
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView thumb; TextView name, price, old, sale;
        VH(@NonNull View v) { super(v); thumb = v.findViewById(R.id.thumb); name = v.findViewById(R.id.name);
            price = v.findViewById(R.id.price); old = v.findViewById(R.id.old); sale = v.findViewById(R.id.sale); }
    }
}
