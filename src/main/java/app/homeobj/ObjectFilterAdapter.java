/*
 * Dropdown adapter over FilterGroup items that shows only the groups whose brief is listed in a
 * comma-separated query. allItems holds every group and shownItems the current result. The count,
 * item and view methods all read shownItems, which stays empty until the filter has published a
 * result. ItemFilter builds each result from allItems, and publishResults swaps it in and redraws.
 */
package app.homeobj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.util.StringUtils;
import ui.filter.FilterGroup;

import java.util.ArrayList;
import java.util.List;

public class ObjectFilterAdapter extends ArrayAdapter {
    /**
     * Created on the first getFilter call and reused after that.
     */
    public ObjectFilterAdapter.ItemFilter filter;
    public List<FilterGroup> allItems;
    public List<FilterGroup> shownItems;

    public ObjectFilterAdapter(Context context, List<FilterGroup> groups) {
        super(context, R.layout.filtergroup_dropdown_item, R.id.tvName, groups);
        // A separate list from the one passed in, so later add and clear calls change this list
        // and not the caller's.
        allItems = new ArrayList<FilterGroup>(groups);
        shownItems = new ArrayList<FilterGroup>();
    }

    @Override
    public void add(Object nom) {
        FilterGroup f = (FilterGroup) nom;
        allItems.add(f);
        super.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        if (allItems != null)
            allItems.clear();
        if (shownItems != null)
            shownItems.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.filtergroup_dropdown_item, null);
        }

        if (getCount() == 0)
            return view;
        FilterGroup f = shownItems.get(position);

        TextView textView = (TextView) view.findViewById(R.id.tvName);
        textView.setTag(Integer.valueOf(position));
        textView.setText("" + f.name);
        return view;
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.filtergroup_dropdown_item, null);
        }

        if (getCount() == 0)
            return view;
        FilterGroup f = shownItems.get(position);

        TextView textView = (TextView) view.findViewById(R.id.tvName);
        textView.setTag(Integer.valueOf(position));

        textView.setText("" + f.name);

        return view;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ObjectFilterAdapter.ItemFilter();
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class ItemFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<FilterGroup> tempList = new ArrayList<FilterGroup>();

            // A non-blank constraint keeps the non-null items whose brief it lists. A null or blank
            // one keeps all items, nulls included.
            if ((constraint != null) && (!StringUtils.isBlank(constraint.toString()))) {
                // The query lists the briefs to keep, separated by commas.
                final List<String> briefs = java.util.Arrays.asList(StringUtils.splitOn(constraint.toString(), ','));
                // For example, the query "hall,kitchen" keeps the groups whose brief is "hall" or
                // "kitchen", in the order they have in allItems.
                for (int i = 0; i < allItems.size(); i++) {
                    FilterGroup item = allItems.get(i);
                    if (item == null || !briefs.contains(item.brief))
                        continue;
                    tempList.add(item);
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;

            } else {
                // A fresh list, so later changes to allItems do not alter the shown result.
                tempList = new ArrayList<FilterGroup>(allItems);
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence contraint, FilterResults results) {
            // If results.values is null, an empty list is put in its place, which keeps getCount
            // at 0.
            shownItems = (List<FilterGroup>) results.values;
            if (shownItems == null)
                shownItems = new ArrayList<FilterGroup>();
            ObjectFilterAdapter.this.notifyDataSetChanged();
        }
    }
}
