package com.zenvolio.service.util.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter in the manner of ArrayAdapter. It binds each item's text to a TextView and supports
 * drop-down rows, filtering and one enabled flag for all rows. Writes synchronize on lock and, by
 * default, notify observers.
 */
public class ItemListAdapter extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that represent the data of this ArrayAdapter.
     * The content of this list is referred to as "the array" in the documentation.
     */
    List items;

    /**
     * Lock used to modify the content of {@link #items}. Any write operation
     * performed on the array should be synchronized on this lock.
     */
    final Object lock = new Object();

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever
     * {@link #items} is modified. This value can be disabled to avoid repetitive
     * calls to {@link #notifyDataSetChanged()} when using
     * {@link #addAll(java.util.Collection)}, {@link #addAllVarargs(Object[])}, etc.
     */
    private boolean notifyOnChange = true;

    private Context context;

    private int itemResource;

    private LayoutInflater inflater;

    private int backgroundResource;

    /**
     * When not null, list modifications are applied to this list instead of {@link #items}.
     */
    ArrayList arrayItems;

    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter in a drop down widget.
     */
    private int dropDownResource;

    /**
     * If the inflated resource is not a TextView, {@link #textViewResourceId}
     * is used as the index of the TextView to use. If set to 0, the inflated
     * view should be a TextView.
     */
    private int textViewResourceId = 0;

    private ItemFilter filter;

    private boolean itemsEnabled = true;
    private TextFormatter textFormatter;

    public ItemListAdapter(Context context, int textViewResourceId) {
        // Constructors with one resource pass 0 as textViewResourceId, so the layout root must
        // itself be a TextView.
        init(context, textViewResourceId, 0, new ArrayList<Object>(), null);
    }

    public ItemListAdapter(Context context, int textViewResourceId, TextFormatter textFormatter) {
        init(context, textViewResourceId, 0, new ArrayList<Object>(), textFormatter);
    }

    public ItemListAdapter(Context context, int resource, int textViewResourceId) {
        init(context, resource, textViewResourceId, new ArrayList<Object>(), null);
    }

    public ItemListAdapter(Context context, int resource, int textViewResourceId, TextFormatter textFormatter) {
        init(context, resource, textViewResourceId, new ArrayList<Object>(), textFormatter);
    }

    /**
     * Constructor
     *
     * @param context            The current context.
     * @param resource           The resource ID for a layout file containing a TextView to use when
     *                           instantiating views.
     * @param textViewResourceId The id of the TextView within the layout resource to be populated
     * @param objects            The objects to represent in the ListView.
     */
    public ItemListAdapter(Context context, int resource, int textViewResourceId, List objects) {
        init(context, resource, textViewResourceId, objects, null);
    }

    public ItemListAdapter(Context context, int resource, int textViewResourceId, List objects, TextFormatter textFormatter) {
        init(context, resource, textViewResourceId, objects, textFormatter);
    }

    /**
     * Constructor
     *
     * @param context            The current context.
     * @param textViewResourceId The resource ID for a layout file containing a TextView to use when
     *                           instantiating views.
     */
    public ItemListAdapter(Context context, int textViewResourceId, List objects) {
        init(context, textViewResourceId, 0, objects, null);
    }

    public ItemListAdapter(Context context, int textViewResourceId, List objects, TextFormatter textFormatter) {
        init(context, textViewResourceId, 0, objects, textFormatter);
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    /**
     * Replaces the content of the array.
     *
     * @param newObjects The objects to replace the array content.
     */
    public void setItems(List newObjects) {
        // null clears the list.
        if (newObjects == null) {
            newObjects = Collections.EMPTY_LIST;
        }
        synchronized (lock) {
            // When arrayItems is set, writes go there, but getCount and getItem still read items.
            // Clearing and refilling keeps the same list instance.
            if (arrayItems != null) {
                arrayItems.clear();
                arrayItems.addAll(newObjects);
            } else {
                items.clear();
                items.addAll(newObjects);
            }
        }
        // Observers are notified after the lock is released.
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Adds the specified object to the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(Object object) {
        synchronized (lock) {
            if (arrayItems != null) {
                arrayItems.add(object);
            } else {
                items.add(object);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection collection) {
        synchronized (lock) {
            if (arrayItems != null) {
                arrayItems.addAll(collection);
            } else {
                items.addAll(collection);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param items The items to add at the end of the array.
     */
    public void addAllVarargs(Object... items) {
        synchronized (lock) {
            if (arrayItems != null) {
                Collections.addAll(arrayItems, items);
            } else {
                Collections.addAll(this.items, items);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(Object object, int index) {
        synchronized (lock) {
            if (arrayItems != null) {
                // index must be between 0 and size inclusive, or the list throws
                // IndexOutOfBoundsException.
                arrayItems.add(index, object);
            } else {
                items.add(index, object);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(Object object) {
        synchronized (lock) {
            if (arrayItems != null) {
                // Removes only the first equal element.
                arrayItems.remove(object);
            } else {
                items.remove(object);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (lock) {
            if (arrayItems != null) {
                arrayItems.clear();
            } else {
                items.clear();
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     *
     * @param comparator The comparator used to sort the objects contained
     *                   in this adapter.
     */
    public void sort(Comparator comparator) {
        synchronized (lock) {
            if (arrayItems != null) {
                // Collections.sort is stable, so equal items keep their relative order.
                Collections.sort(arrayItems, comparator);
            } else {
                Collections.sort(items, comparator);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Because this resets the flag, setItemsEnabled also turns automatic notification back on.
        notifyOnChange = true;
    }

    /**
     * Control whether methods that change the list ({@link #add},
     * {@link #insert}, {@link #remove}, {@link #clear}, {@link #setItems}) automatically call
     * {@link #notifyDataSetChanged}.  If set to false, caller must
     * manually call notifyDataSetChanged() to have the changes
     * reflected in the attached view.
     * <p/>
     * The default is true, and calling notifyDataSetChanged()
     * resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will
     *                       automatically call {@link #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void init(Context context, int resource, int textViewResourceId, List objects, TextFormatter textFormatter) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // List and drop-down rows share the layout until setDropDownResource changes it.
        this.dropDownResource = this.itemResource = resource;
        if (objects == null) {
            objects = Collections.EMPTY_LIST;
        }
        // The list is copied, so later changes to the caller's list are not seen, and fixed-size
        // lists become editable here.
        this.items = new ArrayList(objects);
        this.textViewResourceId = textViewResourceId;
        this.textFormatter = textFormatter;
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    public Object getItem(int position) {
        // Reads always come from items, even when arrayItems is set.
        return items.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(Object item) {
        return items.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, itemResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView text;

        // A recycled row is reused as is. Its text and enabled state are always reset, and its
        // background only when a resource is set.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }

        try {
            if (textViewResourceId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) convertView;
            } else {
                // Otherwise, find the TextView field within the layout
                text = (TextView) convertView.findViewById(textViewResourceId);
            }
        } catch (ClassCastException e) {
            // A layout whose root or given child is not a TextView fails here on the first bind.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        Object item = getItem(position);
        // CharSequence items are shown unchanged, keeping any styling. Other items go through the
        // formatter when one is set, otherwise through toString().
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else if(textFormatter != null) {
            text.setText(textFormatter.format(item));
        } else {
            // Without a formatter, items must not be null here.
            text.setText(item.toString());
        }
        // Zero leaves the row's background alone, including a background left over from a recycled
        // row.
        if (backgroundResource != 0) {
            convertView.setBackgroundResource(backgroundResource);
        }
        // Every row takes the one adapter-wide enabled flag.
        convertView.setEnabled(itemsEnabled);
        return convertView;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownResource(int resource) {
        this.dropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResource);
    }

    public void setItemsEnabled(boolean enabled) {
        if (this.itemsEnabled != enabled) {
            this.itemsEnabled = enabled;
            // Existing rows must be rebound to pick up the new enabled state.
            notifyDataSetChanged();
        }
    }

    public boolean isItemsEnabled() {
        return itemsEnabled;
    }

    /**
     * Creates a new adapter from a text array resource.
     * <p/>
     * <p>The resource must point to a TextView.</p>
     *
     * @param context              The application's environment.
     * @param textArrayResId     The identifier of the array to use as the data source.
     * @param textViewResId      The identifier of the layout used to create views.
     * @return An ItemListAdapter holding the CharSequence items.
     * @see #ItemListAdapter(android.content.Context, int)
     * @see #ItemListAdapter(android.content.Context, int, int)
     */
    public static ItemListAdapter createFromResource(Context context, int textArrayResId,
                                                     int textViewResId) {
        CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
        // Arrays.asList is fixed-size, but the constructor copies it, so the adapter can still be
        // edited.
        return new ItemListAdapter(context, textViewResId, Arrays.asList(strings));
    }

    @Override
    public Filter getFilter() {
        // One filter per adapter, created on first use.
        if (filter == null) {
            filter = new ItemFilter(this);
        }

        return filter;
    }
}
