/*
 * Confirms a placed order from Store.lastOrder. With an order, it shows the order's id and a
 * button that opens DeliveryActivity for that id; without one, it shows a general message and
 * hides that button. The shop button returns to MainActivity and closes this screen.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Order;
import com.renmelor.app.data.Store;

/** Order placed: its keys open in DeliveryActivity, and the shop is one tap away. */
public class SuccessActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_success);
        Order o = Store.lastOrder;
        ((TextView) findViewById(R.id.sub)).setText(o == null
                ? "Your order is placed. Its keys appear in My Orders."
                : "Order #" + o.id + " is placed.");
        View get = findViewById(R.id.get);
        get.setVisibility(o == null ? View.GONE : View.VISIBLE);
        // The button is wired only when there is an order, since its intent needs o.id.
        if (o != null) get.setOnClickListener(v ->
                startActivity(new Intent(this, DeliveryActivity.class).putExtra("id", o.id)));
        findViewById(R.id.shop).setOnClickListener(v -> {
            // CLEAR_TOP drops activities stacked above an existing MainActivity.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
