/*
 * Shows a control panel for a background service and sends each button press to the host activity
 * as a command string or topic/message pair through ControllerListener. onAttach sets
 * controllerListener from the host context and throws if the host does not implement the
 * interface. onCreateView then inflates the layout, stores the views in public fields and attaches
 * the click handlers. onStart syncs the background switch from AppSelection settings, reloads the
 * log text from MainActivity's logger and asks for a status. The host reports status back through
 * setStatus, which sets the text and shows either the on or the off icon.
 */
package com.dravera.globussmarthouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callbacks.AppSelection;

import ui.ViewUtils;

/**
 * Besides the per-button listeners, this class is itself a click listener whose onClick only
 * refreshes the log, whichever view calls it.
 */
public class ServiceFragment extends Fragment implements View.OnClickListener {
    /**
     * These three views are assigned in onCreateView, so setStatus throws a NullPointerException
     * if called before the view exists.
     */
    public TextView statusText;
    public ImageButton onButton;
    public ImageButton offButton;

    public EditText testTopicField;
    public EditText testMessageField;
    public EditText logField;

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch backgroundSwitch;

    public View rootView;
    /**
     * Set in onAttach to the host context cast to this interface; it is null until then.
     */
    public ControllerListener controllerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        // An inflate failure is logged with its stack trace and then rethrown, so view creation
        // still fails rather than continuing with a null rootView.
        try {
            rootView = inflater.inflate(R.layout.fragment_service, container, false);
        } catch (Exception e) {
            Log.e("LOG_SERVICE_FRAGMENT", "ControllerFragment onCreateView", e);
            throw e;
        }

        DisplayMetrics dm = new DisplayMetrics();
        // getActivity() must be non-null here, which holds while onCreateView runs on an attached
        // fragment.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        getResources().getBoolean(R.bool.large_layout);

        // Start, stop and restart skip the call when no listener is set; the handlers for bind,
        // unbind, send, receive and status below call it directly and rely on onAttach having set
        // it.
        Button btnStart = rootView.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerListener != null) {
                    controllerListener.requestStatus("COMMAND_START");
                }
            }
        });
        Button btnStop = rootView.findViewById(R.id.btnStop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerListener != null) {
                    controllerListener.requestStatus("COMMAND_STOP");
                }
            }
        });
        ImageButton btnRestart = rootView.findViewById(R.id.ibRestart);
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerListener == null)
                    return;
                controllerListener.requestStatus("COMMAND_RESTART");
            }
        });

        Button btnBind = rootView.findViewById(R.id.btnBind);
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controllerListener.requestStatus("COMMAND_BIND");
            }
        });
        Button btnUnBind = rootView.findViewById(R.id.btnUnBind);
        btnUnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controllerListener.requestStatus("COMMAND_UN_BIND");
            }
        });

        testTopicField = rootView.findViewById(R.id.etTestTopic);
        testMessageField = rootView.findViewById(R.id.etTestMes);

        Button btnSend = rootView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The topic and message are read at click time and passed as typed, so empty
                // fields send empty strings.
                controllerListener.publishMessage(testTopicField.getText().toString(), testMessageField.getText().toString());
            }
        });
        Button btnReceive = rootView.findViewById(R.id.btnReceive);
        btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same two fields as the send button, passing them to requestMessage
                // instead of publishMessage.
                controllerListener.requestMessage(testTopicField.getText().toString(), testMessageField.getText().toString());
            }
        });

        Button btnStatus = rootView.findViewById(R.id.btnStatus);
        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controllerListener.requestStatus("COMMAND_STATUS");
            }
        });

        ImageButton btnUpdate = rootView.findViewById(R.id.ibUpdateLog);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLog();
            }
        });

        // Clearing the logger's lines alone does not change the screen; the updateLog call after
        // it rewrites logField with the now empty log.
        ImageButton ibClearLog = rootView.findViewById(R.id.ibClearLog);
        ibClearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).logger.lines.clear();
                updateLog();
            }
        });

        onButton = rootView.findViewById(R.id.ibOn);
        offButton = rootView.findViewById(R.id.ibOff);
        statusText = rootView.findViewById(R.id.tvStatus);

        logField = rootView.findViewById(R.id.etLog);

        ImageButton ibMapPropertyHelp = rootView.findViewById(R.id.ibMapPropertyHelp);
        ibMapPropertyHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerListener != null) {
                    // Sends a fixed name and fixed numeric ids to onControllerChosen, as if that
                    // controller had been picked.
                    controllerListener.onControllerChosen("#controller", 3, 1);
                }
            }
        });

        backgroundSwitch = rootView.findViewById(R.id.swServiceInBackground);
        backgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch writes straight into the shared config. When onStart sets the switch
                // from that same config, this can fire again and writes back the value it just
                // read.
                AppSelection.getInstance().settings.serviceInBackground = isChecked;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateView, so backgroundSwitch is already assigned here.
        backgroundSwitch.setChecked(AppSelection.getInstance().settings.serviceInBackground);
        updateLog();
        // A status request goes out every time the fragment starts, not only on the first start.
        if (controllerListener != null)
            controllerListener.requestStatus("COMMAND_STATUS");

    }

    @Override
    public void onClick(View v) {
        updateLog();
    }

    public void updateLog() {
        // Before onCreateView, logField is null, so an early call does nothing instead of
        // throwing.
        if (logField == null) {
            return;
        }
        // The host must be a MainActivity, or this cast throws; the whole log comes from the
        // logger's toString().
        String log = ((MainActivity)getActivity()).logger.toString();
        logField.setText(log);
    }

    public void setStatus(String status, boolean isConnected) {
        statusText.setText(status);
        // The two icons get opposite flags, so for a given isConnected only one of them takes the
        // visible state.
        onButton.setVisibility(ViewUtils.toVisibility(isConnected));
        offButton.setVisibility(ViewUtils.toVisibility(!isConnected));
    }

    public interface ControllerListener {

        void onControllerChosen(String name, Integer objType, Integer objId);
        void requestStatus(String command);
        void publishMessage(String topic, String message);
        void requestMessage(String topic, String message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ControllerListener, the cast fails and is rethrown
            // with a message that includes the context's toString().
            controllerListener = (ControllerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " должен реализовывать интерфейс ControllerFragment.OnFragmentControllerListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
