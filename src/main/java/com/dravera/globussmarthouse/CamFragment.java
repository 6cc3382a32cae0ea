/*
 * Shows one camera's live web stream in a WebView and lets the user save or share a screenshot of
 * it, step to the next or previous camera, and bind the camera to a home object that drives a lock
 * control. Each use looks up the camera again from cameraKey, read from the "param1" argument, in
 * the activity's current house, so every update method works on the house's present data. onResume
 * runs updateCameraDisplay and updateSettingsVisibility, which load the stream URL, fill the
 * object spinner and sync the lock button. onPause swaps the page out and onDestroy tears the
 * WebView down. Navigation goes to the hosting activity through CameraListener, which onAttach
 * requires the host to implement.
 */
package com.dravera.globussmarthouse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.button.VirtualCamButtonObj;
import app.buttons.ButtonObj;
import app.files.ExternalStorageUtils;
import app.homeobj.HomeObject;
import app.homeobj.HomeObjectList;
import app.homeobj.RegionAdapter;
import app.util.DateUtils;
import app.util.StringUtils;

import app.common.BoolUtils;

import home.Home;

import ui.ViewUtils;

import java.io.File;

public class CamFragment extends Fragment {

    public static final int initialIndex = 0;

    public View rootView;
    /**
     * Uid of the camera button that getSelectedCamera looks up in house.buttonObjs; when no
     * arguments were given it stays null and no camera is found.
     */
    public String cameraKey;
    /**
     * Set in onAttach from the host context; the next and previous buttons check it for null
     * before calling it.
     */
    public CameraListener listener;

    public LinearLayout listContainer;
    public ScrollView settingsScroll;
    public TextView statusText;
    public TextView nameText;
    public ImageButton lockButton;

    public Spinner lockSpinner;
    public RegionAdapter regionAdapter;

    /**
     * Gate for the settings panel: updateSettingsVisibility shows the panel only when this is true
     * and the user has at least READONLY rights; onCreateView sets it to false.
     */
    public boolean cameraVisible;
    /**
     * Counts onItemSelected callbacks from the lock spinner. While it is 0 a callback is treated
     * as programmatic and not written back to the camera; updateSettingsVisibility resets it to 0
     * before its own setSelection.
     */
    public int selectionCount = 0;

    public WebView webView;
    public ProgressBar progressBar;

    public CamFragment() {

    }

    /**
     * Implemented by the hosting activity; itemId is the code a button sends and objKey the
     * current camera uid.
     */
    public interface CameraListener {
        void onNavigate(int itemId, String objKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Without arguments cameraKey stays null, getSelectedCamera returns null, and the display
        // and settings updates then leave the views as they are.
        if (getArguments() != null) {
            cameraKey = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cam, container, false);

        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);
        ScrollView centerScroll = (ScrollView)rootView.findViewById(R.id.svCenter);
        listContainer = (LinearLayout)rootView.findViewById(R.id.llCenterListContainer);
        settingsScroll = (ScrollView)rootView.findViewById(R.id.svSettings);
        RelativeLayout settingsLayout = (RelativeLayout)rootView.findViewById(R.id.rlSettings);
        statusText = (TextView)rootView.findViewById(R.id.tvStatus);
        nameText = (TextView)rootView.findViewById(R.id.tvName);
        EditText nameEdit = (EditText)rootView.findViewById(R.id.etName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        TextView uidTest = (TextView)rootView.findViewById(R.id.tvUid);
        cameraVisible = false;
        centerScroll = (ScrollView) rootView.findViewById(R.id.svCenter);
        final boolean isLarge = getResources().getBoolean(R.bool.large_layout);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        ViewUtils.setLayoutWidth(progressBar, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bar starts hidden; saveScreenshot treats a hidden bar as a loaded page, and
        // onPageFinished hides it again if it is showing.
        progressBar.setVisibility(View.GONE);
        webView = (WebView)rootView.findViewById(R.id.webView);
        WebSettings mWebsettings = webView.getSettings();
        mWebsettings.setBuiltInZoomControls(true);
        mWebsettings.setSupportZoom(true);
        mWebsettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode makes the page open zoomed out to fit the view's width,
        // while the zoom settings above let the user enlarge it.
        mWebsettings.setLoadWithOverviewMode(true);
        mWebsettings.setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setBackgroundColor(Color.BLACK);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Replaces the loading text set by updateCameraDisplay once the page has finished
                // loading.
                statusText.setText(StringUtils.getStringOrEmpty(getContext(), R.string.live_title));
                if (ViewUtils.isVisible(progressBar.getVisibility())) {
                    progressBar.setVisibility(ViewUtils.toVisibility(false));
                }
            }

            // Loading the URL in this same view and returning true keeps links and redirects from
            // the camera page inside the fragment instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        ImageButton saveImgButton = (ImageButton)rootView.findViewById(R.id.ibSaveImg);
        saveImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name is the prefix plus the current ISO date-time plus .png; true makes
                // showToast report the result, 85 is the quality, and null keeps the captured
                // size.
                saveScreenshot("smarthouse_" + DateUtils.formatIsoDateTime(DateUtils.now()) + ".png",
                        true, 85, null);
            }
        });
        ImageButton shareImgButton = (ImageButton)rootView.findViewById(R.id.ibShareImg);
        shareImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves with the flag false, then shares the file through a FileProvider whose
                // authority is the package name plus ".provider", which has to match the provider
                // the app declares.
                File file = saveScreenshot("smarthouse_" + DateUtils.formatIsoDateTime(DateUtils.now()) + ".png",
                        false, 85, null);
                if (file != null) {
                    Uri uri = FileProvider.getUriForFile(getContext(),
                            getContext().getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    String shareBody = "";
                    String shareSubject = "";
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    try {
                        // If no app can take the chooser's intent, a short toast is shown instead
                        // of failing.
                        startActivity(Intent.createChooser(shareIntent, "Share Screenshot"));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getContext(), "No App Available", Toast.LENGTH_SHORT).show();
                    }
                    // Returning here skips the no-file toast below, which is reached only when
                    // saveScreenshot returned null.
                    return;
                }
                Toast.makeText(getContext(),
                        StringUtils.getStringOrEmpty(getContext(), R.string.no_file_create_text), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        ImageButton nextButton = (ImageButton)rootView.findViewById(R.id.ibNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The host receives -1001 for next and -1002 for previous, each with the
                    // current camera uid.
                    listener.onNavigate(-1001, cameraKey);
                }
            }
        });
        ImageButton prevButton = (ImageButton)rootView.findViewById(R.id.ibPrevious);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNavigate(-1002, cameraKey);
                }
            }
        });


        lockSpinner = (Spinner) rootView.findViewById(R.id.sLock);
        lockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View v, int position, long id) {
                // handle user action only
                Home house = ((MainActivity) getActivity()).currentHouse;
                // A callback arriving while selectionCount is 0 (the first one, or the one after a
                // reset) is skipped, so a programmatic selection does not overwrite the camera's
                // binding; the counter still increments below so later user picks are applied.
                if (selectionCount > 0 && house != null) {
                    VirtualCamButtonObj cam = getSelectedCamera();
                    // A position inside homeObjs binds that object; a position at or past its size
                    // is the trailing entry that unbinds the camera, matching
                    // updateSettingsVisibility, which selects size() when nothing is bound. With 3
                    // objects, picking position 3 clears the binding.
                    if (position < house.homeObjs.size()) {
                        HomeObject obj = (HomeObject) house.homeObjs.get(position);
                        if (obj != null && cam != null) {
                            cam.setHomeObject(obj);
                        }
                    }
                    else if (cam != null) {
                        cam.setHomeObject(null);
                    }
                    // Reload the stream view and resync the spinner and lock button after the
                    // binding changed.
                    updateCameraDisplay();
                    updateSettingsVisibility();
                }
                selectionCount++;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        lockButton = (ImageButton)rootView.findViewById(R.id.ibLock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VirtualCamButtonObj cam = getSelectedCamera();
                if (cam != null) {
                    // Acts only when an object is bound: reports "255" as a value change for this
                    // camera uid, stores 255.0 as the value, requests the object's state with
                    // sendGet, then redraws the lock icon from that state.
                    if (cam.getHomeObject() != null) {
                        cam.getHomeObject().onValueChange(cam.uid, "255");
                        cam.getHomeObject().setValue(255.0F);
                        cam.getHomeObject().sendGet(cam.uid);
                        updateLockButton();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stop and destroy the WebView before the fragment goes, and null it so later checks in
        // onPause and saveScreenshot skip it.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Test HTML5:-", "onDestroy Called...");
        if (webView != null) {
            // Loading a local asset URL replaces the camera page, so the stream is no longer shown
            // while paused; onResume loads the stream again through updateCameraDisplay.
            webView.loadUrl("file:///android_asset/nonexistent.html");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCameraDisplay();
        updateSettingsVisibility();
    }

    /**
     * Resolves cameraKey against the current house on every call. Returns null when there is no
     * house, key or button list, when the uid is not found, or when the button found is not a
     * VirtualCamButtonObj; callers treat null as nothing to update.
     */
    public VirtualCamButtonObj getSelectedCamera() {
        VirtualCamButtonObj cam = null;
        Home house = ((MainActivity) getActivity()).currentHouse;
        if (house != null) {
            if (cameraKey != null) {
                if (house.buttonObjs != null) {
                    ButtonObj obj = (ButtonObj) house.buttonObjs.findByUid(cameraKey);
                    if (obj != null) {
                        if (obj instanceof VirtualCamButtonObj) {
                            cam = (VirtualCamButtonObj) obj;
                        }
                    }
                }
            }
        }
        return cam;
    }

    /**
     * Shows the open-lock icon when BoolUtils finds the bound object's state true and the closed
     * one otherwise, and hides the button when no object is bound. With no camera at all the
     * button keeps its current look.
     */
    public final void updateLockButton() {
        VirtualCamButtonObj cam = getSelectedCamera();
        if (cam != null) {
            if (cam.getHomeObject() != null) {
                lockButton.setImageResource(BoolUtils.isTrue(cam.getHomeObject().getState()) ? R.drawable.ic_lock_open_24 : R.drawable.ic_lock_black_24dp);
                lockButton.setVisibility(View.VISIBLE);
            } else {
                lockButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Loads the camera's "http" property with a loading status; a blank value shows the load error
     * text followed by that value instead. Also shows the camera name, hiding the label when
     * blank, builds the spinner adapter on the first call only, and refreshes the lock button.
     */
    public final void updateCameraDisplay() {
        Log.d("LOG_CAM_FRAGMENT","setAdapterGameRegionList");
        VirtualCamButtonObj cam = getSelectedCamera();
        if (cam != null) {
            String url = cam.properties.get("http");
            if (StringUtils.isNotBlank(url)) {
                statusText.setText(StringUtils.getStringOrEmpty(getContext(), R.string.loading_title));
                webView.loadUrl(url);
            }
            else {
                statusText.setText(StringUtils.getStringOrEmpty(getContext(), R.string.load_error) +
                        ": " + url);
            }
            String title = cam.name;
            nameText.setText(title);
            nameText.setVisibility(ViewUtils.toVisibility(StringUtils.isNotBlank(title)));
            HomeObjectList objList = ((MainActivity) getActivity()).currentHouse.homeObjs;
            // The adapter is built once and kept in regionAdapter, so later calls do not replace
            // the spinner's adapter; filtering with an empty string shows the whole list.
            if (objList != null && regionAdapter == null) {
                regionAdapter =
                        new RegionAdapter(getContext(), objList,
                                true, true);
                lockSpinner.setAdapter(regionAdapter);
                regionAdapter.getFilter().filter("");
            }
            updateLockButton();
        }
    }

    /**
     * Shows the settings panel only when cameraVisible is true and the user has at least READONLY
     * rights, then moves the spinner to the bound object's index, or to homeObjs.size() when none
     * is bound. A bound object missing from homeObjs leaves the spinner where it is.
     */
    public final void updateSettingsVisibility() {
        Home house = ((MainActivity) getActivity()).currentHouse;
        if (house == null) {
            return;
        }

        boolean visible = false;
        if (cameraVisible && house.curUser.hasRightAtLeast("READONLY")) {
            visible = true;
        }
        settingsScroll.setVisibility(ViewUtils.toVisibility(visible));
        if (!visible) {
            return;
        }
        VirtualCamButtonObj cam = getSelectedCamera();

        if (house.homeObjs != null && cam != null) {
            int position = 0;
            Spinner spinner = null;
            if (cam.getHomeObject() != null) {
                int index = house.homeObjs.indexOfUid(cam.getHomeObject().uid);
                if (index >= 0) {
                    spinner = lockSpinner;
                    position = index;
                }
            }
            else {
                spinner = lockSpinner;
                position = house.homeObjs.size();
            }
            // Only a new position is set, since only that calls back. Resetting the counter makes
            // the callback from this programmatic setSelection skip writing back to the camera.
            if (spinner != null && spinner.getSelectedItemPosition() != position) {
                selectionCount = 0;
                spinner.setSelection(position);
            }
        }
    }

    /**
     * The host activity must implement CameraListener; otherwise attaching fails with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (CameraListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " должен реализовывать интерфейс CamFragment.OnFragmentCamListener");
        }
    }

    /**
     * Draws the WebView into a bitmap and writes it through ExternalStorageUtils; looged is passed
     * to showToast with each result message. Capture needs a view with non-zero size and a hidden
     * progress bar. Returns the saved file, or null when nothing was captured or saving failed.
     */
    public final File saveScreenshot(String fileName, boolean looged, int quality, Integer pictureSize) {
        File file = null;
        Bitmap bitmap = null;
        boolean pageLoaded = progressBar != null ?
                !ViewUtils.isVisible(progressBar.getVisibility()) : false;
        if (webView != null && webView.getWidth() > 0 && webView.getHeight() > 0 && pageLoaded) {
            // zoomOut returns false once at minimum zoom, so the loop ends fully zoomed out; with
            // the scroll at the top left, the capture starts from the page origin.
            while(webView.zoomOut()){}
            webView.scrollTo(0, 0);
            int width;
            int height;
            width = webView.getWidth();
            // Portrait keeps the full width with a 4:3 height in integer math: width 1080 gives
            // 1080/4*3 = 810. Landscape keeps the full height and adds a quarter for the width:
            // height 800 gives 800/4 + 800 = 1000.
            height = width / 4 * 3;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = webView.getHeight();
                width = height / 4 + height;
            }
            // RGB_565 stores two bytes per pixel and no alpha channel.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            webView.draw(c);
            if (pictureSize != null) {
                // Scales to pictureSize wide and three quarters of that high without filtering:
                // 640 gives 640 by 480.
                bitmap = Bitmap.createScaledBitmap(bitmap, pictureSize, pictureSize / 4 * 3, false);
            }
        }
        if( bitmap != null){
            file = ExternalStorageUtils.saveBitmap(getContext(), bitmap, fileName, quality);
            ViewUtils.showToast(getContext(), file != null ? StringUtils.getStringOrEmpty(getContext(), R.string.file_save_text) +
                    ": " + file.getAbsolutePath() : StringUtils.getStringOrEmpty(getContext(), R.string.no_file_create_text), looged);
        }
        else {
            ViewUtils.showToast(getContext(), StringUtils.getStringOrEmpty(getContext(), R.string.no_bitmap_create_text), looged);
        }
        return file;
    }
}
