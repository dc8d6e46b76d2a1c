package com.renmelor.app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.R;
import com.renmelor.app.data.Product;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

import java.util.List;

/** The wished products in a grid, or an empty state when there are none. */
public class WishlistActivity extends AppCompatActivity {
    private RecyclerView grid; private View empty; private ProductAdapter ad;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); setContentView(R.layout.activity_wishlist);
        Ui.bar(this, "Wishlist");
        grid = findViewById(R.id.grid); empty = findViewById(R.id.empty);
        int cols = getResources().getConfiguration().screenWidthDp >= 600 ? 3 : 2;
        grid.setLayoutManager(new GridLayoutManager(this, cols));
        grid.setAdapter(ad = new ProductAdapter(null, 0));
    }

    /** A product may be unwished on its own screen, so the list is reread on return. */
    @Override protected void onResume() {
        super.onResume();
        List<Product> wished = Store.wishedProducts();
        ad.set(wished);
        grid.setVisibility(wished.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(wished.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
