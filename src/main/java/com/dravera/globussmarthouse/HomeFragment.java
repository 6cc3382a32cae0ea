/*
 * Draws the tiles of MainActivity's current Home and lets them be edited. onCreateView finds the
 * views and wires the form dropdown, the three filter dropdowns and the colour, delete and save
 * buttons. onResume calls refreshView, which reloads the home, refills the form dropdown and calls
 * refreshLists; that rebuilds both bar adapters and calls redraw. redraw clears both containers
 * and makes a new view for every shown tile, either in GridLayout rows or at dp margins on the
 * picture. Selecting, switching edit mode and deleting all end in redraw, so state that must last,
 * such as a tile's place and filters, is kept in its ButtonObj.
 */
package com.dravera.globussmarthouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.button.VirtualButtonObj;
import app.buttons.ButtonObj;
import app.buttons.ButtonObjList;
import app.callbacks.ColorPickerCallback;
import app.callbacks.HomeGroup1SelectListener;
import app.callbacks.HomeGroup2SelectListener;
import app.files.ExternalStorageUtils;
import app.homeobj.ObjectFilterAdapter;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.NullButton;
import app.ui.dialog.ColorPickerDialog;
import app.ui.util.ColorUtil;
import app.user.UserCheckAdapter;
import dialogs.ConfirmDialog;
import home.Home;
import home.HomeForm;
import java.util.List;
import java.util.function.IntConsumer;
import ui.ViewUtils;
import ui.filter.FilterGroup;

/**
 * The home screen: the current home's tiles, narrowed by the two filter bars, in rows (list
 * filter) or placed on the picture (image filter), as the form picked in its dropdown says. In
 * edit mode the tiles can be selected, their name colour and filters changed, and a tile deleted.
 */
public class HomeFragment extends Fragment {
    public static final int LOG_LEVEL = 0;

    public interface HomeListener {
    }

    public TextView errorText;
    public View errorLayout;
    public View logScroll;
    public TextView logText;
    public TextView statusText;
    public View editLayout;
    public View nameColorLayout;
    public LinearLayout centerListContainer;
    public ViewGroup centerMapContainer;
    public HomeGroup1SelectListener group1Adapter;
    public HomeGroup2SelectListener group2Adapter;
    public GridView group1View;
    public GridView group2View;
    public Profile selectedObj;
    public boolean imageFilterActive = false;
    /**
     * This field is private so that changes go through setEditMode, which also clears the
     * selection and redraws.
     */
    private boolean editMode = false;
    // The users of the home, each with a check while the selected tile is shown to them.
    public ListView userExcludeList;
    // The home's forms (filter group 0); the one picked becomes the current form.
    public Spinner formSpinner;
    // The selected tile's filter of each group (0 the form, 1 the first bar, 2 the second), and the
    // position that each dropdown was filled to show, which is not a pick.
    public View filterLayout;
    public Spinner[] filterSpinners = new Spinner[3];
    private final int[] shownFilter = new int[3];
    // The picture file that a clock tile asked for, saved when the picker answers.
    private String pendingImage;

    /**
     * Needs the fragment to be attached to a MainActivity; the home is read on every call, so a
     * new currentHouse shows at the next refresh.
     */
    private Home house() {
        return ((MainActivity) getActivity()).currentHouse;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is not attached here; the container adds the returned view.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        errorLayout = root.findViewById(R.id.llErrorMain);
        errorText = root.findViewById(R.id.tvErrorMain);
        logScroll = root.findViewById(R.id.svLog);
        logText = root.findViewById(R.id.tvLog);
        statusText = root.findViewById(R.id.tvStatus);
        editLayout = root.findViewById(R.id.llEdit);
        nameColorLayout = root.findViewById(R.id.llNameColor);
        centerListContainer = root.findViewById(R.id.llCenterListContainer);
        centerMapContainer = root.findViewById(R.id.rlCenterMapContainer);
        group1View = root.findViewById(R.id.gvGroup1);
        group2View = root.findViewById(R.id.gvGroup2);
        userExcludeList = root.findViewById(R.id.lvUserExcludes);
        filterLayout = root.findViewById(R.id.llFilterGroups);
        formSpinner = root.findViewById(R.id.sForm);
        formSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FilterGroup form = (FilterGroup) parent.getItemAtPosition(position);
                // setSelection in showFilter fires this listener for the form that is already
                // current; returning then keeps one refresh from starting another.
                if (form.sameUidAs(house().curFilterGroup))
                    return;
                house().selectFilter(form, true);
                refreshView();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        int[] spinnerIds = {R.id.sFilterGroup0, R.id.sFilterGroup1, R.id.sFilterGroup2};
        for (int i = 0; i < filterSpinners.length; i++) {
            // A final copy of the index for the listener: 0 is the form, and 1 and 2 are the bars.
            final int type = i;
            filterSpinners[i] = root.findViewById(spinnerIds[i]);
            filterSpinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The echo of showFilter's own setSelection carries the recorded position and
                    // is ignored, so filling a dropdown never rewrites the tile: after a fill at
                    // position 2, a selection of 2 is skipped and a pick of 4 is stored.
                    if (selectedObj == null || position == shownFilter[type])
                        return;
                    ((ButtonObj) selectedObj).setFilterGroup(type, (FilterGroup) parent.getItemAtPosition(position));
                    refreshView();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        root.findViewById(R.id.btnNameColor).setOnClickListener(v -> {
            if (selectedObj != null)
                new ColorPickerDialog(getContext(), new ColorPickerCallback(this), 0, true).show();
        });
        root.findViewById(R.id.btnDelete).setOnClickListener(v -> {
            if (selectedObj != null)
                new ConfirmDialog().show(getParentFragmentManager(), "dialog");
        });
        // Save works whether or not edit mode is on.
        root.findViewById(R.id.btnSave).setOnClickListener(v -> ((MainActivity) getActivity()).saveHomes());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every return to the screen, so changes made elsewhere, such as a different
        // current home, show here.
        refreshView();
        refreshLog();
    }

    public void refreshView() {
        Home house = house();
        // Before onCreateView, or with no current home, nothing is drawn.
        if (house == null || getView() == null)
            return;
        // The form of the current filter (the first one, on a first visit), then the bars' groups.
        house.getCurrentForm();
        house.refresh();
        // The form dropdown records no position; its listener compares uids instead.
        showFilter(formSpinner, house.filterGroups.get(0), house.curFilterGroup, position -> {
        });
        refreshLists();
    }

    // The bars show the groups that the current filter's tiles belong to; then the tiles redraw.
    public void refreshLists() {
        Home house = house();
        if (house == null || group1View == null)
            return;
        // New adapters are built on every call from the current filter's groups of types 1 and 2.
        group1Adapter = new HomeGroup1SelectListener(this, getContext(), house.filterGroupsCur.get(1));
        group2Adapter = new HomeGroup2SelectListener(this, getContext(), house.filterGroupsCur.get(2));
        group1View.setAdapter(group1Adapter);
        group2View.setAdapter(group2Adapter);
        // An android Filter runs asynchronously, so the redraw below may run before the bars are
        // filled.
        group1Adapter.getFilter().filter("");
        group2Adapter.getFilter().filter("");
        redraw();
    }

    private boolean imageMode(Home house) {
        // A null current filter means list mode.
        return house.curFilterGroup != null && "FILTER_GROUP0_IMAGE".equals(house.curFilterGroup.brief);
    }

    // The current filter's tiles; in the list, and on the picture with its filter on, narrowed by
    // the groups chosen in the bars. The tiles hidden from the current user are left out.
    private ButtonObjList shownTiles(Home house) {
        ButtonObjList tiles = ButtonObjList.filterFor(house.buttonObjs, 0, house.curFilterGroup);
        // On the picture with the image filter off, the bars' choices are ignored and every tile
        // of the current filter is shown.
        if (!imageMode(house) || imageFilterActive) {
            HomeForm form = house.getCurrentForm();
            tiles = ButtonObjList.filterFor(tiles, 1, form.filterGroup1);
            tiles = ButtonObjList.filterFor(tiles, 2, form.filterGroup2);
        }
        if (house.curUser != null)
            for (String uid : house.curUser.objExcludes)
                tiles.removeByUid(uid);
        return tiles;
    }

    private ButtonView createView(ButtonObj tile) {
        ButtonView view;
        // Virtual tiles build their own view and other tiles use their home object's view; a tile
        // with neither gets a NullButton.
        if (tile instanceof VirtualButtonObj)
            view = ((VirtualButtonObj) tile).createView(getContext());
        else if (tile.getHomeObject() != null)
            view = tile.getHomeObject().createView(getContext());
        else
            view = new NullButton(getContext());
        // As on the program screen, a user without the USER right only looks at the tiles.
        tile.hidden = editMode || !house().curUser.isUser();
        view.setButtonObj(tile);
        view.setSelectionPossible(editMode);
        // The selection is shown by uid, since tile views are recreated on every redraw.
        view.setSelect(selectedObj != null && selectedObj.sameUidAs(tile));
        view.setButtonObjListener(new ButtonView.ButtonListener() {
            public void onValueChanged(String uid) {
            }

            public void onSelect(String uid) {
                // A clock tile asks for its picture by file name.
                if (uid.endsWith(".png")) {
                    // The file name is kept for onActivityResult, which checks for request code 1;
                    // the tile is not selected.
                    pendingImage = uid;
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    return;
                }
                // Tapping the selected tile again unselects it; tapping any other tile selects
                // that one instead.
                selectedObj = (selectedObj != null && selectedObj.matchesUid(uid)) ? null : tile;
                redraw();
            }

            public void onUpdate(String uid) {
            }
        });
        // The tile keeps a reference to its latest view.
        tile.view = view;
        view.refreshView();
        return view;
    }

    public void redraw() {
        Home house = house();
        if (house == null || centerListContainer == null)
            return;
        // Every redraw rebuilds all tile views from scratch.
        centerListContainer.removeAllViews();
        centerMapContainer.removeAllViews();
        ButtonObjList tiles = shownTiles(house);
        boolean onPicture = imageMode(house);
        // One column per 130 dp of screen width, with at least one: if 130 dp is 341 px, a 1080 px
        // screen gets 3 columns.
        int columns = Math.max(1, (int) (getResources().getDisplayMetrics().widthPixels / ViewUtils.dpToPx(getContext(), 130)));
        GridLayout row = null;
        for (int i = 0; i < tiles.size(); i++) {
            ButtonObj tile = (ButtonObj) tiles.get(i);
            int width = (int) ViewUtils.dpToPx(getContext(), tile.minWidthDp != null ? tile.minWidthDp : 130);
            // The height is minHeightDp when that is set, otherwise the width divided by maxKoef:
            // a 260 px wide tile with maxKoef 2 is 130 px high, and without maxKoef the tile is
            // square.
            int height = tile.minHeightDp != null ? (int) ViewUtils.dpToPx(getContext(), tile.minHeightDp)
                    : Math.round(width / (tile.maxKoef != null ? tile.maxKoef : 1f));
            ButtonView view = createView(tile);
            if (onPicture) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                // The place on the picture comes from xDP and yDP, which dragOnPicture writes; an
                // unset place is 0.
                params.leftMargin = (int) ViewUtils.dpToPx(getContext(), tile.xDP != null ? tile.xDP : 0);
                params.topMargin = (int) ViewUtils.dpToPx(getContext(), tile.yDP != null ? tile.yDP : 0);
                centerMapContainer.addView(view, params);
                dragOnPicture(view, tile);
            } else {
                // A new row starts with the first tile and wherever a tile asks for one; all rows
                // share the same column count.
                if (row == null || tile.isNewRow()) {
                    row = new GridLayout(getContext());
                    row.setColumnCount(columns);
                    centerListContainer.addView(row);
                }
                row.addView(view, new GridLayout.LayoutParams(new ViewGroup.LayoutParams(width, height)));
            }
        }
        // Only one of the two containers is visible at a time.
        centerListContainer.setVisibility(ViewUtils.toVisibility(!onPicture));
        centerMapContainer.setVisibility(ViewUtils.toVisibility(onPicture));
        editLayout.setVisibility(ViewUtils.toVisibility(editMode));
        userExcludeList.setVisibility(ViewUtils.toVisibility(editMode && selectedObj != null));
        filterLayout.setVisibility(ViewUtils.toVisibility(editMode && selectedObj != null));
        if (editMode && selectedObj != null) {
            // The raw List cast passes the home's users to the adapter together with the selected
            // tile's uid.
            UserCheckAdapter users = new UserCheckAdapter(getContext(), (List) house.users, selectedObj.uid);
            userExcludeList.setAdapter(users);
            users.getFilter().filter("");
            for (int i = 0; i < filterSpinners.length; i++) {
                final int type = i;
                // Each dropdown records the position it is filled to show, so its listener skips
                // the echo.
                showFilter(filterSpinners[type], house.filterGroups.get(type),
                        ((ButtonObj) selectedObj).getFilterGroup(type), position -> shownFilter[type] = position);
            }
        }
        // When the selection has no name colour, the bar keeps the colour it had before.
        if (selectedObj != null && selectedObj.nameColor != null)
            nameColorLayout.setBackgroundColor(ColorUtil.parseColor(selectedObj.nameColor));
    }

    // Fills the dropdown with the filters and shows the given one (the first when it is not there),
    // then hands on the position shown. A fill that ends after a newer one was started (another tile
    // selected, another form picked) is left alone.
    private void showFilter(Spinner spinner, List<FilterGroup> filters, FilterGroup shown, IntConsumer onShown) {
        ObjectFilterAdapter adapter = new ObjectFilterAdapter(getContext(), filters);
        spinner.setAdapter(adapter);
        adapter.getFilter().filter("", count -> {
            // Each call installs a new adapter, so a different adapter on the spinner means a
            // newer fill has begun.
            if (spinner.getAdapter() != adapter)
                return;
            int position = 0;
            // count is the number of shown items; the last match wins, and no match leaves
            // position 0.
            for (int i = 0; i < count; i++)
                if (adapter.shownItems.get(i).sameUidAs(shown)) position = i;
            // The position is recorded before setSelection so that the listener already sees it
            // when the selection arrives.
            onShown.accept(position);
            spinner.setSelection(position);
        });
    }

    // In edit mode the selected tile on the picture follows the finger; its place is kept in dp.
    private void dragOnPicture(ButtonView view, ButtonObj tile) {
        // Entries 0 and 1 hold the finger's offset from the tile's margins, and entry 2 marks that
        // the tile has moved.
        final float[] start = new float[3];
        view.mainButton.setOnTouchListener((v, event) -> {
            // Unless this tile is selected in edit mode, the touch is left to the button, so taps
            // work as usual.
            if (!editMode || selectedObj == null || !selectedObj.sameUidAs(tile))
                return false;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    start[0] = event.getRawX() - params.leftMargin;
                    start[1] = event.getRawY() - params.topMargin;
                    start[2] = 0;
                    // Stops the parent from taking the following moves for itself, for example to
                    // scroll; returning false still lets the button handle the press.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Margins are clamped at 0, so the tile cannot leave the picture to the left
                    // or top: a finger 30 px past the edge gives 0.
                    params.leftMargin = Math.max(0, Math.round(event.getRawX() - start[0]));
                    params.topMargin = Math.max(0, Math.round(event.getRawY() - start[1]));
                    view.setLayoutParams(params);
                    float density = getResources().getDisplayMetrics().density;
                    // Pixels are turned back into dp for storage: 300 px at density 2 is 150 dp.
                    tile.xDP = params.leftMargin / density;
                    tile.yDP = params.topMargin / density;
                    start[2] = 1;
                    return true;
                case MotionEvent.ACTION_UP:
                    // A drag ends without the tap that would unselect the tile.
                    return start[2] != 0;
            }
            return false;
        });
    }

    // The picture that a clock tile asked for is saved under its name, and the tile shows it.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to the picture request, with a file name pending, is handled.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && pendingImage != null) {
            // redraw rebuilds the views so the tile shows the new file; a failed copy shows a
            // toast instead.
            if (ExternalStorageUtils.saveImageFromUri(getContext(), data.getData(), 200, pendingImage))
                redraw();
            else
                Toast.makeText(getContext(), getString(R.string.error_file_copy), Toast.LENGTH_LONG).show();
        }
    }

    public void refreshLog() {
        // The log text is the whole of the activity's logger, as a string.
        if (logText != null)
            logText.setText(((MainActivity) getActivity()).logger.toString());
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode clears the selection.
        if (!editMode) selectedObj = null;
        redraw();
    }

    public void closeEditMode() {
        setEditMode(false);
        showEditStatus();
    }

    public void showMessage(String message) {
        // Messages sent before onCreateView has run are dropped.
        if (statusText != null) statusText.setText(message);
    }

    public void showFilterStatus() {
        showMessage(getString(imageFilterActive ? R.string.home_filter_on : R.string.home_filter_off));
    }

    public void showEditStatus() {
        showMessage(getString(editMode ? R.string.home_edit_on : R.string.home_edit_off));
    }

    // Deletes the selected tile.
    public void onDeleteConfirmed(DialogFragment dialog) {
        Home house = house();
        if (house != null && selectedObj != null) {
            // The tile leaves the home's list in memory only; the home is saved by the Save
            // button, not here.
            house.buttonObjs.removeByUid(selectedObj.uid);
            selectedObj = null;
            redraw();
        }
    }
}
