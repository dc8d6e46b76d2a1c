/*
 * Shows a web page inside the app. open() puts a title and a path into the intent, and onCreate
 * sets that title on the bar and loads the path appended to a fixed https host in a WebView. The
 * path defaults to "/terms" when none was passed.
 */
package com.renmelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.renmelor.app.R;
import com.renmelor.app.util.Ui;

public class WebDocActivity extends AppCompatActivity {
    public static void open(Context c, String title, String path) {
        Intent i = new Intent(c, WebDocActivity.class);
        i.putExtra("title", title);
        i.putExtra("path", path);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_webdoc);
        Ui.bar(this, getIntent().getStringExtra("title"));

        WebView web = findViewById(R.id.web);
        web.setOverScrollMode(View.OVER_SCROLL_NEVER);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());

        String path = getIntent().getStringExtra("path");
        if (path == null) path = "/terms";
        web.loadUrl("https://streamapp.example" + path);
    }
}
