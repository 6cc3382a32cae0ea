/*
 * Builds a horizontal row of an EditText and a delete ImageButton. A TextWatcher copies each edit
 * into the bound topic and marks the row as edited; the Done action then reports through
 * onTopicPathChanged, and the delete button reports through onNameChanged, both empty hooks for
 * the owner.
 */
package app.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dravera.globussmarthouse.R;

import controller.MqttTopic;

/**
 * An editable row for one MQTT topic: its text and a delete button. While notifyChanges is set, the
 * text goes into the topic as it is typed, and the done action hands an edit to onTopicPathChanged;
 * the delete button hands the topic's uid to onNameChanged.
 */
public class TopicRowView extends LinearLayout {
    public MqttTopic topic;
    public EditText topicEdit;
    /**
     * Clearing this flag lets the owner set the text without writing it into the topic or marking
     * the row as edited.
     */
    public boolean notifyChanges = true;
    /**
     * Once set it stays set, so every later Done reports the topic.
     */
    private boolean edited;

    public TopicRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        topicEdit = new EditText(context);
        // A width of 0 with weight 1 gives the text field all the width that the delete button
        // leaves.
        addView(topicEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton deleteButton = new ImageButton(context);
        deleteButton.setImageResource(R.drawable.btn_delete);
        deleteButton.setContentDescription(context.getString(R.string.delete));
        addView(deleteButton);
        deleteButton.setOnClickListener(v -> {
            // Without a topic the button does nothing.
            if (topic != null) onNameChanged(topic.uid);
        });
        // The typed text is kept in the topic at once, so a rebuild of the rows or a save that comes
        // first keeps it. The done action reports the edit, which rebuilds the rows, this one too.
        topicEdit.setSingleLine(true);
        topicEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        topicEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (notifyChanges && topic != null) {
                    topic.topic = s.toString();
                    edited = true;
                }
            }
        });
        topicEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && edited) onTopicPathChanged(topic.uid, topic.topic);
            // Returning false leaves the action unconsumed, so the EditText's own Done handling,
            // such as closing the keyboard, still runs.
            return false;
        });
    }

    public void setMqttTopic(MqttTopic topic) {
        // Only the reference is stored; the text field is not filled here, and filling it while
        // notifyChanges is set copies the text back into this topic.
        this.topic = topic;
    }

    public void onNameChanged(String uid) {
    }

    public void onTopicPathChanged(String uid, String path) {
    }
}
