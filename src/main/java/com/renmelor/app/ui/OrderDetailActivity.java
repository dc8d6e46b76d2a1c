/*
 * Shows one order's status, name, number, optional creation date and amount, chosen by the integer
 * "id" extra. If no order in Store.orders has that id it falls back to Store.lastOrder, and it
 * closes itself when neither exists. A delivered order that has non-empty keys gets a button to
 * DeliveryActivity; a help button always opens SupportActivity.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.Order;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

public class OrderDetailActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle s) { super.onCreate(s);
        setContentView(R.layout.activity_order); Ui.bar(this, "Order Details");
        int id = getIntent().getIntExtra("id", 0);
        Order o = null;
        // The loop does not break, so with duplicate ids the last match wins; a missing extra
        // gives id 0.
        for (Order x : Store.orders) if (x.id == id) o = x;
        if (o == null) o = Store.lastOrder;
        // The return is needed because finish() does not stop onCreate, and the lines below would
        // read fields of a null order.
        if (o == null) { finish(); return; }
        ((TextView)findViewById(R.id.status)).setText(o.status);
        ((TextView)findViewById(R.id.name)).setText(o.name);
        ((TextView)findViewById(R.id.meta)).setText("Order #" + o.id + (o.createdAt.isEmpty() ? "" : "\n" + o.createdAt));
        ((TextView)findViewById(R.id.amount)).setText(Money.inr(o.amount));
        View get = findViewById(R.id.get);
        if (o.delivered() && o.keys != null && !o.keys.isEmpty()) {
            // o is reassigned above, so the lambda needs this effectively final copy.
            Order fo = o;
            // Store.lastOrder is set as well as the id extra, so the fallback above finds this
            // order even if the id lookup misses.
            get.setOnClickListener(v -> { Store.lastOrder = fo;
                startActivity(new Intent(this, DeliveryActivity.class).putExtra("id", fo.id)); });
        } else get.setVisibility(View.GONE);
        findViewById(R.id.help).setOnClickListener(v -> Ui.go(this, SupportActivity.class));
    }
}
