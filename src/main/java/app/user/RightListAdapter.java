/*
 * Backs a dropdown of UserRight entries that can be narrowed to a comma-separated list of briefs.
 * The full list lives in items and the shown list in filteredItems. getCount, getItem and both
 * view methods read only filteredItems, which starts empty, so nothing shows until the filter has
 * run once. RightNameFilter builds a new list from items on a worker thread, and publishResults
 * swaps it in on the UI thread and refreshes the views.
 */
package app.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class RightListAdapter extends ArrayAdapter {

    /**
     * A copy of the constructor list, so later add and clear calls change this list and not the
     * caller's.
     */
    public List<UserRight> items;
    public List<UserRight> filteredItems;
    public RightNameFilter filter = null;

    public RightListAdapter(Context context, List<UserRight> users) {
        super(context, R.layout.right_dropdown_item, R.id.tvName, users);
        this.items = new ArrayList<>(users);
        this.filteredItems = new ArrayList<UserRight>();
    }

    @Override
    public void add(Object right) {
        // New items stay hidden until the filter runs again, because the views read filteredItems.
        this.items.add((UserRight)right);
        super.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
        if (this.filteredItems != null) {
            this.filteredItems.clear();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.right_dropdown_item, null);
        }

        // Returns the blank inflated view when nothing passes the filter, instead of indexing an
        // empty list.
        if (this.getCount() == 0) {
            return convertView;
        }

        UserRight right = this.filteredItems.get(position);

        TextView tv = (TextView) convertView.findViewById(R.id.tvName);
        // The tag records the row position within filteredItems.
        tv.setTag(Integer.valueOf(position));
        tv.setText(right.name);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return this.filteredItems.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.right_dropdown_item, null);
        }

        // Same empty guard as the dropdown view.
        if (this.getCount() == 0) {
            return convertView;
        }

        UserRight right = this.filteredItems.get(position);

        TextView tv = (TextView) convertView.findViewById(R.id.tvName);
        tv.setTag(Integer.valueOf(position));
        tv.setText(right.name);

        return convertView;
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share one filter.
        if (filter == null)
            filter = new RightNameFilter();

        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class RightNameFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || StringUtils.isBlank(constraint.toString())) {
                // No filter implemented we return all the list
                List<UserRight> filtered = new ArrayList<>(items);
                // A null or blank query keeps every item, copied so later changes to items do not
                // alter the published list.
                results.values = filtered;
                results.count = filtered.size();
            }
            else {
                // We perform filtering operation
                List<UserRight> filtered = new ArrayList<UserRight>();
                // The query lists the briefs to keep, separated by commas.
                final List<String> briefs = java.util.Arrays.asList(StringUtils.splitOn(constraint.toString(), ','));
                // Example: the query a,b keeps rights whose brief equals a piece exactly, so a
                // brief of ab is dropped because contains compares whole strings.
                for (int i = 0; i < items.size(); i++) {

                    UserRight wi = items.get(i);
                    // Null entries in items are skipped.
                    if (wi != null && briefs.contains(wi.brief)) {
                        filtered.add(wi);
                    }
                }
                results.count = filtered.size();
                results.values = filtered;
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {

            // Now we have to inform the adapter about the new list filtered
            filteredItems = (List<UserRight>)results.values;
            // Guards against null results.values so getCount never dereferences null.
            if (filteredItems == null)
                filteredItems = new ArrayList<UserRight>();

            notifyDataSetChanged();
        }
    }
}
