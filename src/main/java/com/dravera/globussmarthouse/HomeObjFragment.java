/*
 * Lists the current house's home objects, keeps one of them selected, and shows that object's name
 * and type, editable properties, tech links and a spinner for adding a link. The selection lives
 * in selectedUid and selectedHomeObj, which HomeObjLinkCallback reads and changes, and selectByUid
 * also copies it into the AppSelection singleton. Every change ends with refreshList and then
 * showSelectedDetails, and both rebuild their views from the model each time. The house is fetched
 * from MainActivity on every call rather than cached. Both redraw methods return early until
 * onCreateView has bound the views.
 */
package com.dravera.globussmarthouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.button.DropdownAdapter;
import app.callbacks.AppSelection;
import app.callbacks.HomeObjCallback;
import app.evvelix.EvveLix;
import app.evvelix.EvveLixAdapter;
import app.homeobj.HomeObject;
import app.smarthome.StringMap;
import app.util.Pair;
import home.Home;
import java.util.TreeSet;

/**
 * The home objects screen (for admins): the home's objects, one of them selected with the tech
 * objects it links, linking it to another and editing its properties, adding an object of a
 * chosen type and deleting one after confirming. With the filter on, only the selected object is
 * listed.
 */
public class HomeObjFragment extends Fragment {

    /**
     * Implemented by the host activity; onAttach casts the context to it, so a host that doesn't
     * implement it fails with ClassCastException when attached.
     */
    public interface OnFragmentHomeListener {
        void onNavigate(int navId, String uid);
    }

    /**
     * Set in onAttach; HomeObjLinkCallback checks it for null before navigating with it.
     */
    public OnFragmentHomeListener listener;
    /**
     * selectByUid sets this only when the lookup finds an object, so it and selectedHomeObj are
     * either both null or both set.
     */
    public String selectedUid;
    public HomeObject selectedHomeObj;
    public boolean filterActive = false;
    /**
     * Uid that onDeleteConfirmed removes; while it is null that method does nothing.
     */
    public String pendingDeleteUid;
    public LinearLayout listContainer;
    public LinearLayout detailsContainer;
    public TextView selectedText;
    public Spinner typeSpinner;
    public View detailsPanel;
    public Spinner techLinkSpinner;
    public LinearLayout propertiesContainer;

    /**
     * The cast requires MainActivity as the host, and getActivity() must not be null, so call this
     * only while attached.
     */
    private Home house() {
        return ((MainActivity) getActivity()).currentHouse;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        listener = (OnFragmentHomeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_homeobj, container, false);
        listContainer = root.findViewById(R.id.llCenterListContainer);
        detailsContainer = root.findViewById(R.id.llDetails);
        selectedText = root.findViewById(R.id.tvSelected);
        typeSpinner = root.findViewById(R.id.sHomeObjType);
        // The spinner items are the Pair values that addObject later reads back with
        // getSelectedItem.
        DropdownAdapter types = new DropdownAdapter(getContext(), DropdownAdapter.toItems(
                getResources().getStringArray(R.array.typehomeobj_values), getResources().getStringArray(R.array.typehomeobj_keys)));
        typeSpinner.setAdapter(types);
        types.getFilter().filter("");
        root.findViewById(R.id.btnAdd).setOnClickListener(v -> addObject());
        detailsPanel = root.findViewById(R.id.svDetails);
        techLinkSpinner = root.findViewById(R.id.sTechLinkAdd);
        propertiesContainer = root.findViewById(R.id.llProperties);
        root.findViewById(R.id.ibAddTechLink).setOnClickListener(v -> addTechLink());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt first and the details second, so changes made on other screens show
        // up on return.
        refreshList();
        showSelectedDetails();
    }

    // Adds an object of the chosen type, named after the type, and selects it.
    public void addObject() {
        // getSelectedItem returns null for an empty spinner, and then nothing is added.
        Pair type = (Pair) typeSpinner.getSelectedItem();
        Home house = house();
        if (type == null || house == null)
            return;
        // The new object is named after the type's label. selectByUid then selects it, redraws
        // both panels and publishes it as the filter.
        HomeObject obj = HomeObject.create(type.key);
        obj.name = type.value;
        house.homeObjs.add(obj);
        selectByUid(obj.uid);
    }

    // Links the selected object to the home's tech object chosen in the spinner.
    public void addTechLink() {
        EvveLix tech = (EvveLix) techLinkSpinner.getSelectedItem();
        if (selectedHomeObj == null || tech == null)
            return;
        // Links are not checked for duplicates, so adding the same tech object twice adds it twice
        // and it gets two rows.
        selectedHomeObj.techLinks.add(tech);
        refreshList();
        showSelectedDetails();
    }

    public void refreshList() {
        Home house = house();
        if (house == null || listContainer == null)
            return;
        // All item views are discarded and recreated on each call; none is reused.
        listContainer.removeAllViews();
        for (int i = 0; i < house.homeObjs.size(); i++) {
            HomeObject obj = (HomeObject) house.homeObjs.get(i);
            if (filterActive && !obj.matchesUid(selectedUid))
                continue;
            // Each item view gets this fragment so its callbacks can act on the shared selection.
            HomeObjCallback view = new HomeObjCallback(this, getContext());
            view.setHomeObj(obj);
            view.setSelect(obj.matchesUid(selectedUid));
            view.nameEdit.setText(obj.name);
            view.refresh();
            listContainer.addView(view);
        }
    }

    // The selected object's tech object links, each of which opens its tech object, the home's tech
    // objects to link it to, and its properties (push and logging among them), one row a key.
    public void showSelectedDetails() {
        if (detailsContainer == null)
            return;
        // Both containers are emptied before the null check, so clearing the selection also
        // empties the panels.
        detailsContainer.removeAllViews();
        propertiesContainer.removeAllViews();
        selectedText.setText(selectedHomeObj != null ? selectedHomeObj.name + " (" + selectedHomeObj.getTypeName() + ")" : "");
        detailsPanel.setVisibility(selectedHomeObj != null ? View.VISIBLE : View.GONE);
        if (selectedHomeObj == null)
            return;
        // Built anew on each redraw from the house's current tech objects.
        EvveLixAdapter techObjs = new EvveLixAdapter(getContext(), house().techObjs);
        techLinkSpinner.setAdapter(techObjs);
        techObjs.getFilter().filter("");
        final StringMap properties = selectedHomeObj.properties;
        // A TreeSet copy of the keys gives sorted rows: keys push, log and name appear as log,
        // name, push.
        for (String key : new TreeSet<>(properties.keySet())) {
            LinearLayout row = new LinearLayout(getContext());
            TextView name = new TextView(getContext());
            name.setText(key);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            EditText value = new EditText(getContext());
            // The text is set before the watcher is added, so filling in the initial value doesn't
            // write it back.
            value.setText(properties.get(key));
            value.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit writes the full text into the object's properties at once; there
                    // is no separate save step.
                    properties.put(key, s.toString());
                }

                public void afterTextChanged(Editable s) {
                }
            });
            row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            propertiesContainer.addView(row);
        }
        for (int i = 0; i < selectedHomeObj.techLinks.size(); i++) {
            HomeObjLinkCallback link = new HomeObjLinkCallback(this, getContext());
            link.setEvveLix(selectedHomeObj.techLinks.get(i));
            link.refresh();
            detailsContainer.addView(link);
        }
    }

    // Selects the object; the tech objects screen is then filtered by it.
    public void selectByUid(String uid) {
        Home house = house();
        // An unknown uid, or no house, leaves nothing selected rather than keeping the old
        // selection.
        selectedHomeObj = house != null ? (HomeObject) house.homeObjs.findByUid(uid) : null;
        selectedUid = selectedHomeObj != null ? uid : null;
        // The selection is published in the AppSelection singleton for other screens to read; a
        // failed lookup clears both the uid and the label.
        AppSelection.getInstance().filterUid = selectedUid;
        AppSelection.getInstance().filterLabel = selectedHomeObj != null ? selectedHomeObj.name : null;
        refreshList();
        showSelectedDetails();
    }

    public void onDeleteConfirmed(DialogFragment dialog) {
        Home house = house();
        if (house != null && pendingDeleteUid != null) {
            house.homeObjs.removeByUid(pendingDeleteUid);
            // The selection is cleared only if the deleted object was the selected one.
            if (pendingDeleteUid.equals(selectedUid)) {
                selectedUid = null;
                selectedHomeObj = null;
            }
            // Reset only on this path; if the house is null, the uid stays pending.
            pendingDeleteUid = null;
            refreshList();
            showSelectedDetails();
        }
    }
}
