/*
 * Shows the current home's filter groups as a scrolling list of editable rows and lets the user
 * add, reorder and delete them. Every change is made directly on the filterGroups lists of
 * MainActivity's currentHouse, and the screen is then rebuilt from scratch by refreshList, which
 * clears the container and adds a header plus one FilterView per entry. Deletion takes two steps:
 * a row's delete callback stores the key in selectedKey and opens a ConfirmDialog, and the entry
 * is removed only in onDeleteConfirmed. listContainer is assigned in onCreateView, so refreshList
 * cannot run before the view exists.
 */
package com.dravera.globussmarthouse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import dialogs.ConfirmDialog;
import ui.filter.FilterGroupList;
import ui.filter.FilterGroup;
import home.Home;
import app.smarthome.Profile;
import app.smarthome.XmlList;
import app.util.StringUtils;
import app.widgets.FilterView;

public class FiltersFragment extends Fragment implements View.OnClickListener, ConfirmDialog.ConfirmListener {
    /**
     * Receives the headers and rows; assigned in onCreateView and cleared on each rebuild.
     */
    public LinearLayout listContainer;
    /**
     * Uid of the entry awaiting delete confirmation; set by a row's onDelete and read by
     * onDeleteConfirmed.
     */
    public String selectedKey;
    public View rootView;

    public FiltersFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume so the rows match currentHouse; this is safe to repeat because
        // refreshList clears the container first.
        refreshList();
    }

    public void refreshList() {
        // Without this, each call would append a second copy of every header and row.
        listContainer.removeAllViews();
        Home home = ((MainActivity) getActivity()).currentHouse;
        // Only the lists at indices 1 and 2 are rendered, each under its own header string.
        if (home != null && home.filterGroups != null) {
            addHeader(listContainer, StringUtils.getStringOrEmpty(getContext(), R.string.cur_list_filter_group1));
            addFilterRows(listContainer, home.filterGroups.get(1));
            addHeader(listContainer, StringUtils.getStringOrEmpty(getContext(), R.string.cur_list_filter_group2));
            addFilterRows(listContainer, home.filterGroups.get(2));
        }
    }

    /**
     * Adds one FilterView per entry, in list order; the row callbacks act on the home's groups
     * rather than on the list passed in here.
     */
    public void addFilterRows(LinearLayout listContainer, XmlList list) {
        int i = 0;
        while (i < list.size()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.NO_GRAVITY;
            params.setMargins(20, 20, 20, 20);
            // The entry must be both a Profile and a FilterGroup (it is cast again below), or a
            // ClassCastException is thrown.
            Profile profile = (Profile) list.get(i);
            FilterView filterView = new FilterView(getContext()) {
                @Override
                public void onDelete(String key) {
                    // Remember the key; the removal happens once the dialog is confirmed
                    FiltersFragment.this.selectedKey = key;
                    FiltersFragment.this.getChildFragmentManager();
                    new ConfirmDialog().show(FiltersFragment.this.getParentFragmentManager(), "dialog");
                }

                @Override
                public void onMoveUp(String key) {
                    // Searches groups 0 to 2 for the uid; for a key held in group 2, moveUp is
                    // called on that list and the screen is rebuilt. The break leaves only the
                    // inner loop, so later groups are still scanned.
                    Home home = ((MainActivity) FiltersFragment.this.getActivity()).currentHouse;
                    if (!(home == null || home.filterGroups == null || key == null)) {
                        for (int groupIdx = 0; groupIdx < 3; groupIdx++) {
                            for (int idx = 0; idx < home.filterGroups.get(groupIdx).size(); idx++) {
                                if (((Profile) home.filterGroups.get(groupIdx).get(idx)).uid.equals(key)) {
                                    home.filterGroups.get(groupIdx).moveUp(key);
                                    FiltersFragment.this.refreshList();
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onMoveDown(String key) {
                    // Mirrors onMoveUp but calls moveDown on the list that holds the key.
                    Home home = ((MainActivity) FiltersFragment.this.getActivity()).currentHouse;
                    if (!(home == null || home.filterGroups == null || key == null)) {
                        for (int groupIdx = 0; groupIdx < 3; groupIdx++) {
                            for (int idx = 0; idx < home.filterGroups.get(groupIdx).size(); idx++) {
                                if (((Profile) home.filterGroups.get(groupIdx).get(idx)).uid.equals(key)) {
                                    home.filterGroups.get(groupIdx).moveDown(key);
                                    FiltersFragment.this.refreshList();
                                    break;
                                }
                            }
                        }
                    }
                }
            };
            // The view needs its group before refresh can draw it.
            filterView.setFilterGroup((FilterGroup) profile);
            filterView.refresh();
            listContainer.addView(filterView, params);
            i++;
        }
    }

    /**
     * Margins are in pixels and do not collapse, so there are 10 + 20 = 30 px between a header and
     * its first row, and 20 + 20 = 40 px between rows.
     */
    public void addHeader(LinearLayout listContainer, String text) {
        TextView header = new TextView(getContext());
        header.setTextColor(Color.WHITE);
        header.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        params.setMargins(20, 20, 20, 10);
        listContainer.addView(header, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.fragment_filters, container, false);
        ScrollView scrollView = (ScrollView) this.rootView.findViewById(R.id.svCenter);
        this.listContainer = (LinearLayout) this.rootView.findViewById(R.id.llCenterListContainer);
        ((ImageButton) this.rootView.findViewById(R.id.ibAdd0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each add button calls addGroup with the literal "New" and the localized new_text
                // string on its own index (0, 1 or 2), then rebuilds the list.
                Home home = ((MainActivity) FiltersFragment.this.getActivity()).currentHouse;
                if (home != null && home.filterGroups.get(0) != null) {
                    XmlList xmlList = home.filterGroups.get(0);
                    FiltersFragment filtersFragment = FiltersFragment.this;
                    ((FilterGroupList) xmlList).addGroup("New", StringUtils.getStringOrEmpty(filtersFragment.getContext(), R.string.new_text));
                    FiltersFragment.this.refreshList();
                }
            }
        });
        ((ImageButton) this.rootView.findViewById(R.id.ibAdd1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Home home = ((MainActivity) FiltersFragment.this.getActivity()).currentHouse;
                if (home != null && home.filterGroups.get(1) != null) {
                    XmlList xmlList = home.filterGroups.get(1);
                    FiltersFragment filtersFragment = FiltersFragment.this;
                    ((FilterGroupList) xmlList).addGroup("New", StringUtils.getStringOrEmpty(filtersFragment.getContext(), R.string.new_text));
                    FiltersFragment.this.refreshList();
                }
            }
        });
        ((ImageButton) this.rootView.findViewById(R.id.ibAdd2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Home home = ((MainActivity) FiltersFragment.this.getActivity()).currentHouse;
                if (home != null && home.filterGroups.get(2) != null) {
                    XmlList xmlList = home.filterGroups.get(2);
                    FiltersFragment filtersFragment = FiltersFragment.this;
                    ((FilterGroupList) xmlList).addGroup("New", StringUtils.getStringOrEmpty(filtersFragment.getContext(), R.string.new_text));
                    FiltersFragment.this.refreshList();
                }
            }
        });
        scrollView = (ScrollView) this.rootView.findViewById(R.id.svCenter);
        getResources().getBoolean(R.bool.large_layout);
        // Builds the list as soon as listContainer is found, before onResume runs.
        refreshList();
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Any view that uses this fragment as its click listener triggers a full rebuild.
        refreshList();
    }

    @Override // dialogs.ConfirmDialog.ConfirmListener
    public void onDeleteConfirmed(DialogFragment dialog) {
        Home home = ((MainActivity) getActivity()).currentHouse;
        if (home != null && home.filterGroups != null && this.selectedKey != null) {
            // Removes the first entry in each group whose uid matches; the break stops scanning a
            // list whose indices have just shifted.
            for (int groupIdx = 0; groupIdx < 3; groupIdx++) {
                for (int idx = 0; idx < home.filterGroups.get(groupIdx).size(); idx++) {
                    if (((Profile) home.filterGroups.get(groupIdx).get(idx)).uid.equals(this.selectedKey)) {
                        home.filterGroups.get(groupIdx).remove(idx);
                        break;
                    }
                }
            }
        }
        // Rebuilds even when nothing matched, so the rows always mirror the data.
        refreshList();
    }

    @Override // dialogs.ConfirmDialog.ConfirmListener
    public void onDialogCancelled(DialogFragment dialog) {
    }
}
