/*
 * Builds a WhatsApp row and an email row from Store.wa and Store.support. Each row is hidden when
 * its value is empty. Tapping a row passes a wa.me or mailto link to Ui.open.
 */
package com.renmelor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

/** Reach support on WhatsApp (Store.wa) or by email (Store.support), as the catalog gives them. */
public class SupportActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_support);
        Ui.bar(this, "Support");
        // Keeps only the digits, so "+12 34-5" becomes "12345", which is the form the wa.me link
        // and the "+" label use.
        String wa = Store.wa.replaceAll("[^0-9]", "");
        TextView waRow = findViewById(R.id.wa), mailRow = findViewById(R.id.mail);
        waRow.setText("WhatsApp " + (wa.isEmpty() ? "" : "+" + wa));
        waRow.setVisibility(wa.isEmpty() ? View.GONE : View.VISIBLE);
        waRow.setOnClickListener(v -> Ui.open(this, "https://wa.me/" + wa));
        mailRow.setText("Email " + Store.support);
        // The listener below is still set when the row is hidden, but a GONE row cannot be tapped.
        mailRow.setVisibility(Store.support.isEmpty() ? View.GONE : View.VISIBLE);
        mailRow.setOnClickListener(v -> Ui.open(this, "mailto:" + Store.support));
    }
}
