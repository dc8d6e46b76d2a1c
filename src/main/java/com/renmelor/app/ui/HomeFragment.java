/*
 * Builds the home screen from the lists cached in Store: category chips, a horizontal flash-deal
 * row, a featured grid and a banner whose text comes from Store.banners. Store is read first, and
 * the network bootstrap runs only when no products are cached or the user asks for a refresh. On
 * success the same three adapters are handed the new Store lists and the banner is bound again.
 * Three views are shown in turn: the skeleton while a first load runs, the empty view when loading
 * fails with nothing cached, and the scroll content otherwise.
 */
package com.renmelor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * skel, empty and scroll are the three mutually exclusive states that load and showContent
     * switch between.
     */
    private SwipeRefreshLayout swipe; private View skel, empty, scroll;
    /**
     * The adapters are kept as fields so a later bootstrap callback can push fresh lists into them
     * without rebuilding the RecyclerViews.
     */
    private Adapters.CatChips catAd; private ProductAdapter flashAd, gridAd;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inf, @Nullable ViewGroup c, @Nullable Bundle b) {
        View v = inf.inflate(R.layout.fragment_home, c, false);
        swipe = v.findViewById(R.id.swipe);
        skel = v.findViewById(R.id.skel);
        empty = v.findViewById(R.id.empty);
        scroll = v.findViewById(R.id.scroll);

        v.findViewById(R.id.searchBar).setOnClickListener(x -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).openTab(R.id.nav_search);
        });
        v.findViewById(R.id.wish).setOnClickListener(x -> Ui.go(requireContext(), WishlistActivity.class));
        v.findViewById(R.id.bell).setOnClickListener(x -> Ui.go(requireContext(), NotificationsActivity.class));
        Ui.cartBadge(requireActivity(), v.findViewById(R.id.cart), v.findViewById(R.id.badge));
        // Banner and both "see" links open the listing with the "all" key and no query, differing
        // only in the title shown.
        v.findViewById(R.id.banner).setOnClickListener(x -> Ui.listing(requireContext(), "All products", "all", ""));
        v.findViewById(R.id.seeFlash).setOnClickListener(x -> Ui.listing(requireContext(), "Flash Deals", "all", ""));
        v.findViewById(R.id.seeAll).setOnClickListener(x -> Ui.listing(requireContext(), "Featured", "all", ""));
        v.findViewById(R.id.emptyBtn).setOnClickListener(x -> load(true));

        RecyclerView cats = v.findViewById(R.id.cats);
        cats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        cats.setAdapter(catAd = new Adapters.CatChips(Store.categories, ct -> Ui.listing(requireContext(), ct.name, ct.key, "")));

        RecyclerView flash = v.findViewById(R.id.flash);
        flash.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        flash.setAdapter(flashAd = new ProductAdapter(Store.flash, 1));

        RecyclerView grid = v.findViewById(R.id.grid);
        // Screens 600dp wide or more get three columns, so a 411dp phone gets 2 and an 800dp
        // tablet gets 3.
        int cols = getResources().getConfiguration().screenWidthDp >= 600 ? 3 : 2;
        grid.setLayoutManager(new GridLayoutManager(getContext(), cols));
        grid.setNestedScrollingEnabled(false);
        // When no featured products are cached the grid falls back to the full product list, so it
        // is empty only if both lists are.
        grid.setAdapter(gridAd = new ProductAdapter(Store.featured.isEmpty() ? Store.products : Store.featured, 0));

        swipe.setColorSchemeResources(R.color.purple);
        swipe.setOnRefreshListener(() -> load(true));
        bindBanner(v);

        // With products already cached the screen shows them at once and skips the network; only
        // an empty cache triggers the bootstrap here.
        if (Store.products.isEmpty()) load(true); else showContent();
        return v;
    }

    @Override public void onResume() {
        super.onResume();
        // The badge is refreshed on every resume because the cart can change in other screens
        // while this fragment is in the background.
        if (getView() != null) Ui.cartBadge(requireActivity(), getView().findViewById(R.id.cart),
            getView().findViewById(R.id.badge));
    }

    /* Pull the first banner's title/eyebrow into the hero. Falls back to the
     * layout's default text if unavailable. */
    private void bindBanner(View v) {
        try {
            // Every early return, and any exception below, leaves the layout's default banner text
            // in place.
            if (Store.banners == null || Store.banners.length() == 0) return;
            JSONObject bn = Store.banners.optJSONObject(0);
            if (bn == null) return;
            String title = bn.optString("title");
            String eyebrow = bn.optString("eyebrow");
            // optString gives an empty string for a missing key, so an absent title or eyebrow
            // keeps the existing text rather than blanking it.
            if (!title.isEmpty()) ((TextView) v.findViewById(R.id.bannerTitle)).setText(title);
            if (!eyebrow.isEmpty()) ((TextView) v.findViewById(R.id.bannerSub)).setText(eyebrow);
        } catch (Exception ignored) {}
    }

    private void load(boolean first) {
        // The skeleton appears only when nothing is cached; a pull-to-refresh over existing
        // content relies on the swipe spinner instead.
        if (Store.products.isEmpty()) { skel.setVisibility(View.VISIBLE); empty.setVisibility(View.GONE); }
        Api.bootstrap(new Api.Cb() {
            @Override public void ok(JSONObject d) {
                swipe.setRefreshing(false);
                // The adapters are handed Store's lists again: the bootstrap replaced them before
                // calling ok.
                catAd.set(Store.categories);
                flashAd.set(Store.flash);
                gridAd.set(Store.featured.isEmpty() ? Store.products : Store.featured);
                // The view can be gone by the time the callback runs, so the banner is rebound
                // only while it still exists.
                if (getView() != null) bindBanner(getView());
                showContent();
            }
            @Override public void err(String m) {
                swipe.setRefreshing(false); skel.setVisibility(View.GONE);
                // With nothing to fall back on, the failure message replaces the content in the
                // empty view; otherwise the cached content stays and the message is only toasted.
                if (Store.products.isEmpty()) {
                    empty.setVisibility(View.VISIBLE); scroll.setVisibility(View.GONE);
                    ((TextView) empty.findViewById(R.id.emptySub)).setText(m);
                } else { if (isAdded()) Ui.toast(requireContext(), m); showContent(); }
            }
        });
    }

    /**
     * Clears both the skeleton and the empty state, which is needed after a retry from the empty
     * view succeeds.
     */
    private void showContent() { skel.setVisibility(View.GONE); empty.setVisibility(View.GONE); scroll.setVisibility(View.VISIBLE); }
}
