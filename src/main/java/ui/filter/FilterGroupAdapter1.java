/*
 * Shows FilterGroup entries as clickable tiles, each with a type icon, a shortened name and a
 * background that reflects the selected flag. The adapter keeps its own copy of all groups and a
 * separate filtered list. getCount, getItem and getView read only the filtered list, which stays
 * empty until GroupFilter publishes a result. Callers therefore run getFilter().filter(query)
 * after building or adding, with a blank query to show everything. Clicks on any part of a tile
 * reach onItemClick with the tile's position in the filtered list.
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

public class FilterGroupAdapter1 extends ArrayAdapter {

    /**
     * groups holds every group added; filteredGroups is what the list shows, and publishResults
     * replaces it wholesale.
     */
    public List<FilterGroup> groups, filteredGroups;
    public GroupFilter filter;

    public FilterGroupAdapter1(Context context, List<FilterGroup> groups) {
        super(context, R.layout.filter_group1_item, groups);
        // Copied, so later changes to the caller's list do not reach groups; the list passed to
        // super is used only by inherited methods this class does not override.
        this.groups = new ArrayList<>(groups);
        this.filteredGroups = new ArrayList<>();
    }

    /**
     * Receives a position in filteredGroups; the base body throws NullPointerException, so a
     * subclass must override it before any tile is clicked.
     */
    public void onItemClick(int pos) {
        // Click handling is supplied by subclasses.
        throw null;
    }

    @Override
    public void add(Object obj) {
        final FilterGroup group = (FilterGroup) obj;
        // Only groups grows here, so the new group appears once the filter runs again, not at this
        // notify.
        groups.add(group);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Clears only the adapter's own lists; the list given to the superclass constructor is
        // left as it was.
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
        // Created once on first request and reused, so every query goes through the same
        // GroupFilter.
        if(filter == null) {
            filter = new GroupFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated without a parent; a recycled view is reused as is, and the icon, text,
            // tags, listeners and background below are all reset on it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_group1_item, null);
        }
        // Guards the lookup below when nothing has been filtered in.
        if(this.getCount() == 0) {
            return convertView;
        }
        final FilterGroup group = filteredGroups.get(position);
        // A null entry, which a blank query copies from groups, is shown as an unfilled view.
        if(group == null) {
            return convertView;
        }
        ImageButton ibtnBackground = convertView.findViewById(R.id.ibtnBackground);
        // The position is stored as the view's tag so the shared click code can read it back; the
        // icon and the name get the same tag.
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
        // Falls back to the icon view's numeric id as text when the name is blank.
        ibtnIcon.setContentDescription(StringUtils.isNotBlank(group.name) ? group.name : StringUtils.intToString(ibtnIcon.getId()));
        ibtnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupIdx = (int) v.getTag();
                onItemClick(groupIdx);
            }
        });
        // Label length limit; schedule, cooling and unknown types allow a longer label
        int nameLength = 4;
        // brief must be non-null: a switch on a null String throws NullPointerException. Listed
        // types get their icon and others none, while the label length is decided here as well.
        switch (group.brief) {
            // Unlisted briefs clear the icon, so a recycled view drops the drawable from its
            // earlier row.
            default:
                nameLength = 8;
                ibtnIcon.setImageDrawable(null);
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
                // Example: a COOLING group is truncated with 8, while a LIGHT group keeps the
                // initial 4.
                nameLength = 8;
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
                nameLength = 8;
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
        // Applied after the switch so whichever drawable was set is tinted white.
        ibtnIcon.setColorFilter(getContext().getResources().getColor(R.color.colorWhite));

        final TextView tvName = convertView.findViewById(R.id.tvName);
        tvName.setText(StringUtils.truncate(group.name, nameLength, false));
        tvName.setTag(position);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupIdx = (int) v.getTag();
                onItemClick(groupIdx);
            }
        });

        // Reflects the flag that FilterGroupList.setSelectedType sets, so the chosen type shows
        // highlighted once the list is redrawn.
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
         * Filter calls this on a worker thread; it builds a new list each time, so filtering
         * itself does not touch the shown list.
         */
        @Override
        public Filter.FilterResults performFiltering(CharSequence chars) {
            Filter.FilterResults result = new Filter.FilterResults();

            List<FilterGroup> filteredGroups = new ArrayList<FilterGroup>();
            if(chars == null || StringUtils.isBlank(chars.toString())) {
                // A null or blank query copies every group, nulls included.
                filteredGroups = new ArrayList<>(groups);
                result.values = filteredGroups;
                result.count = filteredGroups.size();
            } else {
                final String fmt = chars.toString();
                // The query lists the briefs to keep, separated by commas.
                final List<String> briefs = java.util.Arrays.asList(StringUtils.splitOn(fmt, ','));
                for(int idx=0; idx < groups.size(); idx++) {
                    final FilterGroup item = groups.get(idx);
                    // Matching is exact and case-sensitive on the pieces splitOn returns, and it
                    // keeps the order of groups. For example, if "LIGHT,HEAT" splits into LIGHT
                    // and HEAT, a TEMP group is dropped. Null entries are skipped.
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
            // Runs on the main thread and assigns the adapter's field, not performFiltering's
            // local list of the same name; a null result becomes an empty list so getCount stays
            // valid.
            filteredGroups = (List<FilterGroup>) result.values;
            if(filteredGroups == null) {
                filteredGroups = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }
}
