/*
 * Edits a controller's connection settings and MQTT topic list, and writes the user's edits back
 * into the ControllerConfig held in model. The constructor inflates the layout and attaches
 * listeners; each listener writes to the model only while initialized is true. refresh copies the
 * model into the widgets with initialized cleared, rebuilds one TopicView row per topic, then sets
 * initialized again, so filling the fields is not taken as an edit. The model must be assigned
 * before refresh, and refresh must run before any edit reaches the model. Edits to path, login,
 * password or topics set model.enabled to FALSE.
 */
package app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import java.util.List;

import controller.ControllerConfig;
import controller.MqttTopic;
import app.common.BoolUtils;
import app.util.StringUtils;
import ui.ViewUtils;

public class ControllerView extends ItemView {
    public EditText pathEdit, loginEdit, passwordEdit;
    public TextView pathTitle;
    public ImageButton browseButton;
    public ImageButton onButton, offButton;

    /**
     * The controller being edited. It stays null until assigned through the setter, and every
     * listener and refresh does nothing while it is null.
     */
    public ControllerConfig model;
    public Spinner protocolSpinner;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch notificationsSwitch;
    public RelativeLayout mqttLayout;

    /**
     * The protocol listener writes to the model only while this is above zero. The first selection
     * callback is skipped and only raises the count. refresh holds it at 0 around its own
     * setSelection call and then sets it to 1.
     */
    public int protocolSelectCount = 0;
    /**
     * Gates every listener. It is false until the first refresh finishes, and refresh clears it
     * while it fills the fields. Without it, the setText and setChecked calls in refresh would
     * write back into the model and clear enabled.
     */
    public boolean initialized = false;

    public EditText topicAddEdit;
    public LinearLayout topicContainer;

    public ControllerView(Context context) {
        super(context);

        // The layout is inflated into this view, so it must happen before any findViewById call
        // below. Otherwise every lookup returns null.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_controller_item, this);

        pathTitle = findViewById(R.id.tvPathTitle);

        pathEdit = findViewById(R.id.etPath);
        pathEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (initialized && model != null) {
                    model.path = s + "";
                    // Any change to connection data sets enabled to FALSE. On the next
                    // updateButtons an MQTT controller then shows the off button and the
                    // disconnected text.
                    model.enabled = Boolean.FALSE;
                }
                Log.d("LOG_ButtonControllerView ", "Path changed");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        browseButton = findViewById(R.id.ibBrowser);
        browseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( model != null ) {
                    // Browsing needs a non-blank path. A blank path makes the click do nothing;
                    // otherwise the path is passed with a null edit-text id and action 1.
                    if ( StringUtils.isNotBlank(model.path) ) {
                        ControllerView.this.openPath(model.path, null, 1);
                    }
                }
            }
        });

        Button evveLixButton = findViewById(R.id.btnEvveLix);
        evveLixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigate(R.id.nav_evvelix, null);
            }
        });

        ImageButton mapPropertyHelpButton = (ImageButton) findViewById(R.id.ibMapPropertyHelp);
        mapPropertyHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // help
                openPath("#controller", 3, 1);
            }
        });

        protocolSpinner = findViewById(R.id.sProtocol);

        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's text becomes the protocol as it stands. Choosing "MQTT" stores
                // "MQTT" and shows the MQTT section; any other entry shows the path-and-browse
                // layout.
                String text = protocolSpinner.getSelectedItem().toString();

                if ( initialized && protocolSelectCount > 0 && model != null ) {
                    model.protocol = text;
                    applyProtocol(ControllerView.this, text);
                }

                // The count rises even when the guard skipped the write. The first callback
                // therefore only arms the listener.
                protocolSelectCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                ;
            }
        });

        mqttLayout = findViewById(R.id.rlMqtt);

        loginEdit = findViewById(R.id.etLogin);
        loginEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (initialized && model != null) {
                    model.login = s + "";
                    model.enabled = Boolean.FALSE;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit = findViewById(R.id.etPasswd);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( initialized && model != null) {
                    model.password = s + "";
                    model.enabled = Boolean.FALSE;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        onButton = findViewById(R.id.ibOn);
        offButton = findViewById(R.id.ibOff);

        topicAddEdit = findViewById(R.id.etMqttTopicAdd);
        ImageButton topicAddButton = findViewById(R.id.ibAdd);
        topicAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( initialized && model != null ) {
                    // Blank input is ignored. Non-blank text is added as a new topic at the end of
                    // the list, and refresh then rebuilds every row, the new one included.
                    if (StringUtils.isNotBlank(topicAddEdit.getText().toString())) {
                        String topicText = topicAddEdit.getText().toString();
                        model.topics.add(new MqttTopic(topicText));
                        model.enabled = Boolean.FALSE;
                        refresh();
                    }
                }
            }
        });

        topicContainer = findViewById(R.id.llTopicContainer);

        notificationsSwitch = findViewById(R.id.swNotificationsOn);
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( initialized && model != null ) {
                    // The switch state is stored through BoolUtils.fromBoolean. Unlike the other
                    // edits, this one leaves enabled as it is.
                    model.notifyLevel = BoolUtils.fromBoolean(isChecked);
                }
            }
        });

        TextView topicTitle = (TextView) findViewById(R.id.tvMqttTopicTitle);

        ScrollView tsv = findViewById(R.id.svTopics);

        // Shared lookups such as the name, uid, status and delete views run only after inflation,
        // because they search the children added above.
        bindViews();
    }

    /**
     * A static entry point that only forwards to setVisibleProtocol on the given view.
     */
    public static void applyProtocol(ControllerView controllerView, String protocol) {
        controllerView.setVisibleProtocol(protocol);
    }

    /**
     * Only the exact string "MQTT" selects MQTT mode. Any other value, null included, takes the
     * else branch: the MQTT section is hidden, the browse button is shown and the path hint is an
     * HTTP-style address.
     */
    private void setVisibleProtocol(String text) {
        if ( "MQTT".equals(text) ) {
            pathTitle.setText(StringUtils.getStringOrEmpty(getContext(), R.string.path_brocker_mqtt));
            StringUtils.asString(pathEdit.getText());
            pathEdit.setHint("tcp://0.0.0.0:1883");
            mqttLayout.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
        } else {
            pathTitle.setText(StringUtils.getStringOrEmpty(getContext(), R.string.path_title));
            StringUtils.asString(pathEdit.getText());
            pathEdit.setHint("http://0.0.0.0:port/passwd/");
            mqttLayout.setVisibility(View.GONE);
            browseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNameChanged(String name) {
        if ( model != null ) {
            if ( model.path != null ) {
                model.name = "" + name;
            }
        }
        Log.d("LOG_ButtonControllerView ", "Name: "+name);
    }

    @Override
    public String getUid() {
        // Returns null when no model is set, so the base-class click hooks then receive a null
        // uid.
        if ( model != null ) return model.uid;
        return null;
    }

    /**
     * The order matters: the guard goes down first, the fields are filled, the spinner is set with
     * the counter held at 0, the topic rows are rebuilt, and only then is initialized set back to
     * true.
     */
    public void refresh() {
        super.refresh();
        if ( model != null ) {
            // Filling the fields is not an edit, so the listeners leave the model alone until the end.
            initialized = false;
            boolean isMqtt = "MQTT".equals(model.protocol);
            // Show path and name
            pathEdit.setText(model.path == null ? "" : model.path);
            uidLabel.setText(model.uid);
            // The name field is optional, because bindViews may not find it in the layout.
            if (nameEdit != null) {
                nameEdit.setText(model.name != null ? model.name : "");
            }
            // Set status and on/off buttons
            updateButtons();
            // Adjust to MQTT properties
            protocolSelectCount = 0;
            // The spinner index is derived from the model. "MQTT" gives position 1 and any other
            // protocol gives position 0.
            if ( isMqtt ) protocolSpinner.setSelection(1); else protocolSpinner.setSelection(0);
            protocolSelectCount = 1;
            loginEdit.setText(model.login);
            passwordEdit.setText(model.password);
            notificationsSwitch.setChecked(BoolUtils.toBoolean(model.notifyLevel));
            // Visibility is applied straight from the model rather than through the spinner
            // callback. It is therefore correct even when the callback is skipped.
            setVisibleProtocol(model.protocol);

            // Topics
            LinearLayout topicContainer = this.topicContainer;
            List<MqttTopic> topics = model.topics;

            // All old rows are removed first, so repeated refreshes don't pile up duplicates. The
            // rows are then added one per topic, in list order.
            topicContainer.removeAllViews();

            for (int i = 0; i < topics.size(); i++) {
                ViewUtils.dpToPx(getContext(), (float) 250);
                LinearLayout.LayoutParams topicAlignParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                topicAlignParam.gravity = 0;
                // Margins: left top right bottom
                topicAlignParam.setMargins(20, 20, 20, 0);

                MqttTopic topic = topics.get(i);

                // Each row holds a reference back to this view. Its callbacks therefore change
                // this controller's topic list and call refresh again.
                TopicRowView topicRowView = new TopicView(this, getContext());

                topicRowView.setMqttTopic(topic);
                // Fill in the topic text without reporting it as an edit
                topicRowView.notifyChanges = false;
                MqttTopic shownTopic = topicRowView.topic;
                if (shownTopic != null) {
                    topicRowView.topicEdit.setText(shownTopic.topic);
                }
                topicRowView.notifyChanges = true;

                topicContainer.addView(topicRowView, topicAlignParam);
            }

            // After all
            initialized = true;
        }
    }

    /**
     * For MQTT, the status label is shown. If enabled is null, the view shows disconnected with
     * the off button. If it is TRUE, it shows the on button and "connect". If it is FALSE, it
     * shows the off button and "disconnected". Any other protocol hides the label and both
     * buttons.
     */
    public void updateButtons() {
        if ( model == null ) return;
        if ( "MQTT".equals(model.protocol) ) {
            // Get status
            statusLabel.setVisibility(ViewUtils.toVisibility(true));
            Boolean enabled = model.enabled;
            if (enabled != null) {
                boolean enabled_state = BoolUtils.isTrue(enabled);
                onButton.setVisibility(ViewUtils.toVisibility(enabled_state));
                offButton.setVisibility(ViewUtils.toVisibility(!enabled_state));
                statusLabel.setText(enabled_state ? getContext().getString(R.string.status_connect) : getContext().getString(R.string.status_disconnected));
            } else {
                statusLabel.setText(getContext().getString(R.string.status_disconnected));
                onButton.setVisibility(ViewUtils.toVisibility(false));
                offButton.setVisibility(ViewUtils.toVisibility(true));
            }
        } else {
            statusLabel.setVisibility(ViewUtils.toVisibility(false));
            onButton.setVisibility(ViewUtils.toVisibility(false));
            offButton.setVisibility(ViewUtils.toVisibility(false));
        }

        // Runs for every protocol and after the branches above. A non-blank statusText replaces
        // the status text, even when the label is hidden; a null or blank one keeps the text
        // chosen above.
        if (StringUtils.isNotBlank(model.statusText) ) {
            statusLabel.setText(model.statusText);
        }
    }

    /**
     * TopicView rows use this to reach the topic list they edit.
     */
    public ControllerConfig getСontroller() {
        return model;
    }

    public void setСontroller(ControllerConfig controller) {
        this.model = controller;
    }
}
