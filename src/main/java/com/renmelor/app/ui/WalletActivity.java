/*
 * Shows the wallet balance and one row per transaction, both read from Store. The screen is drawn
 * once at creation from what Store already holds, and again when Api.me succeeds. A failed refresh
 * keeps the first drawing and shows the error message as a toast.
 */
package com.renmelor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

import org.json.JSONObject;

/** Wallet balance and transactions, shown from Store and refreshed through Api.me. */
public class WalletActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_wallet);
        Ui.bar(this, "Wallet");
        bind();
        Api.me(new Api.Cb() {
            public void ok(JSONObject j) { bind(); }
            public void err(String m) { Ui.toast(WalletActivity.this, m); }
        });
    }

    private void bind() {
        ((TextView) findViewById(R.id.bal)).setText(Money.inr(Store.balance));
        LinearLayout items = findViewById(R.id.items);
        // Clears the earlier rows, so the second bind replaces the list instead of doubling it.
        items.removeAllViews();
        for (int i = 0; i < Store.txns.length(); i++) {
            JSONObject t = Store.txns.optJSONObject(i);
            // Entries that are not JSON objects are skipped and add no row.
            if (t == null) continue;
            View v = getLayoutInflater().inflate(R.layout.item_txn, items, false);
            int amount = t.optInt("amount");
            ((TextView) v.findViewById(R.id.name)).setText(t.optString("note", "Wallet"));
            ((TextView) v.findViewById(R.id.meta)).setText(t.optString("created_at"));
            ((TextView) v.findViewById(R.id.amount)).setText((amount < 0 ? "−" : "+") + Money.inr(Math.abs(amount)));
            items.addView(v);
        }
        // The empty state follows the rows actually added, so a list whose entries were all
        // skipped still shows it.
        findViewById(R.id.empty).setVisibility(items.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
