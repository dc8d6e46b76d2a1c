package com.renmelor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renmelor.app.R;
import com.renmelor.app.data.Store;
import com.renmelor.app.ui.CartActivity;
import com.renmelor.app.ui.ListingActivity;

/** Small helpers the screens share: toasts, navigation, the top bar and image loading. */
public final class Ui {
    private Ui() {}

    public static void toast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static void go(Context c, Class<?> to) {
        c.startActivity(new Intent(c, to));
    }

    /** Titles the top bar and makes its back arrow close the screen. */
    public static void bar(Activity a, String title) {
        TextView t = a.findViewById(R.id.title);
        if (t != null) t.setText(title);
        View back = a.findViewById(R.id.back);
        if (back != null) back.setOnClickListener(v -> a.finish());
    }

    public static void load(ImageView iv, String url) {
        if (iv != null) Glide.with(iv).load(url).into(iv);
    }

    public static void listing(Context c, String title, String cat, String q) {
        c.startActivity(new Intent(c, ListingActivity.class)
                .putExtra("title", title).putExtra("cat", cat).putExtra("q", q));
    }

    /** Shows the cart's unit count on the badge (hidden when empty); the cart view opens the cart. */
    public static void cartBadge(Activity a, View cart, TextView badge) {
        int n = Store.cartCount();
        if (badge != null) {
            badge.setText(String.valueOf(n));
            badge.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        }
        if (cart != null) cart.setOnClickListener(v -> go(a, CartActivity.class));
    }

    /** Hands a URL to whichever app on the system handles it. */
    public static void open(Context c, String url) {
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            toast(c, "No app can open this link");
        }
    }
}
