/*
 * Builds a read-only summary of the current cart from Store, then lets the user stage a coupon and
 * move on to payment. The screen shows either the signed-in user's name and email or a guest
 * prompt, then one inflated row per cart item, then the cart total. It closes at once when the
 * cart is empty, so the list never shows blank. The coupon is only written to the shared
 * Store.coupon field here; nothing on this screen checks it.
 */
package com.renmelor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.CartItem;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

public class CheckoutActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_checkout);
        Ui.bar(this, "Checkout");

        // The return after finish() stops the rest of onCreate from running on an activity that is
        // already closing.
        if (Store.cart().isEmpty()) { finish(); return; }

        ((TextView) findViewById(R.id.who)).setText(
                Store.loggedIn() ? Store.name() + "\n" + Store.email() : "Guest — sign in on the next step");

        LinearLayout items = findViewById(R.id.items);
        // Converts 16dp to pixels. For example, at density 2.0 the gap is 32 px.
        int gap = Math.round(16 * getResources().getDisplayMetrics().density);
        for (CartItem it : Store.cart()) {
            // Passing the parent with attachToRoot false gives the row its layout params from the
            // XML without adding it yet; addView below adds it.
            View v = getLayoutInflater().inflate(R.layout.item_checkout, items, false);
            Ui.load(v.findViewById(R.id.thumb), it.logo);
            ((TextView) v.findViewById(R.id.name)).setText(it.name);
            ((TextView) v.findViewById(R.id.meta)).setText("Qty " + it.qty);
            ((TextView) v.findViewById(R.id.price)).setText(Money.inr(it.lineTotal()));
            // Only rows after the first get a top margin, so gaps fall between rows and not above
            // the first one. The new params keep full width and wrapped height.
            if (items.getChildCount() > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = gap; v.setLayoutParams(lp);
            }
            items.addView(v);
        }
        ((TextView) findViewById(R.id.total)).setText(Money.inr(Store.cartTotal()));

        findViewById(R.id.apply).setOnClickListener(v -> {
            String code = ((EditText) findViewById(R.id.coupon)).getText().toString().trim();
            // The code is stored even when it is empty, so an empty entry overwrites any earlier
            // code with the empty string.
            Store.coupon = code;
            TextView tv = findViewById(R.id.couponMsg);
            tv.setText(code.isEmpty() ? "Enter a code" : "We'll apply \"" + code + "\" on the payment page if it's valid.");
        });

        findViewById(R.id.pay).setOnClickListener(v -> Ui.go(this, PaymentActivity.class));
    }
}
