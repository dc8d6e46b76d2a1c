/*
 * Lists every entry of Store.categories in a vertical RecyclerView, and tapping a row opens the
 * product listing filtered by that category. The tap hands the listing the category's name as the
 * title, its key as the filter and an empty query, so the listing filters by category rather than
 * by search.
 */
package com.renmelor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.app.R;
import com.renmelor.app.data.Store;
import com.renmelor.app.util.Ui;

public class CategoriesFragment extends Fragment {
    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inf, @Nullable ViewGroup c, @Nullable Bundle b) {
        View v = inf.inflate(R.layout.fragment_categories, c, false);
        RecyclerView rv = v.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new Adapters.CatRows(Store.categories, ct -> {
            Ui.listing(requireContext(), ct.name, ct.key, "");
        }));
        return v;
    }
}
