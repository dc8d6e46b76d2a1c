/*
 * Shows the shopping cart held by Store, lets the user change item quantities, and leads on to the
 * main screen or to checkout. Each quantity change is written to Store and then refresh re-reads
 * the cart, so the list, the empty state and both totals come from Store and not from the adapter.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Money;
import com.renmelor.app.util.Ui;

public class CartActivity extends AppCompatActivity {
    private Adapters.CartAd ad;
    private View foot, empty;
    @Override protected void onCreate(Bundle s){
        super.onCreate(s); setContentView(R.layout.activity_cart);
        Ui.bar(this,"Cart");
        RecyclerView rv=findViewById(R.id.list); empty=findViewById(R.id.empty); foot=findViewById(R.id.foot);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter has to exist before refresh runs, because refresh calls ad.set.
        rv.setAdapter(ad=new Adapters.CartAd(Store.cart(),(it,q)->{ Store.setQty(it.id,q); refresh(); }));
        // CLEAR_TOP reuses an existing MainActivity and drops the activities above it, and finish
        // also closes this screen.
        findViewById(R.id.shop).setOnClickListener(v->{ startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); finish(); });
        findViewById(R.id.checkout).setOnClickListener(v-> Ui.go(this, CheckoutActivity.class));
        refresh();
    }
    /**
     * Refreshing on resume picks up cart changes made on other screens; on first launch refresh
     * therefore runs twice, once in onCreate and once here.
     */
    @Override protected void onResume(){ super.onResume(); refresh(); }
    private void refresh(){
        // An empty cart hides the list and footer and shows the empty view instead.
        ad.set(Store.cart()); boolean e=Store.cart().isEmpty();
        empty.setVisibility(e?View.VISIBLE:View.GONE); foot.setVisibility(e?View.GONE:View.VISIBLE);
        findViewById(R.id.list).setVisibility(e?View.GONE:View.VISIBLE);
        ((TextView)findViewById(R.id.sub)).setText(Money.inr(Store.cartTotal()));
        ((TextView)findViewById(R.id.total)).setText(Money.inr(Store.cartTotal()));
    }
}
