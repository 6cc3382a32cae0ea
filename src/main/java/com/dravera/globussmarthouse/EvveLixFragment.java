/*
 * Shows the current house's tech objects as grids grouped by controller, lets the user select one,
 * edit it in a side panel and send GET or SET commands through its controller. refreshEvveLixList
 * rebuilds every grid from MainActivity.currentHouse and applies the shared AppSelection filter.
 * populateGrid creates the item views, and selectedUid carries the selection across rebuilds.
 * refreshDetails copies the selected object into the panel, and the TextWatchers set up in
 * onCreateView write each edit back into that object. Deletion takes two steps: a uid is parked in
 * pendingDeleteUid, a ConfirmDialog is shown, and onDeleteConfirmed removes the object and its
 * home-object links. The host must be a MainActivity that implements FragmentHost.
 */
package com.dravera.globussmarthouse;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import app.callbacks.AppSelection;
import app.callbacks.SpinnerPostTask;

import controller.ControllerAdapter;
import controller.ControllerConfig;

import dialogs.ConfirmDialog;

import app.button.DropdownAdapter;

import home.Home;

import app.homeobj.HomeObject;

import events.Endpoint;
import events.HomeFormEvent;

import app.smarthome.Profile;
import app.smarthome.XmlList;

import app.evvelix.EvveLix;
import app.evvelix.EvveLixAdapter;
import app.evvelix.EvveLixList;

import app.files.XmlFileUtils;

import ui.ViewUtils;

import app.util.DateUtils;
import app.util.Pair;
import app.util.StringUtils;

import app.widgets.EvveLixItemView;

/**
 * Lists the current house's tech objects in a grid, with an editable details panel beside it.
 * Panel edits go straight into the selected EvveLix as the user types. Saving is handed to the
 * host through FragmentHost.
 */
public class EvveLixFragment extends Fragment implements View.OnClickListener, ConfirmDialog.ConfirmListener {

    public static final int NO_POSITION = 0;

    /** Root view inflated from the fragment layout */
    public View rootView;

    /** LinearLayout that contains the GridLayout list */
    public LinearLayout evveLixContainer;

    /** ScrollView containing the entire properties panel */
    public ScrollView settingsScroll;

    /** Root layout of the properties panel */
    public RelativeLayout settingsLayout;

    /** Property panel fields */
    public TextView uidText;

    /**
     * These panel fields are filled by refreshDetails, and each has a watcher that copies its text
     * back into selectedEvveLix. Text set by code and text typed by the user both reach the object
     * the same way.
     */
    public EditText mapPropertyEdit;
    public TextView mapPropertyTitle;
    public EditText nameEdit;
    public EditText ptEdit;
    public EditText propertyEdit;
    /**
     * Its adapter is built lazily in refreshDetails from house.controllers, and its selection
     * listener reads house.controllers at the reported position.
     */
    public Spinner controllerSpinner;

    /**
     * The first two hold the replacement lists of the send and result converters. The other four
     * hold the result converter's XPath, JSON path, split separator and split position.
     */
    public EditText converterSendEdit;
    public EditText converterResultEdit;
    public EditText converterXmlEdit;
    public EditText converterJsonEdit;
    public EditText converterSplitEdit;
    public EditText converterSplitPosEdit;

    /**
     * Filled only by refreshLog, with the newest requests first.
     */
    public EditText logEdit;

    /**
     * Set by a real touch on controllerSpinner and cleared after every selection event. Selections
     * made by code, such as setting the adapter or the task posted in refreshDetails, therefore
     * leave the object's controller unchanged.
     */
    public Boolean userTouchedSpinner = false;

    /**
     * Assigned in onAttach. Every use checks it for null first.
     */
    public FragmentHost navigationHost;

    /**
     * Read and cleared in onStart, after the grids have been built.
     */
    public String pendingUid = null;

    /** Screen width in pixels */
    public int screenWidth;

    /**
     * The filter banner is shown by refreshEvveLixList only while AppSelection.filterUid is
     * non-null, and it displays the filter label in single quotes.
     */
    public TextView filterText;
    public LinearLayout filterLayout;

    /**
     * Lists templateList entries filtered by the key of the Pair selected in templateTypeSpinner.
     * The adapter is rebuilt whenever that type changes.
     */
    public Spinner techTemplateSpinner;
    public EvveLixAdapter techTemplateAdapter;

    /**
     * Built from two parallel string arrays, values and keys. Its Pair items are the source of the
     * key used to filter the template list.
     */
    public DropdownAdapter controllerTypeAdapter;
    public Spinner templateTypeSpinner;

    /**
     * Loaded once per view from a raw XML resource. A loading exception is only printed, and the
     * list keeps whatever had been added to it by then.
     */
    public EvveLixList templateList;

    /**
     * Reset to null in onCreateView, so the first refreshDetails after a new view binds a fresh
     * adapter to the new spinner.
     */
    public ControllerAdapter controllerAdapter;

    /** Tracks whether any tech object is selected (details panel visible) */
    public boolean detailsVisible;
    /**
     * Set by the delete button or an item's delete action and consumed by onDeleteConfirmed. It
     * stays set when the dialog is cancelled or the uid is not found.
     */
    public String pendingDeleteUid;
    /**
     * Survives list rebuilds; populateGrid re-reads selectedEvveLix from it.
     */
    public String selectedUid;

    /**
     * The object every panel watcher writes into. While it is null, the watchers change nothing
     * and refreshDetails hides the panel.
     */
    public EvveLix selectedEvveLix;

    /** Selects a tech object by uid and shows its details */
    public void selectEvveLix(String uid) {
        // The flag is reset so that the controller selection posted by refreshDetails is not
        // mistaken for a user pick. The method scans the container's children in order, skips the
        // controller header TextViews, and searches one GridLayout after another until an item
        // view with a matching uid is found.
        userTouchedSpinner = false;
        boolean found = false;
        // The cast requires the host activity to be a MainActivity. A null house or a null object
        // list falls through to the not-found toast.
        Home house = ((MainActivity)getActivity()).currentHouse;
        if(house != null && house.techObjs != null){
            for (int i = 0; i < evveLixContainer.getChildCount(); i++) {
                View child = evveLixContainer.getChildAt(i);
                // The !found guard stops the search at the first grid that holds the uid. With two
                // controllers the container holds header, grid, header, grid, and a match in the
                // first grid leaves the second grid untouched.
                if (child instanceof GridLayout && !found) {
                    found = true;
                    GridLayout gridLayout = (GridLayout) child;
                    // selectedUid takes the requested uid as soon as any grid is searched, even if
                    // no item in that grid matches.
                    selectedUid = uid;
                    boolean foundInGrid = false;
                    for (int j = 0; j < gridLayout.getChildCount(); j++) {
                        View cView = gridLayout.getChildAt(j);
                        if (cView instanceof EvveLixItemView) {
                            EvveLixItemView evveLixItemView = (EvveLixItemView) cView;
                            EvveLix tObj = evveLixItemView.getEvveLix();
                            // Every item in the grid being searched is redrawn. Items that do not
                            // match lose their highlight, so earlier highlights in the same grid
                            // are cleared.
                            boolean select = tObj != null && tObj.uid.equals(uid);
                            evveLixItemView.setSelect(select);
                            evveLixItemView.refresh();
                            if (select) {
                                // Assigned before refreshDetails because every setText there fires
                                // a field watcher, and the watcher writes the value back into
                                // selectedEvveLix. The panel must already point at the object it
                                // is showing.
                                selectedEvveLix = tObj;
                                refreshDetails();
                                // Opening the panel narrows the list in landscape, so the grids
                                // are rebuilt with new column widths. The rebuild replaces these
                                // views, and populateGrid restores the highlight and
                                // selectedEvveLix from selectedUid.
                                if (!detailsVisible) {
                                    detailsVisible = true;
                                    refreshEvveLixList();
                                }
                                foundInGrid = true;
                            }
                        }
                    }
                    // Without a match the grid does not count, and the loop goes on to the next
                    // GridLayout.
                    if (!foundInGrid) found = false;
                }
            }
        }
        // Reached when no grid holds the uid, when the container has no grid at all, or when there
        // is no house or object list.
        if (!found) {
            Toast.makeText(getContext(),
                            getContext().getString(R.string.homeobj_notfound),
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Builds the adapter only while techTemplateAdapter is null. The type spinner listener nulls
     * the field first to force a rebuild with the new key. With no type selected, the filter
     * receives an empty string.
     */
    public final void initTemplateAdapter(EvveLixList list) {
        if (techTemplateAdapter == null) {
            techTemplateAdapter = new EvveLixAdapter(getContext(), list);
            techTemplateSpinner.setAdapter(techTemplateAdapter);
            Pair item = (Pair) templateTypeSpinner.getSelectedItem();
            if (item != null) {
                techTemplateAdapter.getFilter().filter(item.key);
            } else {
                techTemplateAdapter.getFilter().filter("");
            }
        }
    }

    /**
     * Discards every child of the container, including the grids that selectEvveLix searches. It
     * then adds one header and one grid per controller, or a single grid when the house has no
     * controllers.
     */
    public final void refreshEvveLixList() {
        int count = 0;
        LinearLayout gridContainer = evveLixContainer;
        gridContainer.removeAllViews();

        Home house = ((MainActivity)getActivity()).currentHouse;
        if(house != null && house.techObjs != null){
            EvveLixList filteredList = new EvveLixList();
            for(int i =0; i < house.techObjs.size(); i++){
                EvveLix curObj = house.techObjs.get(i);
                // A blank filterUid keeps every object, and so does a null entry. Otherwise an
                // object is kept only when some home object matching filterUid lists its uid in
                // its techLinks. For example, with the filter on home object A, only the objects
                // linked from A remain.
                String filterUid = AppSelection.getInstance().filterUid;
                boolean ok = StringUtils.isBlank(filterUid) || curObj == null;
                if(!ok){
                    // This reads the same currentHouse as house above.
                    Home filterHouse = ((MainActivity)getActivity()).currentHouse;
                    if(filterHouse != null && filterHouse.homeObjs != null){
                        for(int k = 0; k < filterHouse.homeObjs.size(); k++){
                            HomeObject hObj = (HomeObject) filterHouse.homeObjs.get(k);
                            if(hObj.matchesUid(filterUid)){
                                EvveLix tObj = hObj.techLinks.findByUid(curObj.uid);
                                if(tObj != null){
                                    ok = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if(ok) filteredList.add(curObj);
            }

            // This single grid is built with a null controllerUid. Under the importObject rule in
            // populateGrid, only objects that have no controller appear in it.
            if(house.controllers.size() == 0){
                populateGrid(gridContainer, filteredList, null, null);
            }
            // Each controller gets a white "name - protocol" header followed by its own grid. The
            // whole filtered list is passed each time, and populateGrid keeps only the objects
            // that belong to that controller or have none.
            while(count < house.controllers.size()){

                LinearLayout controllerHeader = gridContainer;
                TextView v = new TextView(getContext());
                v.setTextColor(Color.WHITE);
                v.setText(((ControllerConfig)house.controllers.get(count)).name + " - " + ((ControllerConfig)house.controllers.get(count)).protocol);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.NO_GRAVITY;
                layoutParams.setMargins(10, 10, 10, 5);
                controllerHeader.addView(v, layoutParams);

                populateGrid(gridContainer, filteredList, ((ControllerConfig)house.controllers.get(count)).uid, null);
                count++;
            }
            // The banner tests filterUid only for null, while the filtering above tests it for
            // blank. An empty filterUid therefore shows the banner but hides nothing.
            if(AppSelection.getInstance().filterUid != null){
                filterLayout.setVisibility(View.VISIBLE);
                filterText.setText("'" + AppSelection.getInstance().filterLabel + "'");
            }else{
                filterLayout.setVisibility(View.GONE);
            }
        }

        // Runs even when there is no house, so the panel visibility always follows detailsVisible.
        settingsScroll.setVisibility(ViewUtils.toVisibility(detailsVisible));
        // Has no effect when the template adapter already exists.
        initTemplateAdapter(this.templateList);
    }

    /**
     * Walks requestHistory from its last entry to its first, so the newest request comes first.
     * For each entry the builder appends an error line, then the response line with its converted
     * value, and last the request line. A response therefore appears above the request that caused
     * it. With no selection, the log keeps its previous text.
     */
    public void refreshLog(){
        if(this.selectedEvveLix != null){
            StringBuilder sb = new StringBuilder();
            int pos = this.selectedEvveLix.requestHistory.size();
            while(true){
                pos--;
                if(pos >= 0){
                    HomeFormEvent requestEvent = this.selectedEvveLix.requestHistory.get(pos);
                    if(requestEvent.error != null){
                        sb.append("      Error " + DateUtils.formatTime(requestEvent.responseTime) + ": " + requestEvent.error + "\n");
                    }
                    if(requestEvent.response != null){
                        sb.append("   <  " + DateUtils.formatTime(requestEvent.responseTime) + ": " + requestEvent.response);
                        // The result converter is applied to each stored response at display time.
                        // The line shows the raw response, an arrow, then the extracted value.
                        String converted = this.selectedEvveLix.resultConverter.extractValue(requestEvent.response);
                        sb.append("   ->   " +converted);
                        sb.append("\n");
                    }
                    sb.append(">  " + DateUtils.formatTime(requestEvent.requestTime) + ": " + requestEvent.requestText + "\n");
                }else{
                    // The only exit of the loop, once pos has passed index 0. With an empty
                    // history the log is set to an empty string.
                    this.logEdit.setText(sb.toString());
                    return;
                }
            }
        }
    }

    /**
     * With no selection this only hides settingsLayout. Otherwise it copies every property of
     * selectedEvveLix into the panel and ends by rebuilding the log. Each setText triggers the
     * field's watcher, so the value is written back into the same object.
     */
    public final void refreshDetails(){

        if(this.selectedEvveLix != null){
            Home house = ((MainActivity)getActivity()).currentHouse;
            // The controller adapter is created only once per view, and only when the house has a
            // controller list. Later calls reuse it.
            if(controllerAdapter == null && house != null && house.controllers != null){
                this.controllerAdapter = new ControllerAdapter(getContext(), house.controllers);
                this.controllerSpinner.setAdapter(this.controllerAdapter);

                this.controllerAdapter.getFilter().filter("");
            }

            EditText ptEdit = this.ptEdit;
            String str = this.selectedEvveLix.protocolType;
            // A null protocolType is shown as an empty field. The watcher then stores an empty
            // string, so after one display the field is no longer null.
            if(str == null) str = "";
            ptEdit.setText(str);

            this.uidText.setText(this.selectedEvveLix.uid);

            EditText nameEdit = this.nameEdit;
            str = this.selectedEvveLix.name;
            if(str == null) str = "";
            nameEdit.setText(str);

            // View.post queues the task on the spinner, so it runs after the current layout pass
            // rather than inside this method.
            this.controllerSpinner.post(new SpinnerPostTask(this));

            // Serialized with the same newline and space separators that the field's watcher
            // passes to fillFromString.
            String s = this.selectedEvveLix.commandTemplates.serialize('\n',' ');
            this.mapPropertyEdit.setText(s);
            if(this.selectedEvveLix != null){
                ControllerConfig controller = this.selectedEvveLix.controller;
                if(controller != null){
                    // The hint depends on the controller protocol. HTTP gets query-style GET and
                    // SET examples. Any other protocol gets topic-and-JSON examples.
                    if("HTTP".equals(controller.protocol)){
                        mapPropertyTitle.setText(StringUtils.getStringOrEmpty(getContext(), R.string.command_title) + " (command value)");
                        this.mapPropertyEdit.setHint("GET pt={PT} &cmd=get\n" +
                                                     "SET cmd={PT}:{VALUE}");
                    } else {
                        mapPropertyTitle.setText(StringUtils.getStringOrEmpty(getContext(), R.string.command_title) + " (command topic value)");
                        // This default topic is used unless the controller settings give a path.
                        // In that case every '#' in the path is replaced by the protocol type, so
                        // a path of dev/#/cmd with protocol type 7 gives dev/7/cmd.
                        String topic = "t11/22";
                        Endpoint pointTemplate = controller.settings;
                        if(pointTemplate != null && StringUtils.isNotBlank(pointTemplate.path)){
                            topic = controller.settings.path.replace("#", this.selectedEvveLix.protocolType);
                        }
                        this.mapPropertyEdit.setHint(String.format("GET %s {\"port\":\"{PT}\"}\n" +
                                                                  "SET %s {\"port\":\"{PT}\",\"value\":\"{VALUE}\"}", topic, topic));
                    }
                }
            }

            this.propertyEdit.setText(this.selectedEvveLix.mapProperties.serialize('\n',' '));
            this.selectedEvveLix.commandTemplates.size();
            this.settingsLayout.setVisibility(View.VISIBLE);
            this.converterSendEdit.setText(this.selectedEvveLix.sendConverter.replacements.serialize('\n',' '));
            this.converterResultEdit.setText(this.selectedEvveLix.resultConverter.replacements.serialize('\n',' '));

            // Blank values are shown as an empty field. The watcher then sets the field to null,
            // so a value of only spaces becomes null after it is displayed.
            str = this.selectedEvveLix.resultConverter.xmlXPath;
            if(StringUtils.isNotBlank(str)){
                this.converterXmlEdit.setText(str);
            }else {
                this.converterXmlEdit.setText("");
            }

            str = this.selectedEvveLix.resultConverter.jsonPath;
            if(StringUtils.isNotBlank(str)){
                this.converterJsonEdit.setText(str);
            }else {
                this.converterJsonEdit.setText("");
            }

            if(StringUtils.isNotBlank(this.selectedEvveLix.resultConverter.splitSeparator)){
                this.converterSplitEdit.setText(this.selectedEvveLix.resultConverter.splitSeparator);
            }else {
                this.converterSplitEdit.setText("");
            }

            // A null split position gives an empty field, which the watcher turns back into null.
            Integer num = this.selectedEvveLix.resultConverter.splitPosition;
            if(num != null){
                this.converterSplitPosEdit.setText(num.toString());
            }else {
                this.converterSplitPosEdit.setText("");
            }
            // The log is filled last, after every editable field already shows the new object.
            refreshLog();
            return;
        }
        this.settingsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if(args != null){
            // Kept until the list exists, because selectEvveLix looks for the uid among the grid
            // views.
            this.pendingUid = args.getString("PARAM_UID");
        }
    }

    /**
     * If inflation fails, the exception is logged and rethrown. The rest of the method needs the
     * inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view;
        try {
            view = layoutInflater.inflate(R.layout.fragment_evvelix, viewGroup, false);
            this.rootView = view;
        } catch (Exception e) {
            Log.e("LOG_TECH_OBJ_FRAGMENT", "EvveLixFragment onCreateView", e);
            throw e;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Measured once per view. populateGrid derives its column count from this width, so the
        // value is not updated until the view is created again.
        this.screenWidth = displayMetrics.widthPixels;

        int mainBg = MainActivity.getBackgroundLayout();
        ((RelativeLayout) view.findViewById(R.id.svMain)).setBackgroundResource(mainBg);

        ScrollView svCenter = (ScrollView) view.findViewById(R.id.svCenter);
        LinearLayout llCenterListContainer = (LinearLayout) view.findViewById(R.id.llCenterListContainer);
        this.evveLixContainer = llCenterListContainer;
        // Tapping the empty area of the list container clears the selection, closes the panel and
        // rebuilds the grids. Taps on items are handled by the item views.
        llCenterListContainer.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
               EvveLixFragment.this.selectedEvveLix = null;
               EvveLixFragment.this.selectedUid = null;
               EvveLixFragment.this.detailsVisible = false;
               EvveLixFragment.this.refreshEvveLixList();
            }
        });

        this.settingsScroll = (ScrollView) view.findViewById(R.id.svSettings);
        this.settingsLayout = (RelativeLayout) view.findViewById(R.id.rlSettings);

        // The template list is replaced on each view creation before the spinners that show it are
        // wired.
        EvveLixList templateList = new EvveLixList();
        this.templateList = templateList;
        try {
            XmlFileUtils.loadDataFromRaw(getContext(), R.raw.evvelix_template, this.templateList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Spinner sTypeTechTemplObj = (Spinner) view.findViewById(R.id.sTypeTechTemplObj);
        this.templateTypeSpinner = sTypeTechTemplObj;
        // Nulling techTemplateAdapter forces initTemplateAdapter to build a new adapter filtered
        // by the newly selected type key. This also runs for the first selection after the adapter
        // is set.
        sTypeTechTemplObj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                EvveLixFragment.this.techTemplateAdapter = null;
                EvveLixFragment fragment = EvveLixFragment.this;
                if(fragment.templateList != null) {
                    fragment.initTemplateAdapter(fragment.templateList);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // controllerTypeAdapter is nulled again near the end of this method, so each new view
        // builds its own adapter here.
        if(controllerTypeAdapter == null) {
            controllerTypeAdapter = new DropdownAdapter(
                    getContext(),
                    DropdownAdapter.toItems(
                            getResources().getStringArray(R.array.controller_type_values),
                            getResources().getStringArray(R.array.controller_type_keys)
                    )
            );
            templateTypeSpinner.setAdapter(controllerTypeAdapter);
            controllerTypeAdapter.getFilter().filter("");
        }

        Spinner sTechTemplObj = (Spinner) view.findViewById(R.id.sTechTemplObj);
        this.techTemplateSpinner = sTechTemplObj;
        sTechTemplObj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ((ImageButton) view.findViewById(R.id.ibSelectTechTemplObj)).setOnClickListener(new View.OnClickListener() {

            // Adds a copy of the selected template to the house and assigns it the first
            // controller, if there is one. The filter is cleared, the grids and panel are
            // refreshed twice, and then the new object is selected by uid. Nothing happens when no
            // template is selected or the house has no object list.
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Home house = ((MainActivity)EvveLixFragment.this.getActivity()).currentHouse;
                if(house != null && house.techObjs != null){
                    EvveLix src = (EvveLix) EvveLixFragment.this.techTemplateSpinner.getSelectedItem();
                    if (src != null) {
                        EvveLix newTO = src.copy();
                        if(house.controllers.size() > 0){
                            newTO.controller = (ControllerConfig) house.controllers.get(0);
                        }
                        EvveLix.applyTopic(newTO);
                        house.techObjs.add(newTO);
                        EvveLixFragment.this.detailsVisible = true;
                        // The filter is cleared because the new object has no home object links
                        // yet. Any active filter would hide it, and selectEvveLix would then
                        // report it as not found.
                        AppSelection.getInstance().filterUid = null;
                        AppSelection.getInstance().filterLabel = "";
                        EvveLixFragment.this.refreshEvveLixList();

                        EvveLixFragment.this.refreshDetails();
                        EvveLixFragment.this.refreshEvveLixList();
                        EvveLixFragment.this.refreshDetails();

                        EvveLixFragment.this.selectEvveLix(newTO.uid);
                    }
                }
                return;
            }
        });

        ((ImageButton) view.findViewById(R.id.ibtnDelete)).setOnClickListener(new View.OnClickListener() {
            // Needs a selected object. The uid is stored so that onDeleteConfirmed knows what to
            // remove, and the confirmation dialog is shown on the parent fragment manager.
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
               if(EvveLixFragment.this.selectedUid != null){
                   EvveLixFragment.this.pendingDeleteUid = EvveLixFragment.this.selectedUid;
                   EvveLixFragment.this.getChildFragmentManager();
                   new ConfirmDialog().show(EvveLixFragment.this.getParentFragmentManager(), "dialog");
               }
            }
        });

        ((ImageButton) view.findViewById(R.id.ibtnUp)).setOnClickListener(new View.OnClickListener() {
            // Moves the selected object one place up in the house list, rebuilds the grids in the
            // new order and selects it again, so the highlight and the panel follow it.
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Home house = ((MainActivity)EvveLixFragment.this.getActivity()).currentHouse;
                if(EvveLixFragment.this.selectedUid != null) {
                    house.techObjs.moveUp(EvveLixFragment.this.selectedUid);
                    EvveLixFragment.this.refreshEvveLixList();
                    EvveLixFragment.this.selectEvveLix(EvveLixFragment.this.selectedUid);
                }
            }
        });

        ((ImageButton) view.findViewById(R.id.ibtnDown)).setOnClickListener(new View.OnClickListener() {
            // The mirror of the up button: moves the object one place down, rebuilds the grids and
            // reselects it.
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Home house = ((MainActivity)EvveLixFragment.this.getActivity()).currentHouse;
                if(EvveLixFragment.this.selectedUid != null) {
                    house.techObjs.moveDown(EvveLixFragment.this.selectedUid);
                    EvveLixFragment.this.refreshEvveLixList();
                    EvveLixFragment.this.selectEvveLix(EvveLixFragment.this.selectedUid);
                }
            }
        });

        getResources().getBoolean(R.bool.large_layout);

        this.uidText = (TextView) view.findViewById(R.id.tvEvveLixUid);
        ((ImageButton) view.findViewById(R.id.ibControllerEdit)).setOnClickListener(new View.OnClickListener() {
            // Sends the host to the controller screen with the uid of the selected object's
            // controller.
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if(EvveLixFragment.this.navigationHost != null && EvveLixFragment.this.selectedEvveLix.controller != null){
                    EvveLixFragment.this.navigationHost.onNavigate(R.id.nav_controller, EvveLixFragment.this.selectedEvveLix.controller.uid);
                }
            }
        });

        EditText etPtTemplObj = (EditText) view.findViewById(R.id.etPt);
        this.ptEdit = etPtTemplObj;
        etPtTemplObj.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke, and every setText from refreshDetails, overwrites protocolType
                // with the field's full current text.
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    String str = s + "";
                    EvveLixFragment.this.selectedEvveLix.protocolType = str;
                }

                Log.d("LOG_TECH_OBJ_FRAGMENT", "Pt: " + ((Object) s));
            }
        });

        EditText etNameTemplObj = (EditText) view.findViewById(R.id.etName);
        this.nameEdit = etNameTemplObj;
        etNameTemplObj.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    String str = s + "";
                    EvveLixFragment.this.selectedEvveLix.name = str;
                }

                Log.d("LOG_TECH_OBJ_FRAGMENT", "Name: " + ((Object) s));
            }
        });

        Spinner sController = (Spinner) view.findViewById(R.id.sController);
        this.controllerSpinner = sController;
        // Returning false lets the spinner handle the touch as usual, so it still opens. The flag
        // only marks the selection that follows as one made by the user.
        sController.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent motionEvent) {
               System.out.println("Real touch felt.");
               EvveLixFragment.this.userTouchedSpinner = true;
               return false;
            }
        });

        this.controllerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Log.d("LOG_TECH_OBJ_FRAGMENT", "id: " + id);
                Home house = ((MainActivity)EvveLixFragment.this.getActivity()).currentHouse;
                // Only a selection that follows a touch changes the controller, and only when an
                // object is selected. The position is used as an index into house.controllers. The
                // grids are rebuilt because the object now belongs under a different controller
                // header.
                if(EvveLixFragment.this.userTouchedSpinner && house != null){
                    if(EvveLixFragment.this.selectedEvveLix != null) {
                        EvveLixFragment.this.userTouchedSpinner = false;
                        ControllerConfig controller = (ControllerConfig) house.controllers.get(position);
                        if (controller != null) {
                            EvveLixFragment.this.selectedEvveLix.controller = controller;
                            EvveLixFragment.this.refreshEvveLixList();
                        }
                    }
                }
                // Cleared on every path, so a later selection made by code is not taken for a user
                // pick.
                EvveLixFragment.this.userTouchedSpinner = false;
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.mapPropertyTitle = (TextView) view.findViewById(R.id.tvMapPropertyTitle);

        EditText etMapProperty = (EditText) view.findViewById(R.id.etMapProperty);
        this.mapPropertyEdit = etMapProperty;
        etMapProperty.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    String str = s + "";
                    // Each change re-parses the whole text into commandTemplates, using the same
                    // separators refreshDetails used to serialize it.
                    EvveLixFragment.this.selectedEvveLix.commandTemplates.fillFromString(str, '\n',' ');
                }
            }
        });

        EditText etProperty = (EditText) view.findViewById(R.id.etProperty);
        this.propertyEdit = etProperty;
        etProperty.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    String str = s + "";
                    // The whole text is parsed into mapProperties each time, line by line in the
                    // same format that refreshDetails writes out.
                    EvveLixFragment.this.selectedEvveLix.mapProperties.fillFromString(str, '\n',' ');

                }
            }
        });

        EditText etConverterSend = (EditText) view.findViewById(R.id.etConverterSend);
        this.converterSendEdit = etConverterSend;
        etConverterSend.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    String str = s + "";
                    // The send converter's replacements are rebuilt from the full text on every
                    // change.
                    EvveLixFragment.this.selectedEvveLix.sendConverter.replacements.fillFromString(str, '\n',' ');
                }
            }
        });

        EditText etConverterXmlText = (EditText) view.findViewById(R.id.etConverterXmlText);
        this.converterXmlEdit = etConverterXmlText;
        etConverterXmlText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank XPath is stored as null rather than as an empty string. The JSON path
                // and split separator watchers below follow the same rule.
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    if(StringUtils.isNotBlank(s + "")){
                        EvveLixFragment.this.selectedEvveLix.resultConverter.xmlXPath = s + "";
                    } else {
                        EvveLixFragment.this.selectedEvveLix.resultConverter.xmlXPath = null;
                    }
                }

            }
        });

        EditText etConverterJsonText = (EditText) view.findViewById(R.id.etConverterJsonText);
        this.converterJsonEdit = etConverterJsonText;
        etConverterJsonText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    if(StringUtils.isNotBlank(s + "")){
                        EvveLixFragment.this.selectedEvveLix.resultConverter.jsonPath = s + "";
                    } else {
                        EvveLixFragment.this.selectedEvveLix.resultConverter.jsonPath = null;
                    }
                }
            }
        });

        EditText etConverterSplitText = (EditText) view.findViewById(R.id.etConverterSplitText);
        this.converterSplitEdit = etConverterSplitText;
        etConverterSplitText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    if(StringUtils.isNotBlank(s + "")){
                        EvveLixFragment.this.selectedEvveLix.resultConverter.splitSeparator = s + "";
                    } else {
                        EvveLixFragment.this.selectedEvveLix.resultConverter.splitSeparator = null;
                    }
                }
            }
        });

        EditText etConverterSplitPos = (EditText) view.findViewById(R.id.etConverterSplitPos);
        this.converterSplitPosEdit = etConverterSplitPos;
        etConverterSplitPos.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    if(StringUtils.isNotBlank(s + "")){
                        // Non-empty text is parsed with StringUtils.parseIntOrNull; an empty field sets
                        // splitPos to null.
                        EvveLixFragment.this.selectedEvveLix.resultConverter.splitPosition = StringUtils.parseIntOrNull(s + "");
                    } else {
                        EvveLixFragment.this.selectedEvveLix.resultConverter.splitPosition = null;
                    }
                }
            }
        });

        EditText etConverterResult = (EditText) view.findViewById(R.id.etConverterResult);
        this.converterResultEdit = etConverterResult;
        etConverterResult.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EvveLixFragment.this.selectedEvveLix != null) {
                    String str = s + "";
                    // The result converter's replacements are rebuilt from the full text on every
                    // change. refreshLog uses this converter to show converted responses.
                    EvveLixFragment.this.selectedEvveLix.resultConverter.replacements.fillFromString(str, '\n',' ');
                }
            }
        });

        ((ImageButton) view.findViewById(R.id.ibBrowser)).setOnClickListener(new View.OnClickListener() {
            // Needs a controller with a non-blank path. The URL is that path plus "?pt=" and the
            // protocol type, so path P and protocol type 5 give P?pt=5. It is passed to the host
            // with a null target type and mode 1. Without a path, a toast is shown instead.
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
               if(EvveLixFragment.this.selectedEvveLix != null && EvveLixFragment.this.selectedEvveLix.controller != null && StringUtils.isNotBlank(EvveLixFragment.this.selectedEvveLix.controller.path)){
                   String newUrl = EvveLixFragment.this.selectedEvveLix.controller.path + "?pt=" + EvveLixFragment.this.selectedEvveLix.protocolType;
                   int position = 1;
                   if(EvveLixFragment.this.navigationHost != null){
                       EvveLixFragment.this.navigationHost.onControllerChosen(newUrl, null, position);
                       return;
                   }
                   return;
               }
               Toast.makeText(getContext(), "Не указан сервер!", Toast.LENGTH_SHORT).show();
            }

        });

        Button bExecuteGet = (Button) view.findViewById(R.id.bExecuteGet);
        bExecuteGet.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if(EvveLixFragment.this.selectedEvveLix != null && EvveLixFragment.this.selectedEvveLix.controller != null && StringUtils.isNotBlank(EvveLixFragment.this.selectedEvveLix.controller.path)){
                    // sendCommand reports false when it cannot send, and a toast then says the
                    // command was not found. The log is refreshed after a fixed 3000 ms on the
                    // thread that handled the click. Responses that arrive later appear only after
                    // the refresh-log button is pressed.
                    boolean result = EvveLixFragment.this.selectedEvveLix.sendCommand(null, "GET");
                    if(!result){
                        Toast.makeText(getContext(), "Не найдена команда GET!", Toast.LENGTH_SHORT).show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLog();
                        }
                    }, 3000);
                } else {
                    Toast.makeText(getContext(), "Не указан сервер!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button bExecuteSet = (Button) view.findViewById(R.id.bExecuteSet);
        bExecuteSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(EvveLixFragment.this.selectedEvveLix != null && EvveLixFragment.this.selectedEvveLix.controller != null && StringUtils.isNotBlank(EvveLixFragment.this.selectedEvveLix.controller.path)){
                    // The same flow as the GET button, with the SET command.
                    boolean result = EvveLixFragment.this.selectedEvveLix.sendCommand(null, "SET");
                    if(!result){
                        Toast.makeText(getContext(), "Не найдена команда SET!", Toast.LENGTH_SHORT).show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLog();
                        }
                    }, 3000);
                } else {
                    Toast.makeText(getContext(), "Не указан сервер!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((ImageButton) view.findViewById(R.id.ibUpdateLog)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
               // Reloads the log on request, for responses that arrived after the delayed refresh.
               EvveLixFragment.this.refreshLog();
            }
        });

        ((ImageButton) view.findViewById(R.id.ibClearLog)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Empties the selected object's stored request history, then shows the now empty
                // log.
                EvveLixFragment.this.selectedEvveLix.requestHistory.clear();
                EvveLixFragment.this.refreshLog();
            }
        });

        // These run after all listeners are wired and before the first refreshEvveLixList below.
        // The adapters are then rebuilt for this view's spinners, not reused from an earlier view.
        this.controllerAdapter = null;
        this.techTemplateAdapter = null;
        this.controllerTypeAdapter = null;
        this.logEdit = (EditText) view.findViewById(R.id.etLog);

        ((ImageButton) view.findViewById(R.id.ibMapPropertyHelp)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if(EvveLixFragment.this.navigationHost != null){
                    // Passes the host a fixed anchor string with numeric arguments 3 and 1.
                    EvveLixFragment.this.navigationHost.onControllerChosen("#evvelix_property", 3, 1);
                }
            }
        });


        ((ImageButton) view.findViewById(R.id.ibSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(EvveLixFragment.this.navigationHost != null) {
                   // The host decides how and when the edited house data is saved.
                   EvveLixFragment.this.navigationHost.onHomeListChanged();
               }
            }
        });

        this.filterLayout = (LinearLayout) view.findViewById(R.id.llFilter);
        this.filterText = (TextView) view.findViewById(R.id.ibFilterText);
        ((ImageButton) view.findViewById(R.id.ibFilterDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared filter for every screen that reads AppSelection, then redraws
                // the list and the panel.
                AppSelection.getInstance().filterUid = null;
                AppSelection.getInstance().filterLabel = "";
                refreshEvveLixList();
                refreshDetails();
            }
        });
        // Hidden until refreshEvveLixList finds an active filter.
        this.filterLayout.setVisibility(View.GONE);

        // The first build, done at view creation. onStart builds the list again and then applies
        // pendingUid.
        refreshEvveLixList();

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is built first, then the details, then the pending uid is selected, since
        // selectEvveLix needs the grid views to exist. The uid is used once and then cleared.
        refreshEvveLixList();
        refreshDetails();

        if(pendingUid != null){
            selectEvveLix(pendingUid);
            pendingUid = null;
        }
    }

    @Override
    public void onDeleteConfirmed(DialogFragment dialog) {
        Home house = ((MainActivity)getActivity()).currentHouse;
        if(house != null && house.techObjs != null){
            if(pendingDeleteUid != null){
                int i = 0;
                boolean found = false;
                while(true){
                    if (i >= house.techObjs.size()) break;
                    // Each entry is cast to Profile to read its uid.
                    if (((Profile)house.techObjs.get(i)).uid.equals(pendingDeleteUid)) {
                        house.techObjs.remove(i);
                        found = true;
                        break;
                    }
                    i++;
                }
                if(found){
                    for(int j = 0; j < house.homeObjs.size(); j++){
                        HomeObject hObj = (HomeObject) house.homeObjs.get(j);
                        XmlList tLinks = hObj.techLinks;
                        if(tLinks != null){
                            tLinks.removeByUid(pendingDeleteUid);
                        }
                    }
                    pendingDeleteUid = null;
                    selectedUid = null;
                    selectedEvveLix = null;
                    detailsVisible = false;
                    refreshEvveLixList();
                    refreshDetails();
                }
            }
        }

    }

    /** Populates the grid with tech object items */
    public void populateGrid(LinearLayout layout, XmlList itemList, String controllerUid, Integer i) {
        // Create a GridLayout
        GridLayout gridLayout = new GridLayout(getContext());
        // Appends one GridLayout to layout and fills it with item views for the objects that
        // belong to controllerUid. Column width comes from the screen width minus a 60 px offset
        // and minus half the screen when the panel is open in landscape.
        gridLayout.setOrientation(GridLayout.HORIZONTAL); // Print elements per row left to right

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(10, 10, 10, 10); // margin

        // Each call appends a new grid to layout; refreshEvveLixList clears the container before
        // calling it.
        layout.addView(gridLayout, layoutParams);

        // In landscape with the details panel open, the list gets the other half of the screen
        int detailsWidth = this.detailsVisible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? this.screenWidth / 2 : 0;
        int offset = 60;
        int listWidth = this.screenWidth - offset - detailsWidth;
        int size = (int) ViewUtils.dpToPx(getContext(), 160.0F);
        // listWidth / size is integer division, so Math.round receives a value that is already
        // truncated. For example, 1020 px with 420 px cells gives 2 columns of 510 px each.
        int columnCount = Math.round(listWidth / size);
        // A list narrower than one cell still gets one column, which also keeps the division below
        // from dividing by zero.
        if(columnCount == 0) columnCount = 1;

        int pixelWidth = listWidth / columnCount;
        Math.round(pixelWidth / 1.3);

        gridLayout.setColumnCount(columnCount);

        for(int index = 0; index < itemList.size(); index++) {
            LinearLayout.LayoutParams paramsForChildren = new LinearLayout.LayoutParams(
                    pixelWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            paramsForChildren.gravity = Gravity.NO_GRAVITY;
            paramsForChildren.setMargins(10, 10, 10, 10);

            // Every entry of itemList must be an EvveLix, or this cast throws.
            EvveLix technicalObject = (EvveLix) itemList.get(index);
            Profile objController = technicalObject.controller;
            // Objects without a controller are shown under every controller
            boolean importObject = (controllerUid != null || objController == null)
                    && (controllerUid == null || objController == null || controllerUid.equals(objController.uid));

            if(importObject){
                // Each item gets its own anonymous subclass, whose callbacks read and change this
                // fragment's selection fields.
                EvveLixItemView itemView = new EvveLixItemView(getContext()) {
                    @Override
                    public void onItemClick(String evveLixUid) {
                        // Clicking the selected item deselects it
                        if(selectedUid != null && selectedUid.equals(evveLixUid)){
                            // Deselecting clears the fields, rebuilds the grids without the panel,
                            // and lets refreshDetails hide the settings layout.
                            selectedUid = null;
                            selectedEvveLix = null;
                            detailsVisible = false;
                            refreshEvveLixList();
                            refreshDetails();
                        } else {
                            selectEvveLix(evveLixUid);
                        }
                    }

                    @Override
                    public void onItemDelete(String evveLixUid) {
                        // Deletion waits for confirmation in onDeleteConfirmed.
                        pendingDeleteUid = evveLixUid;
                        // Only the uid is stored here. The dialog's confirm callback,
                        // onDeleteConfirmed, does the removal.
                        EvveLixFragment.this.getChildFragmentManager();
                        new ConfirmDialog().show(EvveLixFragment.this.getParentFragmentManager(), "dialog");
                    }
                };

                // A rebuild restores the highlight and selectedEvveLix from selectedUid.
                if(technicalObject.uid.equals(selectedUid)){
                    itemView.setSelect(true);
                    // An object without a controller appears in every controller's grid. If it is
                    // selected, this runs once per grid, and each time refreshDetails is called
                    // again.
                    selectedEvveLix = technicalObject;
                    refreshDetails();
                }
                // The object is attached after the highlight flag is set, and refresh redraws the
                // view with both.
                itemView.setEvveLix(technicalObject);
                itemView.refresh();

                // Add the widget to the grid
                gridLayout.addView(itemView, paramsForChildren);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.navigationHost = (FragmentHost) context;
        } catch (ClassCastException unused) {
            throw new ClassCastException(context.toString() + " должен реализовывать интерфейс EvveLixFragment.OnFragmOnFragmentHomeSelectListener");
        }
    }

    @Override
    public void onClick(View view) {
        this.refreshEvveLixList();
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {

    }

    /** Implemented by the hosting activity */
    public interface FragmentHost {
        /**
         * This fragment calls the first method for the browser and help buttons, the second for
         * editing the selected controller, and the third for the save button.
         */
        void onControllerChosen(String url, Integer targetType, Integer mode);
        void onNavigate(int navId, String paramUid);
        void onHomeListChanged();
    }
}
