package com.dravera.globussmarthouse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.button.VirtualButtonObj;
import app.buttons.ButtonObj;
import app.buttons.ButtonObjList;
import app.callbacks.ColorPickerCallback;
import app.callbacks.HomeGroup1SelectListener;
import app.callbacks.HomeGroup2SelectListener;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.NullButton;
import app.ui.dialog.ColorPickerDialog;
import app.ui.util.ColorUtil;
import dialogs.ConfirmDialog;
import home.Home;
import home.HomeForm;
import ui.ViewUtils;

/**
 * The home screen: the current home's tiles, narrowed by the two filter bars, in rows (list
 * filter) or placed on the picture (image filter). In edit mode the tiles can be selected, their
 * name colour changed, and a tile deleted.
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
    private boolean editMode = false;

    private Home house() {
        return ((MainActivity) getActivity()).currentHouse;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        root.findViewById(R.id.btnNameColor).setOnClickListener(v -> {
            if (selectedObj != null)
                new ColorPickerDialog(getContext(), new ColorPickerCallback(this), 0, true).show();
        });
        root.findViewById(R.id.btnDelete).setOnClickListener(v -> {
            if (selectedObj != null)
                new ConfirmDialog().show(getParentFragmentManager(), "dialog");
        });
        root.findViewById(R.id.btnSave).setOnClickListener(v -> ((MainActivity) getActivity()).saveHomes());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
        refreshLog();
    }

    public void refreshView() {
        Home house = house();
        if (house == null || getView() == null)
            return;
        // The form of the current filter (the first one, on a first visit), then the bars' groups.
        house.getCurrentForm();
        house.refresh();
        refreshLists();
    }

    // The bars show the groups that the current filter's tiles belong to; then the tiles redraw.
    public void refreshLists() {
        Home house = house();
        if (house == null || group1View == null)
            return;
        group1Adapter = new HomeGroup1SelectListener(this, getContext(), house.filterGroupsCur.get(1));
        group2Adapter = new HomeGroup2SelectListener(this, getContext(), house.filterGroupsCur.get(2));
        group1View.setAdapter(group1Adapter);
        group2View.setAdapter(group2Adapter);
        group1Adapter.getFilter().filter("");
        group2Adapter.getFilter().filter("");
        redraw();
    }

    private boolean imageMode(Home house) {
        return house.curFilterGroup != null && "FILTER_GROUP0_IMAGE".equals(house.curFilterGroup.brief);
    }

    // The current filter's tiles; in the list, and on the picture with its filter on, narrowed by
    // the groups chosen in the bars.
    private ButtonObjList shownTiles(Home house) {
        ButtonObjList tiles = ButtonObjList.filterFor(house.buttonObjs, 0, house.curFilterGroup);
        if (!imageMode(house) || imageFilterActive) {
            HomeForm form = house.getCurrentForm();
            tiles = ButtonObjList.filterFor(tiles, 1, form.filterGroup1);
            tiles = ButtonObjList.filterFor(tiles, 2, form.filterGroup2);
        }
        return tiles;
    }

    private ButtonView createView(ButtonObj tile) {
        ButtonView view;
        if (tile instanceof VirtualButtonObj)
            view = ((VirtualButtonObj) tile).createView(getContext());
        else if (tile.getHomeObject() != null)
            view = tile.getHomeObject().createView(getContext());
        else
            view = new NullButton(getContext());
        tile.hidden = editMode;
        view.setButtonObj(tile);
        view.setSelectionPossible(editMode);
        view.setSelect(selectedObj != null && selectedObj.sameUidAs(tile));
        view.setButtonObjListener(new ButtonView.ButtonListener() {
            public void onValueChanged(String uid) {
            }

            public void onSelect(String uid) {
                selectedObj = (selectedObj != null && selectedObj.matchesUid(uid)) ? null : tile;
                redraw();
            }

            public void onUpdate(String uid) {
            }
        });
        tile.view = view;
        view.refreshView();
        return view;
    }

    public void redraw() {
        Home house = house();
        if (house == null || centerListContainer == null)
            return;
        centerListContainer.removeAllViews();
        centerMapContainer.removeAllViews();
        ButtonObjList tiles = shownTiles(house);
        boolean onPicture = imageMode(house);
        int columns = Math.max(1, (int) (getResources().getDisplayMetrics().widthPixels / ViewUtils.dpToPx(getContext(), 130)));
        GridLayout row = null;
        for (int i = 0; i < tiles.size(); i++) {
            ButtonObj tile = (ButtonObj) tiles.get(i);
            int width = (int) ViewUtils.dpToPx(getContext(), tile.minWidthDp != null ? tile.minWidthDp : 130);
            int height = tile.minHeightDp != null ? (int) ViewUtils.dpToPx(getContext(), tile.minHeightDp)
                    : Math.round(width / (tile.maxKoef != null ? tile.maxKoef : 1f));
            ButtonView view = createView(tile);
            if (onPicture) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = (int) ViewUtils.dpToPx(getContext(), tile.xDP != null ? tile.xDP : 0);
                params.topMargin = (int) ViewUtils.dpToPx(getContext(), tile.yDP != null ? tile.yDP : 0);
                centerMapContainer.addView(view, params);
            } else {
                if (row == null || tile.isNewRow()) {
                    row = new GridLayout(getContext());
                    row.setColumnCount(columns);
                    centerListContainer.addView(row);
                }
                row.addView(view, new GridLayout.LayoutParams(new ViewGroup.LayoutParams(width, height)));
            }
        }
        centerListContainer.setVisibility(ViewUtils.toVisibility(!onPicture));
        centerMapContainer.setVisibility(ViewUtils.toVisibility(onPicture));
        editLayout.setVisibility(ViewUtils.toVisibility(editMode));
        if (selectedObj != null && selectedObj.nameColor != null)
            nameColorLayout.setBackgroundColor(ColorUtil.parseColor(selectedObj.nameColor));
    }

    public void refreshLog() {
        if (logText != null)
            logText.setText(((MainActivity) getActivity()).logger.toString());
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) selectedObj = null;
        redraw();
    }

    public void closeEditMode() {
        setEditMode(false);
        showEditStatus();
    }

    public void showMessage(String message) {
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
            house.buttonObjs.removeByUid(selectedObj.uid);
            selectedObj = null;
            redraw();
        }
    }
}
