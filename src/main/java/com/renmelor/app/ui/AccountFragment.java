/*
 * Builds the account screen: the signed-in name, email and an avatar initial, then a column of
 * tappable rows that open other screens, switch the host's tab or sign out. `bind` fills
 * everything from `Store` and runs both when the view is created and on every resume, so the
 * screen reflects any sign-in or sign-out done elsewhere. `add` turns a label and an action into
 * one row plus a thin divider.
 */
package com.renmelor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmelor.app.MainActivity;
import com.renmelor.app.R;
import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

public class AccountFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle b) {
    View v = inflater.inflate(R.layout.fragment_account, c, false);
    bind(v);
    return v;
  }
  @Override
  public void onResume() {
    super.onResume();
    // `getView()` is null before the view exists, so a rebind is only attempted once
    // `onCreateView` has returned a view.
    if (getView() != null) bind(getView());
  }

  private void bind(View v) {
    boolean signedIn = Store.loggedIn();
    // The fallbacks to "Member" or "Guest" keep `name` non-empty when `Store.name()` is empty, so
    // taking its first character for the avatar has a character to take.
    String name = signedIn ? (Store.name().isEmpty() ? "Member" : Store.name()) : "Guest";
    ((TextView) v.findViewById(R.id.name)).setText(name);
    ((TextView) v.findViewById(R.id.email)).setText(signedIn ? Store.email() : "Not signed in");
    ((TextView) v.findViewById(R.id.avatar)).setText(name.substring(0, 1).toUpperCase());

    LinearLayout rows = v.findViewById(R.id.rows);
    // Rows are cleared before they are re-added because `bind` runs on every resume; without this,
    // each return to the screen would append another full set.
    rows.removeAllViews();
    add(rows, "Wishlist", () -> Ui.go(requireContext(), WishlistActivity.class));
    add(rows, "My Orders", () -> {
      // Only a `MainActivity` host can switch tabs; under any other host this row does nothing.
      if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).openTab(R.id.nav_orders);
    });
    add(rows, "Wallet", () -> Ui.go(requireContext(), WalletActivity.class));
    add(rows, "Notifications", () -> Ui.go(requireContext(), NotificationsActivity.class));
    add(rows, "Support", () -> Ui.go(requireContext(), SupportActivity.class));
    add(rows, "Settings", () -> Ui.go(requireContext(), SettingsActivity.class));
    add(rows, "Terms & Conditions", () -> WebDocActivity.open(requireContext(), "Terms", "/terms"));
    add(rows, "Privacy Policy", () -> WebDocActivity.open(requireContext(), "Privacy", "/privacy"));
    add(rows, "Delete account and data",
        () -> WebDocActivity.open(requireContext(), "Delete account", "/account/delete"));
    // The row appears only when signed in. It clears the store and the HTTP cookies, then starts
    // sign-in with `CLEAR_TASK` so Back cannot return to signed-in screens.
    if (signedIn) add(rows, "Log out", () -> {
      Store.logout();
      Api.clearCookies();
      Ui.toast(requireContext(), "Signed out");
      Intent i = new Intent(requireContext(), AuthActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
    });
  }

  /**
   * Each call appends a row and a 1 px full-width divider in translucent white; padding and text
   * size use the plain `TextView` units.
   */
  private void add(LinearLayout parent, String label, Runnable onClick) {
    TextView row = new TextView(getContext());
    row.setText(label);
    row.setTextColor(getResources().getColor(R.color.text, null));
    row.setTextSize(16);
    row.setPadding(8, 22, 8, 22);
    row.setOnClickListener(x -> onClick.run());
    parent.addView(row);
    View div = new View(getContext());
    div.setBackgroundColor(0x33FFFFFF);
    div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    parent.addView(div);
  }
}
