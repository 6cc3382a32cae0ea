/*
 * Lists users with a checkbox showing whether each one is included for the object named by
 * excludeKey, and narrows them to a comma-separated list of briefs. A checked box means the key is
 * absent from the user's objExcludes, and toggling adds or removes the key directly on the User.
 * The binding flag tells checkbox updates made by getView apart from taps, so binding a recycled
 * row does not rewrite excludes. As in the rights dropdown, only filteredItems is shown, and it
 * stays empty until the filter publishes.
 */
package app.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class UserCheckAdapter extends ArrayAdapter {
    public List<User> items;
    public List<User> filteredItems;
    public CheckUserFilter filter = null;
    /**
     * True while getView sets a checkbox; the listener ignores changes during that time. It starts
     * true, so nothing is recorded before the first row is bound.
     */
    public boolean binding;
    /**
     * The key added to or removed from each user's objExcludes.
     */
    public String excludeKey;
    public CompoundButton.OnCheckedChangeListener checkListener;

    public UserCheckAdapter(Context context, List<User> users, String excludeKey) {
        super(context, R.layout.check_user_item, R.id.tvName, users);
        this.binding = true;
        this.checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                if (!binding) {
                    // The tag holds the row position set in getView and indexes filteredItems, so
                    // it must match the current filtered list.
                    User user = getUserAt((Integer) compoundButton.getTag());
                    if (selected) {
                        // Checked means included, so the key is removed; unchecking adds it back.
                        user.objExcludes.remove(UserCheckAdapter.this.excludeKey);
                    } else {
                        user.objExcludes.add(UserCheckAdapter.this.excludeKey);
                    }
                }
            }
        };
        // A copy of the given list; the visible list starts empty until the filter publishes.
        this.items = new ArrayList<>(users);
        this.filteredItems = new ArrayList<User>();
        this.excludeKey = excludeKey;
    }

    @Override
    public void add(Object user) {
        this.items.add((User)user);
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
    public Object getItem(int position) {
        return this.filteredItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.check_user_item, null);
        }

        // Returns the bare view when the filtered list is empty, instead of indexing into it.
        if (this.getCount() == 0) {
            return convertView;
        }

        User user = this.filteredItems.get(position);

        TextView tv = (TextView) convertView.findViewById(R.id.tvName);
        tv.setTag(Integer.valueOf(position));
        tv.setText("" + user.name + "");

        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cbObjExclude);
        // The listener is attached before setChecked, so binding must already be raised to stop
        // the state change from a recycled view being written back to the user.
        cb.setOnCheckedChangeListener(this.checkListener);
        cb.setTag(Integer.valueOf(position));
        this.binding = true;
        // Checked when excludeKey is absent from the user's excludes.
        cb.setChecked(!user.objExcludes.contains(this.excludeKey));
        // Cleared afterwards so later taps update objExcludes.
        this.binding = false;

        return convertView;
    }

    public User getUserAt(int position) {
        return this.filteredItems.get(position);
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused.
        if (filter == null)
            filter = new CheckUserFilter();

        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class CheckUserFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || StringUtils.isBlank(constraint.toString())) {
                // No filter implemented we return all the list
                List<User> filtered = new ArrayList<>(items);
                // A null or blank query shows every user, copied from items.
                results.values = filtered;
                results.count = filtered.size();
            }
            else {
                // We perform filtering operation
                List<User> filtered = new ArrayList<User>();
                // The query lists the briefs to keep, separated by commas.
                final List<String> briefs = java.util.Arrays.asList(StringUtils.splitOn(constraint.toString(), ','));
                // Keeps users whose brief equals one of the comma-separated pieces; for example,
                // the query x,y keeps users with brief x or y.
                for (int i = 0; i < items.size(); i++) {

                    User wi = items.get(i);
                    // Null users are skipped.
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
            filteredItems = (List<User>)results.values;
            // Guards against a null result so getCount always has a list.
            if (filteredItems == null)
                filteredItems = new ArrayList<User>();

            notifyDataSetChanged();
        }
    }
}
