/*
 * Builds a one-time list of notification rows from what Store holds when the screen opens, and the
 * list does not change while the screen is open. Each source adds at most one row, in a fixed
 * order: flash deal, latest order, new arrival, sign-in prompt. The "all caught up" row appears
 * only when none of them apply.
 */
package com.renmelor.app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.R;
import com.renmelor.app.data.Product;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

import java.util.ArrayList;
import java.util.List;

/** Notifications — built from current store state. */
public class NotificationsActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_notifications);
        Ui.bar(this, "Notifications");
        List<Adapters.NotifyAd.Row> rows = new ArrayList<>();
        // Only the first product of each list is used, so a store with five flash deals still
        // shows one offer row.
        if (!Store.flash.isEmpty()) {
            Product f = Store.flash.get(0);
            rows.add(new Adapters.NotifyAd.Row("Special Offer", f.name + " is on flash deal"));
        }
        // The row shows the id and status of the first entry in Store.orders.
        if (!Store.orders.isEmpty()) {
            rows.add(new Adapters.NotifyAd.Row("Order Update",
                "Order #" + Store.orders.get(0).id + " · " + Store.orders.get(0).status));
        }
        if (!Store.featured.isEmpty()) {
            rows.add(new Adapters.NotifyAd.Row("New Arrival", Store.featured.get(0).name));
        }
        // A signed-out user always gets the account row, so the fallback below shows only for a
        // signed-in user with no flash, order or featured data.
        if (!Store.loggedIn()) {
            rows.add(new Adapters.NotifyAd.Row("Account", "Sign in to sync orders across devices"));
        }
        if (rows.isEmpty()) {
            rows.add(new Adapters.NotifyAd.Row("You're all caught up", "Deals and order updates will land here."));
        }
        RecyclerView rv = findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new Adapters.NotifyAd(rows));
    }
}
