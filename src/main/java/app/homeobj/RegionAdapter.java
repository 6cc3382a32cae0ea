/*
 * Builds spinner rows from a HomeObjectList through its filter: filtering copies matching objects
 * into a new list, and publishing swaps the adapter's items for that list in one step. Rows are
 * inflated and bound here, so the null row can show as "---" and rows can carry the type name. The
 * same view serves the closed spinner and its drop-down.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner rows for the home objects of a home, in list order. With addNone a last "none" row
 * (null) follows them; with showType each row also names the object's type. The rows appear once
 * the filter has run; a filter text keeps the objects whose name starts with it.
 */
public class RegionAdapter extends ArrayAdapter<HomeObject> {
    /**
     * Read on every filter run, so later changes to the list show after the next filter.
     */
    private final HomeObjectList objects;
    private final boolean addNone;
    private final boolean showType;
    /**
     * Made once and reused.
     */
    private Filter filter;

    public RegionAdapter(Context context, HomeObjectList objects, boolean addNone, boolean showType) {
        // Starts empty, so the spinner shows nothing until filter() is called.
        super(context, R.layout.homeobj_dropdown_item, R.id.tvName, new ArrayList<HomeObject>());
        this.objects = objects;
        this.addNone = addNone;
        this.showType = showType;
    }

    private View bind(int position, View view) {
        HomeObject obj = getItem(position);
        // For example "Kitchen (AnalogObj)" with showType; a nameless object shows only the type
        // part or nothing.
        String text = obj == null ? "---" : (obj.name != null ? obj.name : "") + (showType ? " (" + obj.getTypeName() + ")" : "");
        ((TextView) view.findViewById(R.id.tvName)).setText(text);
        return view;
    }

    // The row is inflated here, since ArrayAdapter's own rows cannot show the null "none" row.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound rather than inflated again.
        return bind(position, convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.homeobj_dropdown_item, parent, false));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<HomeObject> rows = new ArrayList<>();
                    // A null constraint becomes an empty prefix, so every object matches.
                    String prefix = constraint != null ? constraint.toString().toLowerCase() : "";
                    for (int i = 0; i < objects.size(); i++) {
                        HomeObject obj = (HomeObject) objects.get(i);
                        // Matching ignores case, and a nameless object matches only the empty
                        // prefix.
                        if (prefix.isEmpty() || (obj.name != null && obj.name.toLowerCase().startsWith(prefix)))
                            rows.add(obj);
                    }
                    // The none row is added whatever the prefix, so it is always offered.
                    if (addNone) rows.add(null);
                    FilterResults results = new FilterResults();
                    results.values = rows;
                    results.count = rows.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Turned off so that clear and addAll do not each notify; the single
                    // notifyDataSetChanged afterwards also turns notifying back on.
                    setNotifyOnChange(false);
                    // Goes to ArrayAdapter's own clear and addAll.
                    RegionAdapter.super.clear();
                    RegionAdapter.super.addAll((List<HomeObject>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
