/*
 * Suggestion adapter that filters its entries on a background pass and serves the dropdown from
 * the last result. The constructor keeps a private copy of the full list, and getCount and getItem
 * read from filteredItems instead of ArrayAdapter's own storage, so positions always refer to the
 * current matches. getFilter hands out one ContainsFilter: performFiltering builds a fresh list
 * from allItems, and publishResults swaps it in and notifies the view. An empty or null constraint
 * restores every entry.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for the station and train text fields. An entry matches when it contains the typed
 * text anywhere, ignoring case, so "delhi" finds "NEW DELHI (NDLS)". The row layout must have a
 * TextView as its root, which ArrayAdapter fills with the entry.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> allItems;
    private ArrayList<String> filteredItems;
    private Filter filter;

    public AutoCompleteAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        // A copy, so later changes to the list handed to ArrayAdapter do not alter the set that is
        // searched.
        allItems = new ArrayList<>(items);
        // Until the first filter pass, every entry is shown.
        filteredItems = allItems;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public String getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so all filter passes of this adapter share one
        // instance.
        if (filter == null) {
            filter = new ContainsFilter();
        }
        return filter;
    }

    private class ContainsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<String> matches = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                matches.addAll(allItems);
            } else {
                // Lowercasing both sides with Locale.US keeps matching the same on any device
                // language, e.g. typed "Ndls" becomes "ndls".
                String typed = constraint.toString().toLowerCase(Locale.US);
                for (String item : allItems) {
                    // Null entries are skipped rather than matched.
                    if (item != null && item.toLowerCase(Locale.US).contains(typed)) {
                        matches.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (ArrayList<String>) results.values;
            // With zero matches the view is invalidated instead, so it drops the old rows.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
