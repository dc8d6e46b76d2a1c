/*
 * Shows the payment outcome given by the boolean "ok" extra, which defaults to success when
 * absent. On success it clears the cart, calls Api.me while ignoring both callbacks, and after
 * 1200 ms opens SuccessActivity with CLEAR_TOP and finishes. On failure it swaps the spinner for a
 * failure icon, rewrites the texts and shows a retry button to PaymentActivity.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

import org.json.JSONObject;

public class ProcessingActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle s) { super.onCreate(s); setContentView(R.layout.activity_processing);
        boolean ok = getIntent().getBooleanExtra("ok", true);
        if (ok) {
            Store.clearCart();
            Api.me(new Api.Cb() { public void ok(JSONObject j) {} public void err(String m) {} });
            // The main-looper handler keeps this screen visible for 1200 ms before moving on.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                startActivity(new Intent(this, SuccessActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }, 1200);
        } else {
            findViewById(R.id.spin).setVisibility(View.GONE);
            findViewById(R.id.failIcon).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.title)).setText("Payment Failed");
            ((TextView)findViewById(R.id.sub)).setText("We could not confirm your payment. Try again or pick another method.");
            View b = findViewById(R.id.retry); b.setVisibility(View.VISIBLE);
            // finish() removes the failure screen, so Back from PaymentActivity does not return
            // here.
            b.setOnClickListener(v -> { Ui.go(this, PaymentActivity.class); finish(); });
        }
    }
}
