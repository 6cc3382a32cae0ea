/*
 * Renders FilterGroup entries as tiles using the filter_group2_item layout: a type icon, the name
 * cut to a limit of 4 and a background marking the selected group. Like the other adapter, it
 * keeps all groups in groups and shows only filteredGroups. That list is empty until GroupFilter
 * publishes, so getFilter().filter(query) must run before anything is displayed, and a blank query
 * shows all. Every part of a tile routes its click to onItemClick with the filtered position.
 */
package ui.filter;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;


import ui.ViewUtils;

public class FilterGroupAdapter2 extends ArrayAdapter {

    /**
     * filteredGroups drives getCount, getItem and getView; groups is the source the filter reads.
     */
    public List<FilterGroup> groups, filteredGroups;
    public GroupFilter filter;

    public FilterGroupAdapter2(Context context, List<FilterGroup> groups) {
        super(context, R.layout.filter_group2_item, groups);
        // A private copy of the caller's list; the original passed to super is used only by
        // inherited methods left unoverridden.
        this.groups = new ArrayList<>(groups);
        this.filteredGroups = new ArrayList<>();
    }

    /**
     * A NullPointerException is thrown here unless a subclass overrides it; pos indexes
     * filteredGroups.
     */
    public void onItemClick(int pos) {
        // Click handling is supplied by subclasses.
        throw null;
    }

    @Override
    public void add(Object obj) {
        final FilterGroup group = (FilterGroup) obj;
        // Adds to groups only; the tile shows after the next filter pass.
        groups.add(group);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // The list given to the superclass constructor is not cleared by this override.
        if(groups != null) {
            groups.clear();
        }
        if(filteredGroups != null) {
            filteredGroups.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredGroups.get(position);
    }

    @Override
    public Filter getFilter() {
        // One GroupFilter is created lazily and returned on every later call.
        if(filter == null) {
            filter = new GroupFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated with no parent when nothing is recycled; otherwise the recycled view is
            // refilled below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_group2_item, null);
        }
        // Nothing is filtered in yet, so the position cannot be looked up.
        if(this.getCount() == 0) {
            return convertView;
        }
        final FilterGroup group = filteredGroups.get(position);
        // Null entries can reach filteredGroups through a blank query, which copies groups
        // unchanged.
        if(group == null) {
            return convertView;
        }
        ImageButton ibtnBackground = convertView.findViewById(R.id.ibtnBackground);
        // Each clickable view carries its position as a tag, which its click listener reads back
        // as an int.
        ibtnBackground.setTag(position);
        ibtnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupIdx = (int) v.getTag();
                onItemClick(groupIdx);
            }
        });
        ImageButton ibtnIcon = convertView.findViewById(R.id.ibtnIcon);
        ibtnIcon.setVisibility(ViewUtils.toVisibility(true));
        ibtnIcon.setClipToOutline(true);
        ibtnIcon.setTag(position);
        // A blank name is replaced by the icon view's id written as text.
        ibtnIcon.setContentDescription(StringUtils.isNotBlank(group.name) ? group.name : StringUtils.intToString(ibtnIcon.getId()));
        ibtnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupIdx = (int) v.getTag();
                onItemClick(groupIdx);
            }
        });
        // Evaluating a null brief here throws NullPointerException, so every group shown needs a
        // non-null brief.
        switch (group.brief) {
            // Briefs outside the list set no drawable and leave the icon's current one in place.
            default:
                break;

            case "ALL":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_all_24dp));
                break;

            case "PROGRAM":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_program_24dp));
                break;

            case "DEVICE":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_kitchen_24));
                break;

            case "SOCKET":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_socket_24));
                break;

            case "LIGHT":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_light_24dp));
                break;

            case "TEMP":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_temp_24dp));
                break;

            case "HEAT":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_heat_24dp));
                break;

            case "COOLING":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_cooling_24dp));
                break;

            case "VENTILATION":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_fan_24));
                break;

            case "SENSOR":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_sensor_24dp));
                break;

            case "COUNTER":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_meter_24));
                break;

            case "CRANE":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_crane_24dp));
                break;

            case "CAM":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_cam_24dp));
                break;

            case "INTERCOM":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_phone_24));
                break;

            case "GARAGE":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_garage_24));
                break;

            case "SCHEDULE":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_time_24));
                break;

            case "SCRIPT":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_functions_24));
                break;

            case "ATTIC":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_attic_24));
                break;

            case "SECURITY":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_security_24));
                break;

            case "TV":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_tv_24dp));
                break;

            case "CURTAINS":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_curtains_24dp));
                break;

            case "CHART":
                ibtnIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_bar_chart_24));
                break;
        }
        // Tints white whichever icon the switch set, or the one already present.
        ibtnIcon.setColorFilter(getContext().getResources().getColor(R.color.colorWhite));

        final TextView tvName = convertView.findViewById(R.id.tvName);
        // Unlike the other adapter, every type uses the same limit of 4 here.
        tvName.setText(StringUtils.truncate(group.name, 4, false));
        tvName.setTag(position);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupIdx = (int) v.getTag();
                onItemClick(groupIdx);
            }
        });

        // Selected groups, as marked by FilterGroupList.setSelectedType, get the highlighted
        // background.
        ibtnBackground.setBackgroundResource(group.selected ?
                R.drawable.ic_layout_background_filter_select :
                R.drawable.ic_layout_background_filter);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /** try filter groups
     * */
    public class GroupFilter extends Filter {
        /**
         * Called by Filter on a worker thread; it only builds a fresh list and never writes the
         * adapter's fields.
         */
        @Override
        public Filter.FilterResults performFiltering(CharSequence chars) {
            Filter.FilterResults result = new Filter.FilterResults();

            List<FilterGroup> filteredGroups = new ArrayList<FilterGroup>();
            if(chars == null || StringUtils.isBlank(chars.toString())) {
                // No query or a blank one keeps every group, including null entries.
                filteredGroups = new ArrayList<>(groups);
                result.values = filteredGroups;
                result.count = filteredGroups.size();
            } else {
                final String fmt = chars.toString();
                // The query lists the briefs to keep, separated by commas.
                final List<String> briefs = java.util.Arrays.asList(StringUtils.splitOn(fmt, ','));
                for(int idx=0; idx < groups.size(); idx++) {
                    final FilterGroup item = groups.get(idx);
                    // A group passes when its brief exactly equals one of the split pieces. For
                    // instance, pieces SOCKET and TV keep those two types in groups order and drop
                    // the rest.
                    if(item != null && briefs.contains(item.brief)) {
                        filteredGroups.add(item);
                    }
                }
                result.values = filteredGroups;
                result.count = filteredGroups.size();
            }
            return result;
        }

        @Override
        public void publishResults(CharSequence chars, Filter.FilterResults result) {
            // This filteredGroups is the adapter's field; a null values field is turned into an
            // empty list before the list is notified.
            filteredGroups = (List<FilterGroup>) result.values;
            if(filteredGroups == null) {
                filteredGroups = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }
}
