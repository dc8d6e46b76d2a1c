/*
 * Bundles five RecyclerView adapters that turn lists of orders, categories (as rows or as chips),
 * cart items and notification rows into list items. Each adapter inflates its own item layout,
 * keeps the child views in a small view holder, and fills them in onBindViewHolder from the item
 * at that position. Taps go back out through single-method callback interfaces, so the hosting
 * screen decides what a tap does. The cart callback carries the requested new quantity and changes
 * nothing itself. All but the notification adapter expose set, which swaps in a new list and
 * redraws every row.
 */
package com.renmelor.app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.R;
import com.renmelor.app.data.CartItem;
import com.renmelor.app.data.Category;
import com.renmelor.app.data.Order;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

import java.util.ArrayList;
import java.util.List;

public class Adapters {

    // ---- Orders ----
    public interface OrderClick { void on(Order o); }
    /**
     * Shows one order per row and holds the caller's list by reference, so later edits to that
     * list appear after the next notify.
     */
    public static class OrderAd extends RecyclerView.Adapter<OrderAd.VH> {
        private List<Order> items = new ArrayList<>();
        private final OrderClick click;
        /**
         * A null list leaves the empty default in place instead of storing null, so getItemCount
         * never sees null.
         */
        public OrderAd(List<Order> data, OrderClick click){ if (data!=null) items=data; this.click=click; }
        /**
         * notifyDataSetChanged rebinds every visible row because the adapter does no per-item
         * diffing; null becomes a fresh empty list.
         */
        public void set(List<Order> data){ items = data==null? new ArrayList<>() : data; notifyDataSetChanged(); }
        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup p,int t){ return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_order,p,false)); }
        @Override public void onBindViewHolder(@NonNull VH h,int pos){
            Order o=items.get(pos);
            h.name.setText(o.name);
            // The suffix is added only when createdAt is non-empty: id 42 with createdAt "X" gives
            // "Order #42 · X", while an empty createdAt gives just "Order #42".
            h.meta.setText("Order #"+o.id+(o.createdAt.isEmpty()?"":" · "+o.createdAt));
            h.amount.setText(Money.inr(o.amount));
            h.status.setText(o.status);
            // Delivered orders get green status text and all others get gold; getColor is given a
            // null theme, so the plain resource colour is used.
            h.status.setTextColor(h.itemView.getResources().getColor(o.delivered()?R.color.green:R.color.gold,null));
            // One listener serves both the whole row and the view button, so either tap reports
            // the same order.
            View.OnClickListener go=v-> click.on(o);
            h.itemView.setOnClickListener(go); h.view.setOnClickListener(go);
        }
        @Override public int getItemCount(){ return items.size(); }
        static class VH extends RecyclerView.ViewHolder{
            TextView name,meta,amount,status,view;
            VH(@NonNull View v){ super(v); name=v.findViewById(R.id.name); meta=v.findViewById(R.id.meta); amount=v.findViewById(R.id.amount); status=v.findViewById(R.id.status); view=v.findViewById(R.id.view); }
        }
    }

    // ---- Category rows ----
    public interface CatClick { void on(Category c); }
    /**
     * Full-width category rows showing the emoji, a title and the product count.
     */
    public static class CatRows extends RecyclerView.Adapter<CatRows.VH> {
        private List<Category> items = new ArrayList<>();
        private final CatClick click;
        public CatRows(List<Category> d,CatClick c){ if(d!=null)items=d; click=c; }
        public void set(List<Category> d){ items=d==null?new ArrayList<>():d; notifyDataSetChanged(); }
        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup p,int t){ return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_cat_row,p,false)); }
        @Override public void onBindViewHolder(@NonNull VH h,int pos){
            Category o=items.get(pos);
            h.emoji.setText(o.emoji);
            // Prefers name and falls back to label only when name is empty; the chip adapter uses
            // the reverse order.
            h.label.setText(o.name.isEmpty()?o.label:o.name);
            // The count is joined as it is, so 0 gives "0 products".
            h.count.setText(o.count+" products");
            h.itemView.setOnClickListener(v-> click.on(o));
        }
        @Override public int getItemCount(){ return items.size(); }
        static class VH extends RecyclerView.ViewHolder{
            TextView emoji,label,count;
            VH(@NonNull View b){ super(b); emoji=b.findViewById(R.id.emoji); label=b.findViewById(R.id.label); count=b.findViewById(R.id.count); }
        }
    }

    // ---- Category chips ----
    public static class CatChips extends RecyclerView.Adapter<CatChips.VH> {
        private List<Category> items = new ArrayList<>();
        private final CatClick click;
        public CatChips(List<Category> d,CatClick c){ if(d!=null)items=d; click=c; }
        public void set(List<Category> d){ items=d==null?new ArrayList<>():d; notifyDataSetChanged(); }
        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup p,int t){ return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_cat_chip,p,false)); }
        @Override public void onBindViewHolder(@NonNull VH h,int pos){
            Category o=items.get(pos);
            h.emoji.setText(o.emoji);
            // Prefers label and falls back to name when label is empty, so label "" with name
            // "Fruit" shows "Fruit".
            h.label.setText(o.label.isEmpty()?o.name:o.label);
            h.itemView.setOnClickListener(v-> click.on(o));
        }
        @Override public int getItemCount(){ return items.size(); }
        static class VH extends RecyclerView.ViewHolder{
            TextView emoji,label;
            VH(@NonNull View b){ super(b); emoji=b.findViewById(R.id.emoji); label=b.findViewById(R.id.label); }
        }
    }

    // ---- Cart ----
    public interface CartClick { void qty(CartItem it,int q); }
    /**
     * Cart rows with a thumbnail, line total, and plus, minus and remove controls; unlike the
     * adapters above it stores a null list as given.
     */
    public static class CartAd extends RecyclerView.Adapter<CartAd.VH> {
        private List<CartItem> items;
        private final CartClick click;
        public CartAd(List<CartItem> data,CartClick c){ items=data; click=c; }
        /**
         * A null list is kept as null, and getItemCount below counts it as zero rows.
         */
        public void set(List<CartItem> data){ items=data; notifyDataSetChanged(); }
        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup p,int t){ return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_cart,p,false)); }
        @Override public void onBindViewHolder(@NonNull VH h,int pos){
            CartItem it=items.get(pos);
            h.name.setText(it.name);
            h.price.setText(Money.inr(it.lineTotal()));
            h.qty.setText(String.valueOf(it.qty));
            Ui.load(h.thumb,it.logo);
            // it.qty is read when the tap happens, not at bind time, so with qty 2 plus asks for 3
            // and minus asks for 1; the adapter never changes qty itself, and the callback owner
            // must apply it and rebind.
            h.plus.setOnClickListener(v-> click.qty(it,it.qty+1));
            h.minus.setOnClickListener(v-> click.qty(it,it.qty-1));
            // Remove always asks for quantity 0, which is the same value minus requests at qty 1.
            h.remove.setOnClickListener(v-> click.qty(it,0));
        }
        @Override public int getItemCount(){ return items==null?0:items.size(); }
        static class VH extends RecyclerView.ViewHolder{
            ImageView thumb,plus,minus; TextView name,price,qty,remove;
            VH(@NonNull View v){ super(v); thumb=v.findViewById(R.id.thumb); plus=v.findViewById(R.id.plus); minus=v.findViewById(R.id.minus);
                name=v.findViewById(R.id.name); price=v.findViewById(R.id.price); qty=v.findViewById(R.id.qty); remove=v.findViewById(R.id.remove); }
        }
    }

    // ---- Notifications ----
    public static class NotifyAd extends RecyclerView.Adapter<NotifyAd.VH>{
        /**
         * Plain title and subtitle pair bound to one notification row.
         */
        public static class Row{ public String title, sub; public Row(String a,String b){title=a;sub=b;} }
        /**
         * Set only in the constructor; with no set method, this adapter shows only the list it was
         * built with.
         */
        private final List<Row> items;
        public NotifyAd(List<Row> d){items=d;}
        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup p,int t){ return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_notify,p,false)); }
        @Override public void onBindViewHolder(@NonNull VH h,int pos){ h.title.setText(items.get(pos).title); h.sub.setText(items.get(pos).sub); }
        @Override public int getItemCount(){return items.size();}
        static class VH extends RecyclerView.ViewHolder{ TextView title,sub; VH(@NonNull View v){super(v); title=v.findViewById(R.id.title); sub=v.findViewById(R.id.sub);} }
    }
}
