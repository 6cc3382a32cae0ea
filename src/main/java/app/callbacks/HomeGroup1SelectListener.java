/*
 * Filter adapter for group 1 on HomeFragment. A tap clears the selected flag on the house's
 * group-1 entries, marks the tapped entry, and stores it as the current form's filterGroup1. The
 * fragment's lists are then refreshed.
 */
package app.callbacks;

import android.content.Context;
import android.util.Log;

import com.dravera.globussmarthouse.HomeFragment;
import com.dravera.globussmarthouse.MainActivity;

import java.util.Iterator;
import java.util.List;

import ui.filter.FilterGroup;
import ui.filter.FilterGroupAdapter1;

public class HomeGroup1SelectListener extends FilterGroupAdapter1 {
    public final HomeFragment fragment;
    @Override
    public void onItemClick(int position) {
        // position indexes the filtered list of the fragment's group1Adapter, not this adapter's
        // own constructor list.
        FilterGroup item = fragment.group1Adapter.filteredGroups.get(position);
        if ((item != null) && (((MainActivity)fragment.getActivity()).currentHouse != null)) {
            // filterGroupsCur.get(1) holds the group-1 entries. Each is unselected before the
            // tapped one is marked.
            Iterator iterator = ((List) ((MainActivity)fragment.getActivity()).currentHouse.filterGroupsCur.get(1)).iterator();
            while (iterator.hasNext())
                ((FilterGroup) iterator.next()).selected = false;
            ((MainActivity)fragment.getActivity()).currentHouse.getCurrentForm().filterGroup1 = null;
            // The "ALL" entry leaves filterGroup1 null but is still marked selected below.
            if (!"ALL".equals(item.uid)) {
                ((MainActivity)fragment.getActivity()).currentHouse.getCurrentForm().filterGroup1 = item;
                Log.d("LOG_HOME_FRAGMENT","Select: "+item.toString());
            }
            item.selected = true;
        }
        // Runs even when the item or the current house is null.
        fragment.refreshLists();
    }

    public HomeGroup1SelectListener(HomeFragment fragment, Context context, List groups) {
        super(context, groups);

        this.fragment = fragment;
    }


}
