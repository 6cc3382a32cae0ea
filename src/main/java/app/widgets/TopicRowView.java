package app.widgets;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dravera.globussmarthouse.R;

import controller.MqttTopic;

/**
 * An editable row for one MQTT topic: its text and a delete button. An edit that is finished (done
 * action or focus lost) while notifyChanges is set goes to onTopicPathChanged; the delete button
 * hands the topic's uid to onNameChanged.
 */
public class TopicRowView extends LinearLayout {
    public MqttTopic topic;
    public EditText topicEdit;
    public boolean notifyChanges = true;

    public TopicRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        topicEdit = new EditText(context);
        addView(topicEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton deleteButton = new ImageButton(context);
        deleteButton.setImageResource(R.drawable.btn_delete);
        deleteButton.setContentDescription(context.getString(R.string.delete));
        addView(deleteButton);
        deleteButton.setOnClickListener(v -> {
            if (topic != null) onNameChanged(topic.uid);
        });
        // An edit is reported when it is finished, not on every key: the report rebuilds the
        // rows, this one too.
        topicEdit.setSingleLine(true);
        topicEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        topicEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) reportEdit();
            return false;
        });
        topicEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) reportEdit();
        });
    }

    private void reportEdit() {
        String path = topicEdit.getText().toString();
        if (notifyChanges && topic != null && !path.equals(topic.topic)) onTopicPathChanged(topic.uid, path);
    }

    public void setMqttTopic(MqttTopic topic) {
        this.topic = topic;
    }

    public void onNameChanged(String uid) {
    }

    public void onTopicPathChanged(String uid, String path) {
    }
}
