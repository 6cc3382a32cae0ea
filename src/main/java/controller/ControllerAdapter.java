/*
 * Backs a dropdown list of controllers: the full set is kept in allControllers, while the adapter
 * shows only visibleControllers, which the nested filter rebuilds. getCount, getItem and both view
 * methods read visibleControllers, so the list starts empty. Items appear only after
 * getFilter().filter(...) has run and publishResults has swapped in the filtered list. Adding to
 * or clearing the adapter changes allControllers, and new entries need another filter pass before
 * they show.
 */
package controller;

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

import app.util.StringUtils;

public class ControllerAdapter  extends ArrayAdapter {
    public List<ControllerConfig> allControllers;
    public List<ControllerConfig> visibleControllers;
    public ControllerAdapter.ControllerFilter filter;
    public ControllerAdapter(Context context, List<ControllerConfig> items) {
        super(context, R.layout.contrloller_dropdown_item, R.id.tvName, items);
        // Copied so that later add and clear calls do not touch the caller's list;
        // visibleControllers starts empty, so getCount is zero until the first filter pass.
        this.allControllers = new ArrayList(items);
        this.visibleControllers = new ArrayList();
    }

    /**
     * Only allControllers grows; the new item stays hidden until the filter runs again, because
     * the views read visibleControllers.
     */
    public void add(Object object) {
        ControllerConfig c = (ControllerConfig)object;
        this.allControllers.add(c);
        super.notifyDataSetChanged();
    }

    public void clear() {
        if (this.allControllers != null) {
            this.allControllers.clear();
        }

        if (this.visibleControllers != null) {
            this.visibleControllers.clear();
        }

        super.notifyDataSetChanged();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.contrloller_dropdown_item, (ViewGroup)null);
        }

        // With no visible items the inflated row is returned without any text bound to it.
        if (this.getCount() == 0) {
            return convertView;
        } else {
            ControllerConfig item = this.visibleControllers.get(position);
            TextView text = (TextView)convertView.findViewById(R.id.tvName);
            text.setTag(position);
            text.setText(item.name + " - " + item.protocol + ": " + (item.path != null ? item.path : ""));
            return convertView;
        }
    }

    public Object getItem(int position) {
        return this.visibleControllers.get(position);
    }

    /**
     * The closed view shows only name and protocol, for example "Hall - HTTP".
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.contrloller_dropdown_item, (ViewGroup)null);
        }

        if (this.getCount() == 0) {
            return convertView;
        } else {
            ControllerConfig item = this.visibleControllers.get(position);
            TextView text = (TextView)convertView.findViewById(R.id.tvName);
            text.setTag(position);
            text.setText(item.name + " - " + item.protocol);
            return convertView;
        }
    }

    public int getCount() {
        return this.visibleControllers.size();
    }

    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ControllerAdapter.ControllerFilter();
        }

        return this.filter;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class ControllerFilter extends Filter {
        private ControllerFilter() {
        }

        /**
         * Android's Filter calls this off the UI thread and then hands the result to
         * publishResults on the UI thread.
         */
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<ControllerConfig> filtered = new ArrayList();
            // A null or blank query keeps every controller, because the else branch copies
            // allControllers whole.
            if (constraint != null && !StringUtils.isBlank(constraint.toString())) {
                // The query lists the briefs to keep, separated by commas.
                final List<String> briefs = java.util.Arrays.asList(StringUtils.splitOn(constraint.toString(), ','));

                for(int i = 0; i < ControllerAdapter.this.allControllers.size(); ++i) {
                    ControllerConfig controller = ControllerAdapter.this.allControllers.get(i);
                    // Matching uses list membership, so a brief must equal one of the
                    // comma-separated pieces exactly, not just contain it; null entries are
                    // skipped.
                    if (controller != null && briefs.contains(controller.brief)) {
                        filtered.add(controller);
                    }
                }

                filterResults.count = filtered.size();
                filterResults.values = filtered;
            } else {
                ArrayList<ControllerConfig> temp = new ArrayList(ControllerAdapter.this.allControllers);
                filterResults.values = temp;
                filterResults.count = temp.size();
            }

            return filterResults;
        }

        public void publishResults(CharSequence constraint, FilterResults results) {
            // A null result list is replaced with an empty one, so getCount and the view methods
            // keep working on an empty list.
            ControllerAdapter.this.visibleControllers = (List)results.values;
            if (ControllerAdapter.this.visibleControllers == null) {
                ControllerAdapter.this.visibleControllers = new ArrayList();
            }

            ControllerAdapter.this.notifyDataSetChanged();
        }
    }
}
