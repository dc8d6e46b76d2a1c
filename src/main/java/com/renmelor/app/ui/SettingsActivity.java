/*
 * Settings screen that mirrors the stored alerts flag in a switch and writes each change back to
 * Store, explains that there is no password to change, clears recent searches on request and shows
 * a fixed version label.
 */
package com.renmelor.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.renmelor.app.R;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

public class SettingsActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_settings);
        Ui.bar(this, "Settings");
        SwitchCompat al = findViewById(R.id.alerts);
        al.setChecked(Store.alerts());
        // Each toggle is written to Store at once; there is no separate save step.
        al.setOnCheckedChangeListener((v, on) -> Store.setAlerts(on));
        findViewById(R.id.pw).setOnClickListener(v -> Ui.toast(this, "Accounts use email login codes — no password to change."));
        findViewById(R.id.clear).setOnClickListener(v -> { Store.clearRecents(); Ui.toast(this, "Recent searches cleared"); });
        ((TextView) findViewById(R.id.ver)).setText("Version 1.0.7 (8)");
    }
}
