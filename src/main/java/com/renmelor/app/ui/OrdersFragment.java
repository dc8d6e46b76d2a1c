/*
 * Lists the orders in Store.orders, filtered by one of three chip tabs: all, processing (not
 * delivered) or done (delivered). onCreateView wires the views and calls refresh, which calls
 * Api.me when logged in; on success, failure or no login it stops the swipe spinner and calls
 * bind. bind rebuilds the filtered list, hands it to the adapter and shows the empty view when
 * nothing matches. Tapping an order opens OrderDetailActivity with its id, and the shop button
 * switches MainActivity to its home tab.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Order;
import com.renmelor.app.data.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrdersFragment extends Fragment {

    private SwipeRefreshLayout swipe;
    private View empty;
    private Adapters.OrderAd ad;
    /**
     * Only "all", "proc" and "done" are tested in bind; any other value matches no order and
     * leaves the list empty.
     */
    private String tab = "all";
    private TextView tabAll, tabProc, tabDone;

    @Override public View onCreateView(@NonNull LayoutInflater inf, ViewGroup c, Bundle b) {
        View v = inf.inflate(R.layout.fragment_orders, c, false);
        swipe = v.findViewById(R.id.swipe);
        empty = v.findViewById(R.id.empty);
        RecyclerView rv = v.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        ad = new Adapters.OrderAd(Store.orders, o -> {
            Intent i = new Intent(requireContext(), OrderDetailActivity.class);
            i.putExtra("id", o.id);
            startActivity(i);
        });
        rv.setAdapter(ad);
        tabAll = v.findViewById(R.id.tabAll);
        tabProc = v.findViewById(R.id.tabProc);
        tabDone = v.findViewById(R.id.tabDone);
        tabAll.setOnClickListener(x -> setTab("all"));
        tabProc.setOnClickListener(x -> setTab("proc"));
        tabDone.setOnClickListener(x -> setTab("done"));
        v.findViewById(R.id.shop).setOnClickListener(x -> {
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).openTab(R.id.nav_home);
        });
        swipe.setColorSchemeResources(R.color.purple);
        swipe.setOnRefreshListener(this::refresh);
        // setTab is not called here, so the chips keep their layout styling until the first tap.
        refresh();
        return v;
    }

    /**
     * All three chips are restyled so exactly one shows as selected, then the list is rebuilt from
     * Store.orders without a network call.
     */
    private void setTab(String t) {
        tab = t;
        style(tabAll, "all".equals(t));
        style(tabProc, "proc".equals(t));
        style(tabDone, "done".equals(t));
        bind();
    }

    private void style(TextView x, boolean on) {
        x.setBackgroundResource(on ? R.drawable.bg_chip_on : R.drawable.bg_chip);
        x.setTextColor(getResources().getColor(on ? R.color.white : R.color.muted, null));
    }

    private void refresh() {
        // Without a login no request is made, but local orders are still bound.
        if (!Store.loggedIn()) { swipe.setRefreshing(false); bind(); return; }
        Api.me(new Api.Cb() {
            // Both callbacks do the same thing, so a failed request still shows whatever
            // Store.orders already holds.
            @Override public void ok(JSONObject j) { swipe.setRefreshing(false); bind(); }
            @Override public void err(String m) { swipe.setRefreshing(false); bind(); }
        });
    }

    private void bind() {
        List<Order> all = Store.orders;
        List<Order> out = new ArrayList<>();
        for (Order o : all) {
            boolean done = o.delivered();
            // A delivered order appears under "all" and "done" but not "proc"; an undelivered one
            // appears under "all" and "proc".
            if ("all".equals(tab) || ("done".equals(tab) && done) || ("proc".equals(tab) && !done)) out.add(o);
        }
        ad.set(out);
        empty.setVisibility(out.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
