/*
 * Lists the current house's controllers as ControllerView rows, lets the user add one with default
 * values, and on a confirmed delete removes one controller and clears it from every tech object
 * that referred to it. Each change ends with refreshControllerList, which rebuilds all rows from
 * house.controllers, so the rows follow that list. onStart shows the restart warning banner,
 * rebuilds the rows and asks the host for status. The host must implement ControllerListener,
 * which onAttach enforces, and also receives navigation to the service screen.
 */
package com.dravera.globussmarthouse;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.callbacks.ControllerDialogListener;
import app.smarthome.Profile;
import app.evvelix.EvveLix;
import app.util.StringUtils;
import app.widgets.ControllerView;

import controller.ControllerConfig;
import controller.ControllerList;

import home.Home;

import dialogs.ConfirmDialog;

import app.ui.util.ColorUtil;
import ui.ViewUtils;

import java.util.ArrayList;

public class ControllerFragment extends Fragment implements View.OnClickListener,
    ConfirmDialog.ConfirmListener {

    public View rootView;
    public ControllerListener listener;

    public LinearLayout listContainer;
    /**
     * Uid of the controller onDeleteConfirmed removes; while it is null a confirmation removes
     * nothing but still refreshes the list.
     */
    public String deviceKey;
    /**
     * Banner at the top of the screen: onStart fills and shows it, and its close button hides it.
     */
    public RelativeLayout errorLayout;
    public TextView errorText;

    public ControllerFragment() {

    }

    /**
     * Implemented by the hosting activity; requestStatus receives the command string onStart
     * sends.
     */
    public interface ControllerListener {
        void onNavigate(int itemId, String objKey);
        void onControllerChosen(String uid, Integer type, Integer mode);
        void requestStatus(String command);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation failures are logged under the fragment's tag and rethrown unchanged, so view
        // creation still fails.
        try {
            rootView = inflater.inflate(R.layout.fragment_controller, container, false);
        }
        catch ( Exception ex) {
            Log.e("LOG_CONTROLLER_FRAGMENT","ControllerFragment onCreateView", ex);
            throw ex;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);
        RelativeLayout contentLayout = (RelativeLayout)rootView.findViewById(R.id.svMain);
        contentLayout.setBackgroundResource(MainActivity.getBackgroundLayout());
        ScrollView centerScroll = (ScrollView)rootView.findViewById(R.id.svCenter);
        listContainer = (LinearLayout)rootView.findViewById(R.id.llCenterListContainer);
        Button serviceMonitor = (Button) rootView.findViewById(R.id.btnService);
        serviceMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Sends the drawer id of the service screen with no object key.
                    listener.onNavigate(R.id.nav_service, null);
                }
            }
        });

        ImageButton addButton = (ImageButton)rootView.findViewById(R.id.ibAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Home house = ((MainActivity) getActivity()).currentHouse;
                if (house != null) {
                    ControllerList list = house.controllers;
                    if (list != null) {
                        // add controller
                        list.addController("Controller", "", "HTTP", 1);
                        refreshControllerList();
                    }
                }

            }
        });
        centerScroll = (ScrollView) rootView.findViewById(R.id.svCenter);
        final boolean isLarge = getResources().getBoolean(R.bool.large_layout);
        errorLayout = (RelativeLayout)rootView.findViewById(R.id.llErrorMain);
        errorText = (TextView) rootView.findViewById(R.id.tvErrorMain);
        errorLayout.setVisibility(View.GONE);
        ImageButton errorClose = (ImageButton)rootView.findViewById(R.id.ibErrorMain);
        errorClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner appears in the warning color whenever the need_restart_service string is
        // non-blank, and stays hidden otherwise.
        String message = getContext().getString(R.string.need_restart_service);
        if (StringUtils.isNotBlank(message)) {
            errorText.setText(message);
            errorLayout.setBackgroundColor(ColorUtil.COLOR_WARN);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        // Rebuild the rows first, then ask the host for status with COMMAND_STATUS.
        refreshControllerList();
        if (listener != null) {
            listener.requestStatus("COMMAND_STATUS");
        }
    }

    /**
     * Clears the container and adds one row per entry of house.controllers in list order, each
     * given its ControllerConfig and refreshed before being added full width with 20-pixel
     * margins. With no house or controller list the container stays empty.
     */
    public void refreshControllerList() {

        listContainer.removeAllViews();
        Home house = ((MainActivity)getActivity()).currentHouse;
        if (house != null) {
            ArrayList list = house.controllers;
            if (list != null) {
                LinearLayout lContainer = listContainer;
                for (int i = 0; i < list.size(); i++) {
                    Profile controller = (Profile) list.get(i);
                    // Each row is a ControllerDialogListener, a ControllerView built with this
                    // fragment and the context.
                    ControllerView textView =
                        new ControllerDialogListener(this, getContext());
                    textView.setСontroller((ControllerConfig)controller);
                    textView.refresh();

                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    ViewUtils.dpToPx(getContext(), 250.0F);
                    layoutParams.gravity = Gravity.NO_GRAVITY;
                    layoutParams.setMargins(20, 20, 20, 20);
                    lContainer.addView(textView, layoutParams);
                }
            }
        }
    }

    /**
     * Any click routed to this fragment rebuilds the rows.
     */
    @Override
    public void onClick(View view) {
        refreshControllerList();
    }

    @Override
    public void onDeleteConfirmed(DialogFragment dialog) {
        Home house = ((MainActivity) getActivity()).currentHouse;
        if (house != null
                && house.controllers != null && deviceKey != null) {
                // Removes only the first controller whose uid matches; breaking right after remove
                // stops the loop before it reads the shifted list.
                for (int i = 0; i < house.controllers.size(); i++) {
                    Profile townOld = (Profile) house.controllers.get(i);
                    if (townOld.matchesUid(deviceKey)) {
                        house.controllers.remove(i);
                        break;
                    }
                }
                // Every tech object still pointing at the deleted controller loses that reference,
                // so none keeps a controller that is no longer in the list.
                for (int j = 0; j < house.techObjs.size(); j++) {
                    EvveLix evveLix = house.techObjs.get(j);
                    if (evveLix.controller != null) {
                        if (evveLix.controller.matchesUid(deviceKey)) {
                            evveLix.controller = null;
                        }
                    }
                }
            }
        // Runs even when nothing matched, so the rows always match house.controllers after the
        // dialog.
        refreshControllerList();
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {

    }

    /**
     * The host activity must implement ControllerListener; otherwise attaching fails with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ControllerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " должен реализовывать интерфейс ControllerFragment.OnFragmentControllerListener");
        }
    }
}
