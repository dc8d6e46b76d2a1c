/*
 * Shows the delivered keys of one order, with a button that copies them and a button that opens
 * the first web link found in them. The order comes from the "id" extra when one matches,
 * otherwise from Store.lastOrder, and a placeholder screen covers the case where neither exists.
 */
package com.renmelor.app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.Order;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeliveryActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_delivery);
        Ui.bar(this, "Your Product");
        Order o = Store.lastOrder;
        int oid = getIntent().getIntExtra("id", 0);
        // An id of 0 means no extra was passed; the loop has no break, so with duplicate ids the
        // last match wins, and with no match o stays Store.lastOrder.
        if (oid != 0) for (Order x : Store.orders) if (x.id == oid) o = x;

        if (o == null) {
            ((TextView) findViewById(R.id.name)).setText("Your order");
            ((TextView) findViewById(R.id.keys)).setText("Keys appear here after delivery. Pull to refresh My Orders.");
            findViewById(R.id.open).setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.status)).setText(o.delivered() ? "Delivered" : o.status);
        ((TextView) findViewById(R.id.name)).setText(o.name);
        // When keys are missing or empty, the processing message is shown in their place, and that
        // same text is what the copy button and link search below work on.
        String keys = (o.keys != null && !o.keys.isEmpty()) ? o.keys : "Delivery is processing. Check My Orders in a moment.";
        ((TextView) findViewById(R.id.keys)).setText(keys);

        findViewById(R.id.copy).setOnClickListener(v -> {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("key", keys));
            Ui.toast(this, "Copied");
        });
        Matcher m = Pattern.compile("https?://\\S+").matcher(keys);
        if (m.find()) {
            final String url = m.group();
            findViewById(R.id.open).setOnClickListener(v -> Ui.open(this, url));
        } else findViewById(R.id.open).setVisibility(View.GONE);
    }
}
