/*
 * Backs a filterable dropdown of Pair entries. The constructor copies the given list into items,
 * NameFilter picks the entries whose key contains the typed text, and publishResults swaps that
 * selection into shown. Every count, item lookup and row view reads shown, not items, so no rows
 * appear until a filter pass has published at least once. add and clear change items (clear also
 * empties shown) and notify listeners, but the visible rows only change on the next filter pass.
 */
package app.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.util.Pair;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DropdownAdapter extends ArrayAdapter {
    //список доступных вариантов
    public List<Pair> items;
    //список отображаемых вариантов
    public List<Pair> shown;

    /**
     * Created on the first getFilter call and reused after that.
     */
    public NameFilter filter;

    public DropdownAdapter(Context context, List<Pair> items) {
        super(context, R.layout.homeobj_dropdown_item, R.id.tvName, items);
        // The list is copied, so later add and clear calls here leave the caller's list alone.
        this.items = new ArrayList<>(items);
        shown = new ArrayList<>();
    }

    @Override
    public void add(Object object) {
        items.add((Pair) object);
        super.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        if (items != null) items.clear();
        if (shown != null) shown.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.homeobj_dropdown_item, null);
        } else {
            view = convertView;
        }
        // With no filtered rows, shown.get would throw, so the inflated or recycled view is
        // returned unfilled.
        if (getCount() == 0) return view;
        Pair item = shown.get(i);
        TextView textView = (TextView) view.findViewById(R.id.tvName);
        // The row position is stored as the TextView tag, the same way getView does it.
        textView.setTag(i);
        textView.setText(item.value + "");
        return view;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    /**
     * Pairs names[i] with values[i] by index and passes the value first to the Pair constructor.
     * The loop stops at the shorter array, so 3 names and 2 values give 2 pairs.
     */
    public static List<Pair> toItems(String[] names, String[] values) {
        ArrayList<Pair> items = new ArrayList<>();
        for (int i = 0; i < values.length && i < names.length; i++) {
            items.add(new Pair(values[i], names[i]));
        }
        return items;
    }

    @Override
    public Object getItem(int position) {
        // Positions index the filtered list, so position 0 is the first match, not the first
        // source item.
        return shown.get(position);
    }

    public Pair getItemAt(int position) {
        return shown.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.homeobj_dropdown_item, null);
        }

        if (getCount() == 0) return view;
        Pair item = shown.get(position);

        TextView textView = (TextView) view.findViewById(R.id.tvName);
        textView.setTag(position);
        textView.setText(item.value + "");
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class NameFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence subject) {
            FilterResults filterResults = new FilterResults();
            ArrayList<Pair> newList;
            if (subject == null || StringUtils.isBlank(subject.toString())) {
                // A new list is returned, so later add or clear calls on items do not alter what
                // is shown.
                newList = new ArrayList(items);
                filterResults.values = newList;
                filterResults.count = newList.size();
            } else {
                newList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    Pair so = items.get(i);
                    if (so.key.contains(subject.toString())) {
                        newList.add(so);
                    }
                }
                filterResults.count = newList.size();
                filterResults.values = newList;
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // A null result falls back to an empty list, which keeps getCount and getItem usable.
            shown = (List<Pair>) results.values;
            if (shown == null) shown = new ArrayList<>();
            notifyDataSetChanged();
        }
    }
}
