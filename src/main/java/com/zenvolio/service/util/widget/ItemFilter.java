/*
 * Filters an ItemListAdapter's items by a case-insensitive prefix of each item's toString text.
 * The first filtering copies the adapter's current items into arrayItems, which then serves as the
 * unfiltered master list for every later constraint. performFiltering runs on a worker thread, so
 * each pass works on a copy taken under adapter.lock. publishResults then puts the matches into
 * adapter.items.
 */
package com.zenvolio.service.util.widget;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter keeping a list of all items, also the original list when filtering the
 * array
 */
class ItemFilter extends Filter {

    final ItemListAdapter adapter;

    ItemFilter(ItemListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        final FilterResults results = new FilterResults();

        if (adapter.arrayItems == null) {
            synchronized (adapter.lock) {
                adapter.arrayItems = new ArrayList(adapter.items);
            }
        }
        // An item matches when its whole text, or any of its space-separated words, starts with
        // the constraint: "ba" keeps "Bar" and "Foo bar" but not "Foobar".
        if (constraint != null && constraint.length() != 0) {
            final String prefixString = constraint.toString().toLowerCase();

            final ArrayList<?> values;
            synchronized (adapter.lock) {
                values = new ArrayList(adapter.arrayItems);
            }

            final int count = values.size();
            final ArrayList<Object> newValues = new ArrayList<>();

            for (int i = 0; i < count; i++) {

                final Object value = values.get(i);
                final String valueText = value.toString().toLowerCase();

                // First match against the whole, non-splitted value
                if (valueText.startsWith(prefixString)) {
                    newValues.add(value);
                } else {
                    final String[] words = valueText.split(" ");

                    for (String word : words) {
                        if (word.startsWith(prefixString)) {
                            newValues.add(value);
                            break;
                        }
                    }
                }
            }

            results.values = newValues;
            results.count = newValues.size();

        } else {
            // A null or empty constraint restores the full master list.
            final ArrayList<?> v;
            synchronized (adapter.lock) {
                v = new ArrayList(adapter.arrayItems);
            }
            results.values = v;
            results.count = v.size();
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = (List) results.values;
        // An empty result invalidates the adapter instead of reporting a data change.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
