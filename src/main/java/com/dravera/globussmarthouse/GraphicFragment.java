/*
 * Shows a chart of logged values for the entries of one graph button object, and lets the user
 * select, add, reorder and remove those entries. onCreate reads the object's uid from the
 * arguments and onCreateView wires the controls. onResume builds the button grid and starts
 * LoadGraphTask, which reads each entry's rows from the log table into GraphView series on a
 * worker thread, then rebuilds the grid and settings panel on the main thread. Selection lives in
 * selectedKey and selectedObject, and each change to it redraws through buildRegionList and
 * updateSettingsPanel. DeleteLogTask removes log rows and then reloads; dataLock guards the
 * graph's series lists while they are rebuilt.
 */
package com.dravera.globussmarthouse;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dravera.globussmarthouse.graph.GraphView;

import app.ui.button.ButtonView;
import app.ui.button.NullButton;

import app.homeobj.HomeObject;
import app.homeobj.HomeObjectList;
import app.homeobj.RegionAdapter;

import app.smarthome.DatabaseHelper;
import app.smarthome.Profile;

import app.util.DateUtils;
import app.util.StringUtils;

import app.button.VirtualButtonObj;
import app.button.VirtualGraphicButtonObj;

import app.buttons.ButtonObj;
import app.buttons.ButtonObjList;

import app.callbacks.GraphicFragmentCallback;

import home.Home;

import dialogs.ConfirmDialog;

import chart.ChartTransform;
import app.ui.util.ColorUtil;
import ui.ViewUtils;

import app.model.Device;

import chart.DataPoint;
import chart.DataSeries;
import chart.GraphViewModel;
import chart.SeriesStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements ConfirmDialog.ConfirmListener so the clear-data confirmation reports back here:
 * onDeleteConfirmed starts the deletion and onDialogCancelled does nothing. The
 * View.OnClickListener part rebuilds the grid on any click routed to this object.
 */
public class GraphicFragment extends Fragment implements View.OnClickListener, ConfirmDialog.ConfirmListener {

    /**
     * Held by loadGraphData while it clears and refills the graph's style and series lists on the
     * worker thread, and by buildRegionList around graphView.invalidate on the main thread. Both
     * acquire it with lock and release it in a finally block, so an exception cannot leave it
     * held.
     */
    public ReentrantLock dataLock = new ReentrantLock();

    public GraphView graphView;
    public RelativeLayout scaleLayout;
    public DatabaseHelper dbHelper;
    public EditText logText;
    public EditText deletePointInput;

    /**
     * Uid of the graph button object this fragment shows, taken from the "param1" argument.
     * findCurrentObject looks it up in the current house; while it is null, every lookup returns
     * null and the fragment shows nothing.
     */
    public String objectKey;

    public LinearLayout centerListContainer;
    public RegionAdapter spinnerAdapter;
    public Spinner addObjSpinner;
    public ScrollView settingsScroll;
    public RelativeLayout settingsLayout;
    public EditText nameEdit;
    public TextView objNameText;
    public TextView uidText;
    public LinearLayout addLayout;
    public RelativeLayout refreshLayout;
    public ImageButton refreshButton;

    public View rootView;

    /**
     * Display width in pixels, captured once in onCreateView; buildRegionList derives button sizes
     * from it.
     */
    public int screenWidth;
    /**
     * Set to false in onCreateView. updateSettingsPanel shows the editing controls only when this
     * flag is true and the current user has the setting permission.
     */
    public boolean panelVisible;
    //List of itemColors
    public List<Integer> itemColors = new ArrayList<Integer>();

    public ProgressBar progressBar;
    public TextView statusText;

    /**
     * The entry whose uid equals selectedKey, or null when nothing is selected. The settings
     * panel, the delete button and the delete-point button all act on it.
     */
    public ButtonObj selectedObject;
    /**
     * Uid of the selected list entry. loadGraphData, buildRegionList and updateGraphAndViews
     * compare it with each entry's uid to give that entry ColorUtil.selectedColor in place of its
     * own color.
     */
    public String selectedKey;

    public FrameLayout graphicContainer;

    /**
     * Static, and runs on the LoadGraphTask worker thread with the fragment passed in. It clears
     * the graph's style and series lists, adds one style and one series for each entry that has a
     * home object, and fills each series from the log table. At the end, computeRanges runs once
     * over all series.
     */
    public static void loadGraphData(GraphicFragment instance, GraphView graphView, ButtonObjList lastData) {
        instance.dataLock.lock();
        try {
            SQLiteDatabase db = instance.dbHelper.getWritableDatabase();

            List<SeriesStyle> dataDrawList = graphView.getDataDrawList();
            // Both lists are cleared and refilled under dataLock, so a reload never appends to the
            // series of an earlier load.
            dataDrawList.clear();

            List<DataSeries> dataList = graphView.getDataList();
            dataList.clear();

            for (int buttonPos = 0; buttonPos < lastData.size(); buttonPos++) {
                ButtonObj buttonObj = (ButtonObj) lastData.get(buttonPos);
                // Entries without a home object get no style and no series. Series positions
                // therefore count only entries that have one, and updateSettingsPanel counts them
                // the same way.
                if (buttonObj.getHomeObject() == null) {
                    continue;
                }
                // Colors are added lazily, one for each list position when that position is first
                // reached. Because they are only ever appended, a position keeps its color across
                // reloads.
                if (buttonPos == instance.itemColors.size()) {
                    instance.itemColors.add(ColorUtil.nextColor());
                }

                if (instance.selectedKey != null && instance.selectedKey.equals(buttonObj.uid)) {
                    dataDrawList.add(new SeriesStyle(ColorUtil.selectedColor));
                } else {
                    dataDrawList.add(new SeriesStyle(instance.itemColors.get(buttonPos)));
                }

                DataSeries dataSeries = new DataSeries();
                dataList.add(dataSeries);
                try {
                    Date now = new Date();
                    String uid = buttonObj.getHomeObject().getUid();
                    String selection = "uid = ?";
                    String[] selectionArgs = {uid};
                    // Selects every column of the rows whose uid matches the entry's home object
                    // uid. The query gives no order, so points are added in whatever order the
                    // database returns them.
                    Cursor c = db.query("log",
                            null,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            null);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                // Rows that readLogEntry cannot use come back as null and are
                                // skipped, so one bad row costs only that point.
                                DataPoint logEntry = instance.readLogEntry(c);
                                if (logEntry != null) {
                                    dataSeries.points.add(logEntry);
                                }
                            } while (c.moveToNext());
                        }
                        c.close();
                    } else {
                        Log.d("LOG_GRAPHIC_FRAGMENT", "Cursor is null");
                    }
                } catch (Exception e) {
                    Log.d("LOG", "Error convert: " + e.getMessage());
                }
            }
            // Runs after all series are filled, so the ranges cover every entry loaded.
            graphView.computeRanges();

        } finally {
            instance.dataLock.unlock();
        }
    }

    /**
     * Turns one log row into a point. It returns null when the date or value text is blank, when
     * the date does not parse, or when reading a column throws. For example, a row with id "7", a
     * valid date and value "21.5" gives a point with id 7 and value 21.5. A row with the same date
     * and value "abc" still gives a point, but its value is null, since only the date decides
     * rejection.
     */
    public final DataPoint readLogEntry(Cursor cursor) {
        try {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String logDateStr = cursor.getString(cursor.getColumnIndex("date"));
            String valueStr = cursor.getString(cursor.getColumnIndex("value"));

            if (StringUtils.isNotBlank(logDateStr)
                    && StringUtils.isNotBlank(valueStr)
            ) {
                DataPoint logEntry = new DataPoint();
                // The id and value may end up null when their text does not parse; the point is
                // still returned if the date parsed.
                logEntry.id = StringUtils.parseIntOrNull(id);
                logEntry.value = StringUtils.parseFloatOrNull(valueStr);
                logEntry.time = DateUtils.parseDateTime(logDateStr);
                return logEntry.time != null ? logEntry : null;
            }
        } catch (Exception e) {
            Log.d("LOG", "Error convert: " + e.getMessage());
        }
        return null;
    }

    /**
     * Walks every ButtonView in the grid rows and marks selected only the one whose entry uid
     * equals key; all others are unselected and redrawn. On a match it stores the key and entry,
     * then refreshes colors, grid and settings panel. When the current object or its list is
     * missing, nothing changes.
     */
    public void selectButtonByKey(String key) {
        VirtualButtonObj curObj = findCurrentObject();
        if (curObj == null || curObj.listButtons == null) {
            return;
        }

        for (int rowNumber = 0; rowNumber < centerListContainer.getChildCount(); rowNumber++) {
            View row = centerListContainer.getChildAt(rowNumber);
            if (row instanceof GridLayout) {
                GridLayout grid = (GridLayout) row;
                for (int itemPos = 0; itemPos < grid.getChildCount(); itemPos++) {
                    View v = grid.getChildAt(itemPos);
                    if (v instanceof ButtonView) {
                        ButtonView b = (ButtonView) v;
                        boolean isSelect = false;

                        final ButtonObj buttonObj = b.getButtonObj();
                        if (buttonObj != null && buttonObj.uid.equals(key)) {
                            isSelect = true;
                        }

                        b.setSelect(isSelect);
                        b.refreshView();

                        if (isSelect) {
                            selectedKey = key;
                            selectedObject = buttonObj;
                            updateGraphAndViews();
                            buildRegionList();
                            updateSettingsPanel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up objectKey in the current house's button list and returns the result only when it is
     * a VirtualGraphicButtonObj. A missing house, key or list, an unknown uid, or an object of
     * another type all yield null, and callers treat null as nothing to show. It is also called
     * from LoadGraphTask's worker thread.
     */
    public VirtualGraphicButtonObj findCurrentObject() {
        Home curHouse = ((MainActivity) getActivity()).currentHouse;

        if (curHouse == null
                || objectKey == null
                || curHouse.buttonObjs == null
        ) {
            return null;
        }

        ButtonObj result = (ButtonObj) curHouse.buttonObjs.findByUid(objectKey);

        return result instanceof VirtualGraphicButtonObj ? (VirtualGraphicButtonObj) result : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The uid of the object to chart arrives as "param1"; without arguments objectKey
            // stays null.
            objectKey = arguments.getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_graphic, container, false);

        // Get Metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                metrics);
        screenWidth = metrics.widthPixels;

        ScrollView sv = rootView.findViewById(R.id.svCenter);
        centerListContainer = rootView.findViewById(R.id.llCenterListContainer);
        // A tap on the list container outside the buttons clears the selection. It redraws only
        // when something was selected.
        centerListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKey != null) {
                    selectedKey = null;
                    selectedObject = null;
                    updateGraphAndViews();
                    buildRegionList();
                    updateSettingsPanel();
                }
            }
        });

        graphicContainer = rootView.findViewById(R.id.flGraphic);

        addObjSpinner = rootView.findViewById(R.id.sHomeObjAdd);
        addLayout = rootView.findViewById(R.id.llAdd);
        settingsScroll = rootView.findViewById(R.id.svSettings);
        settingsLayout = rootView.findViewById(R.id.rlSettings);

        Button clearLogBtn = rootView.findViewById(R.id.bClearData);
        // Only opens the confirmation. Deleting every log row of the selected object happens in
        // onDeleteConfirmed.
        clearLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = GraphicFragment.this;
                fragment.getChildFragmentManager();
                // Only shows the confirmation. Deleting every log row of the selected object
                // happens in onDeleteConfirmed.
                new ConfirmDialog().show(fragment.getParentFragmentManager(), "dialog");
            }
        });

        ImageButton addObjBtn = rootView.findViewById(R.id.ibAdd);
        // Creates a new list entry named after the home object chosen in the spinner and attaches
        // a copy of that home object to it. The chart is then reloaded so the new entry gets a
        // series. Nothing happens when the spinner has no selection or the current object is
        // missing, or when createNamedObj returns null.
        addObjBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeObject homeObject = (HomeObject) addObjSpinner.getSelectedItem();
                VirtualButtonObj curObj = findCurrentObject();
                if (homeObject == null || curObj == null) {
                    return;
                }
                Device newObj = curObj.listButtons.createNamedObj(homeObject.name);
                if (newObj != null) {
                    newObj.setHomeObject((HomeObject) homeObject.copy(true));
                    reloadGraphData();
                }
            }
        });

        ImageButton deleteButton = rootView.findViewById(R.id.ibtnDelete);
        // Removes the selected entry from the current object's list by uid. Only when the removal
        // succeeds is the selection cleared and the data reloaded, so a failed removal leaves the
        // selection as it was.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedObject != null) {
                    // This local shadows the selectedKey field; the field is reset separately
                    // below, through GraphicFragment.this.
                    String selectedKey = selectedObject.uid;
                    VirtualButtonObj curObj = findCurrentObject();
                    if (curObj == null || selectedKey == null) {
                        return;
                    }
                    boolean isSuccess = curObj.listButtons.removeByUid(selectedKey);
                    if (isSuccess) {
                        GraphicFragment.this.selectedKey = null;
                        GraphicFragment.this.selectedObject = null;

                        reloadGraphData();
                    }
                }

            }
        });

        ImageButton upButton = rootView.findViewById(R.id.ibtnUp);
        // Moves the selected entry one place up, rebuilds the grid from the new order, then
        // selects the same uid again so the new views show the selection.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirtualButtonObj curObj = findCurrentObject();
                String selectedKey = GraphicFragment.this.selectedKey;
                if (selectedKey == null || curObj == null) {
                    return;
                }
                curObj.listButtons.moveUp(selectedKey);
                buildRegionList();
                selectButtonByKey(GraphicFragment.this.selectedKey);
            }
        });

        ImageButton downButton = rootView.findViewById(R.id.ibtnDown);
        // Same as the up button, but moves the selected entry one place down.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirtualButtonObj curObj = findCurrentObject();
                String selectedKey = GraphicFragment.this.selectedKey;
                if (selectedKey == null || curObj == null) {
                    return;
                }
                curObj.listButtons.moveDown(selectedKey);
                buildRegionList();
                selectButtonByKey(GraphicFragment.this.selectedKey);
            }
        });

        statusText = rootView.findViewById(R.id.tvStatus);

        nameEdit = rootView.findViewById(R.id.tvName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies typed text into the selected entry's name only while the fragment's view
                // holds focus, and only when an entry is selected. The change is made on the
                // shared object and is saved when onPause calls saveHomes.
                if (selectedObject != null
                        && rootView.hasFocus()
                ) {
                    selectedObject.name = s + "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        objNameText = rootView.findViewById(R.id.tvHomeObjName);
        uidText = rootView.findViewById(R.id.tvUid);

        // Panel hidden and nothing selected each time a view is created.
        panelVisible = false;
        selectedKey = null;

        refreshLayout = rootView.findViewById(R.id.rlRefresh);
        refreshButton = rootView.findViewById(R.id.ibRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadGraphData();
            }
        });

        ScrollView scrollView = rootView.findViewById(R.id.svCenter);
        getResources().getBoolean(R.bool.large_layout);

        progressBar = rootView.findViewById(R.id.progressBar);
        ViewUtils.setProgressColor(progressBar, Color.BLACK);

        // Used by loadGraphData and DeleteLogTask for the log table.
        dbHelper = new DatabaseHelper(getContext());

        final GraphViewModel viewModel = new ViewModelProvider(this)
                .get(GraphViewModel.class);

        graphView = rootView.findViewById(R.id.gvGraph);

        scaleLayout = rootView.findViewById(R.id.rlScale);
        ImageButton zoomInBtn = rootView.findViewById(R.id.ibtnGamePlus);
        // Raises the zoom by one zoomStep, then runs limitZoom and recalculate on the viewport
        // before redrawing. The zoom-out button below does the same with the step subtracted.
        zoomInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartTransform viewport = graphView.viewport;
                viewport.zoom += viewport.zoomStep;
                viewport.limitZoom();
                viewport.recalculate();
                graphView.invalidate();
            }
        });
        ImageButton zoomOutBtn = rootView.findViewById(R.id.ibtnGameMinus);
        zoomOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartTransform viewport = graphView.viewport;
                viewport.zoom -= viewport.zoomStep;
                viewport.limitZoom();
                viewport.recalculate();
                graphView.invalidate();
            }
        });

        ImageButton fullScreenBtn = rootView.findViewById(R.id.ibtnFullScreen);
        // Resets the viewport, then shifts it vertically by -minY * scaleY. For example, with minY
        // = -5 and scaleY = 10 the offset is (0, 50); with minY = 0 there is no shift.
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartTransform viewPort = graphView.viewport;
                viewPort.reset();
                float dy = -graphView.minY * viewPort.scaleY;
                viewPort.setOffset(0, dy);
                graphView.invalidate();
            }
        });

        logText = rootView.findViewById(R.id.etLog);
        deletePointInput = rootView.findViewById(R.id.etDeletePoint);

        Button deletePointBtn = rootView.findViewById(R.id.bDeletePoint);
        // Passes the selected entry's home object uid together with the typed text to
        // DeleteLogTask. With two arguments the task deletes the log row whose id equals the text.
        // A blank input, no selection or no home object does nothing.
        deletePointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = deletePointInput.getText().toString();
                if (!StringUtils.isNotBlank(value)) {
                    return;
                }
                if (selectedObject != null
                        && selectedObject.getHomeObject() != null
                ) {
                    new DeleteLogTask()
                            .execute(selectedObject.getHomeObject().getUid(), value);
                }
            }
        });
        return rootView;
    }

    /**
     * Saves all homes when leaving, but only when the charted object and its list can still be
     * found, so edits to names and the list are kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        findCurrentObject();
        VirtualButtonObj curObj = findCurrentObject();
        if (curObj != null && curObj.listButtons != null) {
            ((MainActivity) getActivity()).saveHomes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner stays visible until LoadGraphTask finishes and hides it in onPostExecute.
        progressBar.setVisibility(View.VISIBLE);

        // The grid and panel are built before the load starts, from whatever series the graph
        // holds at that moment; onPostExecute builds them again with the fresh data.
        buildRegionList();
        updateSettingsPanel();

        reloadGraphData();
    }


    /**
     * Starts a new load on each call and keeps only the newest task in loadTask, so stopUpdates
     * can cancel only that one.
     */
    public void reloadGraphData() {
        loadTask = new LoadGraphTask();
        loadTask.execute("");
    }

    // Leaving the screen: a load still running is cancelled.
    public void stopUpdates() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public LoadGraphTask loadTask;

    /**
     * Deletes log rows on a worker thread. One argument deletes every row of that uid; two
     * arguments delete the row whose id equals the second argument, and the first is not used in
     * the query. Any other count deletes nothing. The result text reports how many rows were
     * removed.
     */
    public class DeleteLogTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urls) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int deletedRowsCount = 0;
            if (urls.length == 1) {
                deletedRowsCount = db.delete("log", "uid = ?", new String[]{urls[0]});
                Log.d("LOG_DB", "deleted rows count = " + deletedRowsCount);
            } else if (urls.length == 2) {
                deletedRowsCount = db.delete("log", "id = ?", new String[]{urls[1]});
                Log.d("LOG_DB", "deleted rows count = " + deletedRowsCount);
            }
            return "Count delete = " + deletedRowsCount;
        }

        // when background work done
        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread. It reloads the chart and shows the count only while the
            // fragment is still attached to an activity.
            if (getActivity() != null) {
                reloadGraphData();
                if (StringUtils.isNotBlank(result)) {
                    ViewUtils.showToast(getContext(), result, true);
                }
            }
        }
    }

    /**
     * Loads the chart data off the main thread, then rebuilds the grid and settings panel on it.
     * doInBackground returns an empty string on success or the exception message on failure.
     */
    public class LoadGraphTask extends AsyncTask<String, Integer, String> {

        // runs in background (separate thread)
        @Override
        public String doInBackground(String... urls) {

            String error = "";
            try {
                final VirtualGraphicButtonObj curButton = findCurrentObject();

                if (curButton != null) {
                    // Reading the database and filling the series happens here, off the main
                    // thread, inside dataLock.
                    loadGraphData(GraphicFragment.this, graphView, curButton.listButtons);
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
            }
            return error;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            // Skipped when the fragment has been detached meanwhile, so no views are touched
            // without an activity. On an error a toast with the message is shown.
            if (getActivity() != null) {
                buildRegionList();
                updateSettingsPanel();

                progressBar.setVisibility(View.GONE);
                if (StringUtils.isNotBlank(result)) {
                    ViewUtils.showToast(getContext(), "Error: " + result, true);
                }
            }
        }
    }

    /**
     * Recreates the whole button grid from the current object's list: it removes the old views,
     * sizes and colors one ButtonView for each entry, and finally redraws the graph under
     * dataLock. It stops early, with the container left empty, when there is no activity, no house
     * or no current object.
     */
    public final void buildRegionList() {
        Log.d("LOG_GRAPHIC_FRAGMENT", "setAdapterGameRegionList");

        // The container is emptied before the early returns, so a missing house or object leaves
        // an empty list rather than stale buttons.
        centerListContainer.removeAllViews();
        if (getActivity() == null) {
            return;
        }
        Home currentHome = ((MainActivity) getActivity()).currentHouse;

        if (currentHome == null) {
            return;
        }
        // The refresh button is enabled only for users whose curUser.isUser() is true.
        refreshButton.setEnabled(currentHome.curUser.isUser());
        VirtualButtonObj curButton = findCurrentObject();
        if (curButton == null) {
            return;
        }

        final LinearLayout regionListLayout = centerListContainer;
        final ArrayList<? extends Profile> buttonObjs = curButton.listButtons;

        Integer columnsCount = 2;

        GridLayout gridLayout = new GridLayout(getContext());

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayout.setOrientation(GridLayout.VERTICAL);
        } else {
            gridLayout.setOrientation(GridLayout.HORIZONTAL);
        }
        LinearLayout.LayoutParams lpRegionLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRegionLayout.setMargins(10, 10, 10, 10);
        regionListLayout.addView(gridLayout,
                lpRegionLayout);

        // Portrait uses the full screen width; landscape uses a quarter of it minus 30 px. For
        // example, 2000 px in landscape gives 2000 / 4 - 30 = 470.
        int buttonWidth = screenWidth - 0;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buttonWidth = (screenWidth / 4) - 30;
        }

        int width = 130;
        int columnCount = 1;
        float koef = 1.3f;

        int widthVal = Integer.MAX_VALUE;
        // Takes the smallest minWidthDp and the smallest maxKoef over all entries. The ratio can
        // only fall below its default of 1.3, and the width keeps its default of 130 dp when no
        // entry sets one.
        for (int buttonPos = 0; buttonPos < buttonObjs.size(); buttonPos++) {
            Profile buttonObjectProfile = buttonObjs.get(buttonPos);
            if (buttonObjectProfile instanceof ButtonObj) {
                ButtonObj buttonObject = (ButtonObj) buttonObjectProfile;
                if (buttonObject.minWidthDp != null && buttonObject.minWidthDp < widthVal) {
                    widthVal = buttonObject.minWidthDp;
                }
                if (buttonObject.maxKoef != null && buttonObject.maxKoef < koef) {
                    koef = buttonObject.maxKoef;
                }
            }
        }
        if (widthVal != Integer.MAX_VALUE) {
            width = widthVal;
        }

        //I will count the quantity on this
        columnCount = Math.round(buttonWidth / (int) ViewUtils.dpToPx(getContext(), width));

        // Prevents a zero column count, which would divide by zero on the next line when a single
        // button is wider than the available width.
        columnCount = columnCount == 0 ? 1 : columnCount;
        // For example, 1080 px available with 130 dp at a density of 3 (390 px) gives 1080 / 390 =
        // 2 columns, so each button is 540 px wide.
        int buttonViewWidth = buttonWidth / columnCount;
        int buttonViewHeight = buttonViewWidth;

        gridLayout.setColumnCount(columnsCount != null ? columnsCount : columnCount);

        for (int buttonPos = 0; buttonPos < buttonObjs.size(); buttonPos++) {
            Profile uiItem = buttonObjs.get(buttonPos);
            boolean isApplicable = uiItem instanceof ButtonObj;

            // An entry with minHeightDp gets that height in pixels. Otherwise the height is the
            // width divided by the ratio, for example 540 / 1.3 = 415 px after rounding.
            if (isApplicable
                    && ((ButtonObj) uiItem).minHeightDp != null
            ) {

                ButtonObj ui = ((ButtonObj) uiItem);
                if (ui.minHeightDp != null) {
                    buttonViewHeight = (int) ViewUtils.dpToPx(getContext(), ui.minHeightDp);
                }
            } else {
                buttonViewHeight = Math.round(buttonViewWidth / koef);
            }
            LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
                    buttonViewWidth, buttonViewHeight
            );
            lpButton.gravity = Gravity.NO_GRAVITY;

            lpButton.setMargins(10, 10, 10, 10);

            ButtonView b = null;

            if (isApplicable) {

                ButtonObj button = (ButtonObj) uiItem;
                HomeObject homeObject = button.getHomeObject();

                if (isApplicable) {
                    if (homeObject != null) {
                        // The home object creates its own view type; entries without one get a
                        // NullButton, so every list position still shows a button.
                        b = homeObject.createView(getContext());
                    } else {
                        b = new NullButton(getContext());
                    }
                }

                if (b != null) {
                    b.setButtonObj(button);

                    b.setSelectionPossible(true);
                    button.selectionPossible = true;

                    // Colors are added in the same lazy way as in loadGraphData, keyed by list
                    // position, so both places read the same color for an entry.
                    if (buttonPos == itemColors.size()) {
                        itemColors.add(ColorUtil.nextColor());
                    }

                    if (selectedKey != null && selectedKey.equals(button.uid)) {
                        b.setIbtnBackgroundColor(ColorUtil.selectedColor);
                        b.setSelect(true);
                    } else {
                        b.setIbtnBackgroundColor(itemColors.get(buttonPos));
                    }
                    // The entry keeps a reference to its current view; each rebuild replaces it
                    // with the new ButtonView.
                    button.view = null;
                    button.view = b;

                    // Clicks on this button are reported back to this fragment through
                    // GraphicFragmentCallback.
                    b.setButtonObjListener(new GraphicFragmentCallback(this));

                    gridLayout.addView(b, lpButton);

                    b.refreshView();
                }
            }
        }
        // The redraw is requested under dataLock, the same lock the loader holds while it rebuilds
        // the series lists.
        dataLock.lock();
        try {
            graphView.invalidate();
        } finally {
            dataLock.unlock();
        }
    }

    /**
     * Shows either the zoom controls or the editing controls, and fills the editing controls from
     * the selected entry. Editing needs panelVisible and the user's setting permission. The
     * settings scroll appears only when an entry is also selected. When the panel is hidden, the
     * method stops after switching visibility.
     */
    public final void updateSettingsPanel() {
        Home currentHouse = ((MainActivity) getActivity()).currentHouse;

        if (currentHouse == null) {
            return;
        }

        boolean isSettingsPanelVisible = panelVisible
                && currentHouse.curUser.isUserSetting();


        scaleLayout.setVisibility(ViewUtils.toVisibility(!isSettingsPanelVisible));
        settingsScroll.setVisibility(ViewUtils.toVisibility(selectedObject != null && isSettingsPanelVisible));

        refreshLayout.setVisibility(ViewUtils.toVisibility(isSettingsPanelVisible));
        addLayout.setVisibility(ViewUtils.toVisibility(isSettingsPanelVisible));
        if (!isSettingsPanelVisible) {
            return;
        }
        //Fill add spinner
        HomeObjectList homeObjs = currentHouse.homeObjs;
        // The spinner adapter is created only once, the first time the panel is shown with a home
        // object list, and is reused afterwards.
        if (homeObjs != null && spinnerAdapter == null) {
            spinnerAdapter = new RegionAdapter(getContext(), homeObjs, false, true);
            addObjSpinner.setAdapter(spinnerAdapter);
            spinnerAdapter.getFilter().filter("");
        }

        statusText.setText("");

        if (selectedObject != null) {
            boolean isShowObjState = selectedObject.getHomeObject() != null;

            // The status reads the localized "value" label followed by the home object's value
            // with two decimals, for example "Value: 21.50"; without a value only the label and
            // colon are shown.
            if (isShowObjState
                    && isSettingsPanelVisible
            ) {
                String strStatus = StringUtils.getStringOrEmpty(getContext(), R.string.value) + ":";

                //Check value status
                if (selectedObject.getHomeObject().getValue() != null) {
                    strStatus += String.format(" %.2f", selectedObject.getHomeObject().getValue());
                }

                statusText.setText(strStatus);
            }

            String selectedObjectName = selectedObject.name != null ? selectedObject.name : "";

            nameEdit.setText(selectedObjectName);

            settingsLayout.setVisibility(View.VISIBLE);

            uidText.setText(selectedObject.uid != null ? selectedObject.uid : "");

            // Shows the home object's name with its uid in parentheses. Without a home object, a
            // VirtualButtonObj gets empty text and any other entry gets a hint to pick or create
            // an object.
            if (selectedObject.getHomeObject() != null) {
                objNameText.setText(selectedObject.getHomeObject().name + " " + "(" + selectedObject.getHomeObject().getUid() + ")");
            } else {
                if (selectedObject instanceof VirtualButtonObj) {
                    objNameText.setText("");
                } else {
                    objNameText.setText(StringUtils.getStringOrEmpty(getContext(), R.string.no_select_create_new_obj));
                }
            }

            if (logText != null) {
                VirtualButtonObj curObj = findCurrentObject();

                // Without the current object the method returns here and the log text keeps its
                // earlier content.
                if (curObj == null || curObj.listButtons == null) {
                    return;
                }

                String logData = "";
                // Only entries with a home object have a series, so seriesPos counts those.
                int seriesPos = -1;
                // For example, with entries [A with object, B without, C with], A maps to series
                // 0, B is skipped, and C maps to series 1. This follows the order in which
                // loadGraphData added the series.
                for (int buttonPos = 0; buttonPos < curObj.listButtons.size(); buttonPos++) {
                    ButtonObj buttonObj = (ButtonObj) curObj.listButtons.get(buttonPos);
                    if (buttonObj.getHomeObject() != null) {
                        seriesPos++;
                    }
                    if (buttonObj.getHomeObject() == null
                            || seriesPos >= graphView.getDataList().size()
                            || selectedKey == null
                            || !selectedKey.equals(buttonObj.uid)
                    ) {
                        continue;
                    }
                    DataSeries series = graphView.getDataList().get(seriesPos);

                    // Writes one line per point as id, time in the day.month.year hour:minute
                    // pattern, and value with two decimals, in the order the points were loaded.
                    for (int logPos = 0; logPos < series.points.size(); logPos++) {
                        DataPoint logEntry = series.points.get(logPos);
                        Date logDateStr = new Date();
                        logDateStr.setTime(logEntry.time.getTime());
                        String logDateFormattedStr = DateUtils.formatWithPattern(
                                logDateStr,
                                "dd.MM.yy HH:mm"
                        );

                        logData += String.format(
                                "%d: %s - %.2f \n",
                                logEntry.id,
                                logDateFormattedStr,
                                logEntry.value
                        );
                    }
                    // Only the first entry whose uid matches the selection is written, and the
                    // method returns right after it.
                    logText.setText(logData);
                    return;
                }
            }
        } else {
            settingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recolors the graph's series styles in place from selectedKey and itemColors without
     * reloading the database, then rebuilds the grid and settings panel.
     */
    public void updateGraphAndViews() {
        VirtualButtonObj curObj = findCurrentObject();

        if (curObj != null && curObj.listButtons != null) {
            for (int buttonPos = 0; buttonPos < curObj.listButtons.size(); buttonPos++) {
                ButtonObj buttonObj = (ButtonObj) curObj.listButtons.get(buttonPos);
                if (buttonObj.getHomeObject() == null) {
                    continue;
                }
                if (buttonPos < graphView.getDataDrawList().size()) {
                    if (selectedKey != null && selectedKey.equals(buttonObj.uid)) {
                        graphView.getDataDrawList().get(buttonPos).color = ColorUtil.selectedColor;
                    } else {
                        graphView.getDataDrawList().get(buttonPos).color = itemColors.get(buttonPos);
                    }
                }
            }
        }
        buildRegionList();
        updateSettingsPanel();
    }

    @Override
    public void onClick(View v) {
        buildRegionList();
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {

    }

    @Override
    public void onDeleteConfirmed(DialogFragment dialog) {
        if (selectedObject != null
                && selectedObject.getHomeObject() != null
        ) {
            new DeleteLogTask()
                    .execute(selectedObject.getHomeObject().getUid());
        }
    }
}
